/*
 * Holds one feed item, either an article or an ad, as plain fields with getters and setters, and
 * turns the 0/1 integer flags isTop, isAd and own_page into booleans when read. Two transient
 * fields carry an ad view and an ad response object set at runtime. Gson skips transient fields,
 * so the toJsonString and saveToLocal methods inherited from BaseBean never write them, while
 * toString does print them. The style field is a plain string that the STYLE_ constants can be
 * compared against, and CoversBean describes each cover image by url and pixel size.
 */
package com.obrovex.android.request.bean;

import com.hubcloud.adhubsdk.NativeAdResponse;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class ArticleBean extends BaseBean{
    /**
     * Constant values for style. setStyle does not check against them, so it stores any string,
     * and null or an unknown value equals none of them.
     */
    public static final String STYLE_1BIG_PIC = "1bigpic";
    public static final String STYLE_1SMALL_PIC = "1smallpic";
    public static final String STYLE_3_PIC = "3pic";
    public static final String STYLE_VIDEO = "video";
    public static final String STYLE_GDT_XXL = "gdt_xxl";
    public static final String STYLE_ADHUB_XXL = "adhub_xxl";
    private String adViewId;
    private String author;
    private String author_icon;
    private String channel_id;
    private List<String> clickCallback;
    private int commentCount;
    private List<CoversBean> covers;
    /**
     * Gson skips transient fields when writing and when reading, so JSON from toJsonString never
     * carries this view, and an object read back from such JSON has it as null.
     */
    private transient NativeExpressADView expressADView;
    private int id;
    private String img_link;
    /**
     * Stored as the raw int and read only through isAd(). The setter stores the number and the
     * getter returns a boolean, so a stored 2 reads back as false.
     */
    private int isAd;
    private int isTop;
    private String link;
    private boolean merged;
    private int own_page;
    private String publish_time;
    /**
     * Transient like expressADView, so the same Gson rule applies and it exists only on the
     * in-memory object.
     */
    private transient NativeAdResponse response;
    private List<String> showCallback;
    private String style;
    private String summary;
    private String title;
    private String video_time;

    public NativeAdResponse getResponse() {
        return response;
    }

    public void setResponse(NativeAdResponse response) {
        this.response = response;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public NativeExpressADView getExpressADView() {
        return expressADView;
    }

    public void setExpressADView(NativeExpressADView expressADView) {
        this.expressADView = expressADView;
    }

    public String getAdViewId() {
        return adViewId;
    }

    public void setAdViewId(String adViewId) {
        this.adViewId = adViewId;
    }

    public String getImg_link() {
        return img_link;
    }

    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }

    public String getVideo_time() {
        return video_time;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_icon() {
        return author_icon;
    }

    public void setAuthor_icon(String author_icon) {
        this.author_icon = author_icon;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Only the exact value 1 counts as top. 0, which is the default for an unset int, and any
     * other number such as 2 or -1 give false.
     */
    public boolean isTop() {
        return isTop == 1;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    /**
     * Same rule as isTop(): true only when isAd is exactly 1.
     */
    public boolean isAd() {
        return isAd == 1;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }

    public List<CoversBean> getCovers() {
        return covers;
    }

    public void setCovers(List<CoversBean> covers) {
        this.covers = covers;
    }

    /**
     * Same 1-only rule for own_page; there is no getter for the raw int.
     */
    public boolean hasOwn_page() {
        return own_page == 1;
    }

    public void setOwn_page(int own_page) {
        this.own_page = own_page;
    }

    public List<String> getShowCallback() {
        return showCallback;
    }

    public void setShowCallback(List<String> showCallback) {
        this.showCallback = showCallback;
    }


    public List<String> getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(List<String> clickCallback) {
        this.clickCallback = clickCallback;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public String toString() {
        // Lists every instance field, including the two transient ad objects, so unlike
        // toJsonString its text shows whether an ad view or response is attached. CoversBean has
        // no toString of its own, so covers prints as the list's brackets around default Object
        // strings.
        return "ArticleBean{" +
                "adViewId='" + adViewId + '\'' +
                ", author='" + author + '\'' +
                ", author_icon='" + author_icon + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", clickCallback=" + clickCallback +
                ", commentCount=" + commentCount +
                ", covers=" + covers +
                ", expressADView=" + expressADView +
                ", id=" + id +
                ", img_link='" + img_link + '\'' +
                ", isAd=" + isAd +
                ", isTop=" + isTop +
                ", link='" + link + '\'' +
                ", merged=" + merged +
                ", own_page=" + own_page +
                ", publish_time='" + publish_time + '\'' +
                ", response=" + response +
                ", showCallback=" + showCallback +
                ", style='" + style + '\'' +
                ", summary='" + summary + '\'' +
                ", title='" + title + '\'' +
                ", video_time='" + video_time + '\'' +
                '}';
    }

    /**
     * One cover image, with url and width and height as plain ints. Nothing checks that the sizes
     * are positive, and an unset size reads as 0.
     */
    public static class CoversBean {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
