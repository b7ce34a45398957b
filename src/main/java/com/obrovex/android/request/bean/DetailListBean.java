package com.obrovex.android.request.bean;

/**
 * A row of an article's detail list. Article rows carry the feed's fields, so it extends ArticleBean: the row's tag is
 * read back as an ArticleBean when it is tapped.
 */
public class DetailListBean extends ArticleBean {

    private String type;
    private String content;
    private String url;
    private int width;
    private int height;
    private int hidden;
    private String adSource;
    private String adStyle;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    // text, image, back and more rows are told apart by their type
    public boolean isText() {
        return "text".equals(type);
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isBack() {
        return "back".equals(type);
    }

    public boolean isMore() {
        return "more".equals(type);
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAdStyle() {
        return adStyle;
    }
}
