package com.belrivik.myearthlink.mfamodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the account's security questions, as listed by GET /consumer-auth/cqas/for/{email}. The
 * sequence id is what a sign-in answer refers to.
 */
public class SecurityQuestiomItemModel {
    @SerializedName("sequenceId")
    @Expose
    private Integer sequenceId;

    @SerializedName("question")
    @Expose
    private String question;

    public Integer getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(Integer sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
