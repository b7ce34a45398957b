/*
 * Holds level data: the level and several title and info strings, a float percent and a list of
 * LevelListBean rows. Every value is read through getters only, and the list getter returns the
 * held list itself.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class UlevelInfoBean extends BaseBean {

    private String level;
    private String title;
    private String title1;
    private String curlevelInfo;
    private String nextlevelInfo;
    private String levelInfoTile;
    /**
     * A plain float with no range checked here, 0 until filled.
     */
    private float percent;
    private List<LevelListBean> levelList;

    public String getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle1() {
        return title1;
    }

    public String getCurlevelInfo() {
        return curlevelInfo;
    }

    public String getNextlevelInfo() {
        return nextlevelInfo;
    }

    public String getLevelInfoTile() {
        return levelInfoTile;
    }

    public float getPercent() {
        return percent;
    }

    public List<LevelListBean> getLevelList() {
        return levelList;
    }

    /**
     * Four string fields, each read through its own getter; any of them may be null.
     */
    public static class LevelListBean {

        private String c1;
        private String c2;
        private String c3;
        private String c4;

        public String getC1() {
            return c1;
        }

        public String getC2() {
            return c2;
        }

        public String getC3() {
            return c3;
        }

        public String getC4() {
            return c4;
        }
    }
}
