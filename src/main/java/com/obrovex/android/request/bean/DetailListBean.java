package com.obrovex.android.request.bean;

import com.hubcloud.adhubsdk.NativeAdResponse;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class DetailListBean extends BaseBean {

    private String type;
    private String style;
    private String title;
    private String author;
    private String img_link;
    private String publish_time;
    private String content;
    private String url;
    private String link;
    private int width;
    private int height;
    private int hidden;
    private List<ArticleBean.CoversBean> covers;
    private int isAd;
    private String adSource;
    private String adStyle;
    private List<String> showCallback;
    private List<String> clickCallback;
    private boolean merged;
    private transient NativeAdResponse response;
    private transient NativeExpressADView expressADView;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImg_link() {
        return img_link;
    }

    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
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

    public List<ArticleBean.CoversBean> getCovers() {
        return covers;
    }

    public boolean isAd() {
        return isAd == 1;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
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

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAdStyle() {
        return adStyle;
    }

    public List<String> getShowCallback() {
        return showCallback;
    }

    public List<String> getClickCallback() {
        return clickCallback;
    }

    public NativeAdResponse getResponse() {
        return response;
    }

    public void setResponse(NativeAdResponse response) {
        this.response = response;
    }

    public NativeExpressADView getExpressADView() {
        return expressADView;
    }

    public void setExpressADView(NativeExpressADView expressADView) {
        this.expressADView = expressADView;
    }
}
