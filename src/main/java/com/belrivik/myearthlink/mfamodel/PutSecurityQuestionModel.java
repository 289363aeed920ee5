/*
 * A mutable holder for one answer submission. The caller sets the account credentials, the answer,
 * the chosen question's sequence id, the device id and the method, and Gson writes each field
 * under its SerializedName key. Setters store values as given, with no checks.
 */
package com.belrivik.myearthlink.mfamodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of a sign-in by security question answer (POST /consumer-auth/login, method "cqa").
 * An unset field is left out of the JSON.
 */
public class PutSecurityQuestionModel {
    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("answer")
    @Expose
    private String answer;

    /**
     * A String here, while SecurityQuestiomItemModel keeps the sequence id as an Integer, so a
     * caller holding that Integer converts it before setting it; the JSON then carries it as a
     * quoted string.
     */
    @SerializedName("sequenceId")
    @Expose
    private String sequenceId;

    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    @SerializedName("authenticationMethod")
    @Expose
    private String authenticationMethod;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(String authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }
}
