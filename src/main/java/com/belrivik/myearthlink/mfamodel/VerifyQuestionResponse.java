/*
 * Holds a JSON reply that Gson fills field by field using each @SerializedName key, with a plain
 * getter and setter per field. The reply mixes session credentials (auth and refresh tokens,
 * session id, token expiration), account identifiers and many account and MFA flags. Every field
 * has a boxed type, so a key missing from the JSON leaves its field null rather than false or
 * zero. @Expose marks every field for Gson instances that skip unmarked fields. The class has no
 * logic, so no rule ties one value to another.
 */
package com.belrivik.myearthlink.mfamodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyQuestionResponse {
    /**
     * Integer reaches only 2147483647; Gson rejects a larger JSON number with a parse error
     * instead of wrapping it.
     */
    @SerializedName("accountNumber")
    @Expose
    private Integer accountNumber;

    /**
     * Stored exactly as received; nothing here checks its form or expiry, and the class does not
     * pair it with tokenExpiration.
     */
    @SerializedName("authToken")
    @Expose
    private String authToken;

    @SerializedName("bizAcct")
    @Expose
    private Boolean bizAcct;

    @SerializedName("dialup")
    @Expose
    private Boolean dialup;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("excludeFromMailboxLimits")
    @Expose
    private Boolean excludeFromMailboxLimits;

    @SerializedName("hasEarthLinkEmail")
    @Expose
    private Boolean hasEarthLinkEmail;

    @SerializedName("legacy")
    @Expose
    private Boolean legacy;

    /**
     * Each legacy2 key is an independent flag; the class enforces no relation between these and
     * legacy.
     */
    @SerializedName("legacy2MyAccount")
    @Expose
    private Boolean legacy2MyAccount;

    @SerializedName("legacy2Portal")
    @Expose
    private Boolean legacy2Portal;

    @SerializedName("legacy2WebMail")
    @Expose
    private Boolean legacy2WebMail;

    @SerializedName("mailSendPermitted")
    @Expose
    private Boolean mailSendPermitted;

    /**
     * Long, unlike the Integer id fields, so a mailbox id above the int range still parses here.
     */
    @SerializedName("mailboxId")
    @Expose
    private Long mailboxId;

    @SerializedName("mfaAuthenticatorEnabled")
    @Expose
    private Boolean mfaAuthenticatorEnabled;

    @SerializedName("mfaCQAEnabled")
    @Expose
    private Boolean mfaCQAEnabled;

    /**
     * The MFA flags are separate Booleans. Nothing keeps mfaEnabled consistent with mfaSMSEnabled,
     * mfaCQAEnabled or mfaAuthenticatorEnabled, so a reply could set mfaEnabled false and
     * mfaSMSEnabled true.
     */
    @SerializedName("mfaEnabled")
    @Expose
    private Boolean mfaEnabled;

    @SerializedName("mfaRequired")
    @Expose
    private Boolean mfaRequired;

    @SerializedName("mfaSMSEnabled")
    @Expose
    private Boolean mfaSMSEnabled;

    @SerializedName("migrated")
    @Expose
    private Boolean migrated;

    @SerializedName("mobile")
    @Expose
    private Boolean mobile;

    @SerializedName("ownerId")
    @Expose
    private Integer ownerId;

    /**
     * Like every flag here this has three states: true, false, or null when the key was missing or
     * JSON null.
     */
    @SerializedName("passwordChangeRequired")
    @Expose
    private Boolean passwordChangeRequired;

    @SerializedName("pastDue")
    @Expose
    private Boolean pastDue;

    @SerializedName("peel")
    @Expose
    private Boolean peel;

    @SerializedName("refreshToken")
    @Expose
    private String refreshToken;

    @SerializedName("role")
    @Expose
    private String role;

    @SerializedName("scope")
    @Expose
    private String scope;

    @SerializedName("sessionId")
    @Expose
    private String sessionId;

    @SerializedName("toeIn")
    @Expose
    private Boolean toeIn;

    /**
     * Integer with no unit in its type; the class neither converts nor compares it against any
     * clock.
     */
    @SerializedName("tokenExpiration")
    @Expose
    private Integer tokenExpiration;

    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("uuid")
    @Expose
    private String uuid;

    @SerializedName("weakPassword")
    @Expose
    private Boolean weakPassword;

    @SerializedName("webFarm")
    @Expose
    private String webFarm;

    @SerializedName("webMailAds")
    @Expose
    private Boolean webMailAds;

    @SerializedName("xt")
    @Expose
    private String xt;

    /**
     * Returns the boxed value, possibly null; assigning it to an int unboxes it and throws
     * NullPointerException when the key was absent.
     */
    public Integer getAccountNumber() {
        return accountNumber;
    }

    /**
     * Setters change only this in-memory object; Gson fills fields by reflection and does not call
     * them.
     */
    public void setAccountNumber(Integer accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Boolean getters may return null; Boolean.TRUE.equals(getBizAcct()) treats null as false
     * without risking an unboxing exception.
     */
    public Boolean getBizAcct() {
        return bizAcct;
    }

    public void setBizAcct(Boolean bizAcct) {
        this.bizAcct = bizAcct;
    }

    public Boolean getDialup() {
        return dialup;
    }

    public void setDialup(Boolean dialup) {
        this.dialup = dialup;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getExcludeFromMailboxLimits() {
        return excludeFromMailboxLimits;
    }

    public void setExcludeFromMailboxLimits(Boolean excludeFromMailboxLimits) {
        this.excludeFromMailboxLimits = excludeFromMailboxLimits;
    }

    public Boolean getHasEarthLinkEmail() {
        return hasEarthLinkEmail;
    }

    public void setHasEarthLinkEmail(Boolean hasEarthLinkEmail) {
        this.hasEarthLinkEmail = hasEarthLinkEmail;
    }

    public Boolean getLegacy() {
        return legacy;
    }

    public void setLegacy(Boolean legacy) {
        this.legacy = legacy;
    }

    public Boolean getLegacy2MyAccount() {
        return legacy2MyAccount;
    }

    public void setLegacy2MyAccount(Boolean legacy2MyAccount) {
        this.legacy2MyAccount = legacy2MyAccount;
    }

    public Boolean getLegacy2Portal() {
        return legacy2Portal;
    }

    public void setLegacy2Portal(Boolean legacy2Portal) {
        this.legacy2Portal = legacy2Portal;
    }

    public Boolean getLegacy2WebMail() {
        return legacy2WebMail;
    }

    public void setLegacy2WebMail(Boolean legacy2WebMail) {
        this.legacy2WebMail = legacy2WebMail;
    }

    /**
     * Returns null rather than 0 when the key was absent, so a zero id and a missing id stay
     * distinguishable.
     */
    public Long getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(Long mailboxId) {
        this.mailboxId = mailboxId;
    }

    public Boolean getMailSendPermitted() {
        return mailSendPermitted;
    }

    public void setMailSendPermitted(Boolean mailSendPermitted) {
        this.mailSendPermitted = mailSendPermitted;
    }

    public Boolean getMfaAuthenticatorEnabled() {
        return mfaAuthenticatorEnabled;
    }

    public void setMfaAuthenticatorEnabled(Boolean mfaAuthenticatorEnabled) {
        this.mfaAuthenticatorEnabled = mfaAuthenticatorEnabled;
    }

    public Boolean getMfaCQAEnabled() {
        return mfaCQAEnabled;
    }

    public void setMfaCQAEnabled(Boolean mfaCQAEnabled) {
        this.mfaCQAEnabled = mfaCQAEnabled;
    }

    public Boolean getMfaEnabled() {
        return mfaEnabled;
    }

    public void setMfaEnabled(Boolean mfaEnabled) {
        this.mfaEnabled = mfaEnabled;
    }

    public Boolean getMfaRequired() {
        return mfaRequired;
    }

    public void setMfaRequired(Boolean mfaRequired) {
        this.mfaRequired = mfaRequired;
    }

    public Boolean getMfaSMSEnabled() {
        return mfaSMSEnabled;
    }

    public void setMfaSMSEnabled(Boolean mfaSMSEnabled) {
        this.mfaSMSEnabled = mfaSMSEnabled;
    }

    public Boolean getMigrated() {
        return migrated;
    }

    public void setMigrated(Boolean migrated) {
        this.migrated = migrated;
    }

    public Boolean getMobile() {
        return mobile;
    }

    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public Boolean getPasswordChangeRequired() {
        return passwordChangeRequired;
    }

    public void setPasswordChangeRequired(Boolean passwordChangeRequired) {
        this.passwordChangeRequired = passwordChangeRequired;
    }

    public Boolean getPastDue() {
        return pastDue;
    }

    public void setPastDue(Boolean pastDue) {
        this.pastDue = pastDue;
    }

    public Boolean getPeel() {
        return peel;
    }

    public void setPeel(Boolean peel) {
        this.peel = peel;
    }

    /**
     * Returns the stored reference, so setRefreshToken replaces it for every later reader of this
     * object.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Boolean getToeIn() {
        return toeIn;
    }

    public void setToeIn(Boolean toeIn) {
        this.toeIn = toeIn;
    }

    /**
     * Null when the reply carried no expiry; code comparing it must check that first.
     */
    public Integer getTokenExpiration() {
        return tokenExpiration;
    }

    public void setTokenExpiration(Integer tokenExpiration) {
        this.tokenExpiration = tokenExpiration;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Boolean getWeakPassword() {
        return weakPassword;
    }

    public void setWeakPassword(Boolean weakPassword) {
        this.weakPassword = weakPassword;
    }

    public String getWebFarm() {
        return webFarm;
    }

    public void setWebFarm(String webFarm) {
        this.webFarm = webFarm;
    }

    public Boolean getWebMailAds() {
        return webMailAds;
    }

    /**
     * As with the other setters, no check is done and null is accepted.
     */
    public void setWebMailAds(Boolean webMailAds) {
        this.webMailAds = webMailAds;
    }

    public String getXt() {
        return xt;
    }

    public void setXt(String xt) {
        this.xt = xt;
    }
}
