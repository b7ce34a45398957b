/*
 * Holds a task-center payload: an int flag read back as a boolean, plus two lists of nested beans.
 * QdlistBean holds a status, a count text and a day. TasklistBean holds text, counters, type codes
 * and flags, and is the only part with setters (text, finish and expand). Because the getters
 * return the held lists and their items directly, any change made through those setters shows to
 * everyone holding the same list.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class TaskCenterBean extends BaseBean {

    private int canQd;
    private List<QdlistBean> qdlist;
    private List<TasklistBean> tasklist;

    /**
     * True only when canQd is exactly 1; 0 or any other value gives false.
     */
    public boolean canQd() {
        return canQd == 1;
    }

    /**
     * Returns the list field itself, not a copy, so it is null if never filled and edits to it
     * change this bean.
     */
    public List<QdlistBean> getQdlist() {
        return qdlist;
    }

    public List<TasklistBean> getTasklist() {
        return tasklist;
    }

    public static class QdlistBean {

        private int status;
        private String numDesc;
        private String day;

        public int getStatus() {
            return status;
        }

        public String getNumDesc() {
            return numDesc;
        }

        public String getDay() {
            return day;
        }
    }

    public static class TasklistBean {

        private String title;
        private String alldesc;
        private String alldesc1;
        private String desc;
        private String link;
        private String text;
        private int total;
        private int today;
        private int taskType;
        private int type;
        private int taskNewUserStart;
        private int taskDailyStart;
        private int isTask007start;
        private int isFinish;
        /**
         * Plain boolean with a getter and setter, false by default, kept on each item on its own.
         */
        private boolean expand;

        public String getTitle() {
            return title;
        }

        public String getAlldesc() {
            return alldesc;
        }

        public String getAlldesc1() {
            return alldesc1;
        }

        public String getDesc() {
            return desc;
        }

        public String getLink() {
            return link;
        }

        public String getText() {
            return text;
        }

        /**
         * Replaces text on this item in place; holders of the same item object see the new value.
         */
        public void setText(String text) {
            this.text = text;
        }

        public int getTotal() {
            return total;
        }

        public int getToday() {
            return today;
        }

        public int getTaskType() {
            return taskType;
        }

        public int getType() {
            return type;
        }

        public int getTaskNewUserStart() {
            return taskNewUserStart;
        }

        public int getTaskDailyStart() {
            return taskDailyStart;
        }

        /**
         * True only for the int value 1.
         */
        public boolean isTask007start() {
            return isTask007start == 1;
        }

        public boolean isFinish() {
            return isFinish == 1;
        }

        /**
         * Takes the raw int: setFinish(1) makes isFinish() true, while setFinish(0) or
         * setFinish(2) both make it false.
         */
        public void setFinish(int finish) {
            isFinish = finish;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }
    }
}
