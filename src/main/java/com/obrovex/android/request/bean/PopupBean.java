/*
 * A popup with an image, a link and a separate button image.
 */
package com.obrovex.android.request.bean;

public class PopupBean extends BaseBean {

    private String image;
    private String link;
    private String button_image;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getButton_image() {
        return button_image;
    }
}
