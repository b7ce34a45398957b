/*
 * One question and its answer, both plain strings.
 */
package com.obrovex.android.request.bean;

public class QaBean extends BaseBean {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
