/*
 * Picks the drawable for a task type string and sets it on the given ImageView when invoke is
 * called.
 */
package com.obrovex.android.task;

import android.widget.ImageView;

import com.obrovex.android.R;

/**
 * description: 设置任务类型的icon
 *
 */
public class SetTaskType {
    /**
     * Compared ignoring case, so "register" and "REGISTER" get the same icon.
     */
    private String taskType;
    private ImageView task_type_iv;

    public SetTaskType(String taskType, ImageView task_type_iv) {
        this.taskType = taskType;
        this.task_type_iv = task_type_iv;
    }

    /**
     * A null type leaves the image unchanged; "OTHER" and any unrecognised type both get the
     * other_type drawable.
     */
    public void invoke() {
        if (this.taskType == null) {
            return;
        }
        if (this.taskType.equalsIgnoreCase("REGISTER")) {
            task_type_iv.setImageResource(R.drawable.reg);
        } else if (this.taskType.equalsIgnoreCase("KEYBOARDMAN")) {
            task_type_iv.setImageResource(R.drawable.kb);
        } else if (this.taskType.equalsIgnoreCase("TRANSACTCARD")) {
            task_type_iv.setImageResource(R.drawable.tc);
        } else if (this.taskType.equalsIgnoreCase("OTHER")) {
            task_type_iv.setImageResource(R.drawable.other_type);
        } else if (this.taskType.equalsIgnoreCase("QUESTIONNAIRE")) {
            task_type_iv.setImageResource(R.drawable.qt);
        } else {
            task_type_iv.setImageResource(R.drawable.other_type);
        }
    }
}
