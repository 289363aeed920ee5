/*
 * Holds the string keys for analytics events across mail, account, contacts, news, weather,
 * stocks, chat and reCaptcha, plus a static helper that sends one through FirebaseEventQueue.
 * event builds a fresh instance on every call and passes the key and count increment to the
 * inherited fireEvent, so no state is kept between calls here. Only the string values reach
 * fireEvent. Renaming a constant therefore leaves behaviour unchanged, while changing its value
 * changes the key passed on.
 */
package com.belrivik.myearthlink.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Fires application-wide events. Event keys are kept here to keep them all in the same place.
 */
public class ApplicationFirebaseEventQueue extends FirebaseEventQueue {
    // Mail
    public static final String MAIL_OPEN = "Mail_Open";
    /**
     * The age-threshold read keys cover 30, 45, 60, 90 and 120 days; Constants has millisecond
     * values for the same day counts.
     */
    public static final String MAIL_READ_30_OR_OLDER = "Mail_ReadOlderThan30Days";
    public static final String MAIL_READ_45_OR_OLDER = "Mail_ReadOlderThan45Days";
    public static final String MAIL_READ_60_OR_OLDER = "Mail_ReadOlderThan60Days";
    public static final String MAIL_READ_90_OR_OLDER = "Mail_ReadOlderThan90Days";
    public static final String MAIL_READ_120_OR_OLDER = "Mail_ReadOlderThan120Days";
    /**
     * Under-30-day counterpart to the older-than keys above.
     */
    public static final String MAIL_READ_30_OR_NEWER = "Mail_ReadWithin30Days";
    public static final String MAIL_READ_MESSAGE = "Mail_ReadMessage";
    public static final String MAIL_SEND_MESSAGE = "Mail_SendMessage";
    public static final String MAIL_REPLY_MESSAGE = "Mail_ReplyMessage";
    public static final String MAIL_FORWARD_MESSAGE = "Mail_ForwardMessage";
    public static final String MAIL_DRAFT_MESSAGE = "Mail_DraftMessage";
    public static final String MAIL_COMPOSE_MESSAGE = "Mail_ComposeMessage";
    public static final String MAIL_MARK_SPAM = "Mail_MarkAsSPAM";
    public static final String MAIL_OPEN_SUSPECT_EMAIL_FOLDER = "Mail_OpenSuspecEmailFolder";
    public static final String MAIL_OPEN_KNOWN_SPAM_FOLDER = "Mail_OpenKnownSpamFolder";
    public static final String MAIL_SEARCH = "Mail_Search";

    // My Account
    public static final String MYACCOUNT_OPEN = "MyAccount_Open";
    public static final String MYACCOUNT_SIGN_IN = "MyAccount_SignIn";
    public static final String MYACCOUNT_OPEN_BILLING = "MyAccount_OpenBilling";
    public static final String MYACCOUNT_OPEN_HELP = "MyAccount_OpenHelp";
    public static final String MYACCOUNT_SIGN_OUT = "MyAccount_SignOut";
    public static final String MYACCOUNT_OPEN_BILLING_INFO = "MyAccount_OpenBillingInfo";
    public static final String MYACCOUNT_OPEN_PLAN_DETAILS = "MyAccount_OpenPlanDetails";
    public static final String MYACCOUNT_CHANGE_PAYMENT_METHOD = "MyAccount_ChangePaymentMethod";
    public static final String MYACCOUNT_PAY_WITH_NEW_CARD = "MyAccount_PayWithNewCard";
    public static final String MYACCOUNT_PAY_WITH_CURRENT_METHOD = "MyAccount_PayWithCurrentMethod";
    public static final String MYACCOUNT_OPEN_EMAIL_PROFILES = "MyAccount_OpenEmailProfiles";

    // Contacts
    public static final String CONTACTS_OPEN = "Contacts_Open";
    /**
     * Several contact keys drop a word from their constant name; for example,
     * CONTACTS_CONTACT_PICKER sends Contacts_Picker. Search by the value, not the name.
     */
    public static final String CONTACTS_CONTACT_NEW = "Contacts_Contact_New";
    public static final String CONTACTS_CONTACT_EDIT = "Contacts_Contact_Edit";
    public static final String CONTACTS_CONTACT_PICKER = "Contacts_Picker";
    public static final String CONTACTS_CONTACT_DETAIL = "Contacts_Detail";
    public static final String CONTACTS_CONTACT_LIST = "Contacts_List";
    public static final String CONTACTS_GROUP_NEW = "Contacts_Group_New";
    public static final String CONTACTS_GROUP_EDIT = "Contacts_Group_Edit";
    public static final String CONTACTS_GROUP_PICKER = "Contacts_Group_Picker";
    public static final String CONTACTS_GROUP_DETAIL = "Contacts_Group_Detail";
    public static final String CONTACTS_GROUP_LIST = "Contacts_Group_List";
    public static final String CONTACTS_EMAIL_PICKER = "Contacts_Email_Picker";

    // News
    public static final String NEWS_OPEN = "News_Open";
    public static final String NEWS_READ_ARTICLE = "News_ReadArticle";

    // Weather
    public static final String WEATHER_OPEN = "Weather_Open";

    // Stocks
    public static final String STOCKS_OPEN = "Stocks_Open";

    // Chat
    public static final String CHAT_OPEN = "Chat_Open";
    public static final String CHAT_STARTED = "Chat_Started";
    public static final String CHAT_RESUMED = "Chat_Resumed";

    // reCaptcha
    public static final String RECAPTCHA_INITIALIZATION_FAILED = "RECAPTCHA_INITIALIZATION_FAILED";

    // Convenience method to fire an event; empty keys are ignored.
    public static void event(@NonNull String key, int countIncrement) {
        // TextUtils.isEmpty treats null as empty, so a null key is skipped despite the @NonNull
        // annotation; nothing checks that the key is one of the constants above.
        if (!TextUtils.isEmpty(key)) {
            // A new queue object is built per call, and countIncrement is passed through
            // unchanged, including zero or negative values.
            new ApplicationFirebaseEventQueue().fireEvent(key, countIncrement);
        }
    }
}
