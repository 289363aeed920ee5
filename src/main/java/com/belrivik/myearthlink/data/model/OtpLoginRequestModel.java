/*
 * A plain holder for the five values of this request. The caller fills it through the setters, and
 * Gson writes each field under the key of its SerializedName annotation, so renaming a Java field
 * leaves the JSON as it is while editing an annotation value changes what the server receives. No
 * setter checks its input; a null or empty value is stored as given.
 */
package com.belrivik.myearthlink.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of a second-factor sign-in with a code (POST /consumer-auth/login). The method is
 * "sms" for a texted code and "authenticator" for an authenticator app code.
 */
public class OtpLoginRequestModel {
    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("authenticationCode")
    @Expose
    private String authenticationCode;

    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    /**
     * Free text rather than an enum: whatever string is set here is sent unchanged.
     */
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

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public void setAuthenticationCode(String authenticationCode) {
        this.authenticationCode = authenticationCode;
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
