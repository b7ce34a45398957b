/*
 * Groups an article detail response: the article's own ArticleBean, its DetailListBean blocks, hot
 * and recommended ArticleBean lists, a favourite flag and paging values. It does not extend
 * BaseBean, so it has no toJsonString or saveToLocal. The offset and has_more pair matches
 * ListBean, but here has_more starts as "0".
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class ArticleDetailBean {
    private String adSource;
    private ArticleBean baseInfo;
    private List<DetailListBean> detailList;
    private List<ArticleBean> hotList;
    private int isfav;
    private String offset;
    private List<ArticleBean> recommendList;
    /**
     * Starts as "0", so hasMore() is false until a "1" is set. The "1".equals form means
     * setHas_more(null) also gives false instead of throwing.
     */
    private String has_more = "0";

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public ArticleBean getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(ArticleBean baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<DetailListBean> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<DetailListBean> detailList) {
        this.detailList = detailList;
    }

    public List<ArticleBean> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<ArticleBean> recommendList) {
        this.recommendList = recommendList;
    }

    public List<ArticleBean> getHotList() {
        return hotList;
    }

    public void setHotList(List<ArticleBean> hotList) {
        this.hotList = hotList;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public boolean hasMore() {
        return "1".equals(has_more);
    }

    public void setHas_more(String has_more) {
        this.has_more = has_more;
    }

    /**
     * True only when isfav is exactly 1; there is no getter for the raw int.
     */
    public boolean isfav() {
        return isfav == 1;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

}
