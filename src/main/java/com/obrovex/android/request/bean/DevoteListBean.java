/*
 * A contribution summary: a person count, a float money total and a jiucai_count, with a list of
 * entries that each pair an amount string with the contributor's avatar and name.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class DevoteListBean extends BaseBean {

    private int man_count;
    private float money_count;
    private int jiucai_count;
    private List<ListBean> list;

    public int getMan_count() {
        return man_count;
    }

    public float getMoney_count() {
        return money_count;
    }

    public int getJiucai_count() {
        return jiucai_count;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * The nested ListBean and UinfoBean are scoped to this class and are separate from classes of
     * the same name elsewhere in the package.
     */
    public static class ListBean {

        private UinfoBean uinfo;
        private String devote_amount;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public String getDevote_amount() {
            return devote_amount;
        }

        public static class UinfoBean {

            private String avatar;
            private String name;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }
        }
    }
}
