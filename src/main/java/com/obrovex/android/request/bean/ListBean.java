/*
 * A generic page of results: a list of T plus paging state in offset and has_more, two task
 * counters and an adSource string. CommentReplyBean and EarnListBean extend it with their own
 * fields.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class ListBean<T> extends BaseBean{
    /**
     * 是否有更多
     */
    private String has_more = "";
    /**
     * 列表
     */
    private List<T> list;
    /**
     * Counters are long and start at 0, so an unset count reads 0 rather than null.
     */
    private long myTaskCount = 0;
    private long myTaskExtendCount = 0;
    /**
     * Starts as "" rather than null, though setOffset(null) can still make getOffset return null.
     */
    private String offset = "";
    private String adSource;


    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public long getMyTaskCount() {
        return myTaskCount;
    }

    public void setMyTaskCount(long myTaskCount) {
        this.myTaskCount = myTaskCount;
    }

    public long getMyTaskExtendCount() {
        return myTaskExtendCount;
    }

    public void setMyTaskExtendCount(long myTaskExtendCount) {
        this.myTaskExtendCount = myTaskExtendCount;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * True only for exactly "1". The null check covers setHas_more(null), so "", "0", "true" and
     * null all give false.
     */
    public boolean hasMore() {
        return has_more!=null && has_more.equals("1");
    }

    public void setHas_more(String has_more) {
        this.has_more = has_more;
    }


    /**
     * The list has no default, so it stays null until setList is called.
     */
    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

}
