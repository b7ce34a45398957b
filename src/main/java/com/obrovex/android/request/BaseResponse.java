/*
 * Generic reply envelope: a success flag, a typed data payload, an rm string, and two optional
 * info blocks that each hold an image, a link, content and three description strings. The fields
 * have only getters, so their values come from deserializing a response.
 */
package com.obrovex.android.request;

public class BaseResponse<T> {

    private boolean success;
    private T data;
    private String rm;
    private InfoBean taskinfo;
    private InfoBean levelinfo;

    /**
     * HomeActivity reads data only when this is true.
     */
    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getRm() {
        return rm;
    }

    public InfoBean getTaskinfo() {
        return taskinfo;
    }

    public InfoBean getLevelinfo() {
        return levelinfo;
    }

    public static class InfoBean {
        private String image;
        private String link;
        private String content;
        private String desc1;
        private String desc2;
        private String desc3;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public String getContent() {
            return content;
        }

        public String getDesc1() {
            return desc1;
        }

        public String getDesc2() {
            return desc2;
        }

        public String getDesc3() {
            return desc3;
        }
    }
}
