/*
 * Holds a task form: title, price and status strings, an int flag saying whether an attachment is
 * needed, a list of id/title/value fields and a list of attachments with an id and a path. Only
 * the attachment list can be replaced after filling.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class TaskFieldsBean extends BaseBean {

    private String title;
    private String price;
    private String status;
    private int requireAttachment;
    private List<FieldsBean> fields;
    private List<AttachmentsBean> attachments;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    /**
     * True only when requireAttachment equals 1.
     */
    public boolean requireAttachment() {
        return requireAttachment == 1;
    }

    public List<FieldsBean> getFields() {
        return fields;
    }

    public List<AttachmentsBean> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given list reference as is, not a copy, so later edits to that list show here;
     * passing null clears it.
     */
    public void setAttachments(List<AttachmentsBean> attachments) {
        this.attachments = attachments;
    }

    public static class FieldsBean {

        private String id;
        private String title;
        private String value;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }

    public static class AttachmentsBean {

        private String _id;
        private String path;

        public String get_id() {
            return _id;
        }

        public String getPath() {
            return path;
        }
    }
}
