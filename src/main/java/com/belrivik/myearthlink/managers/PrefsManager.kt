/*
 * Stores the app's settings in two SharedPreferences stores: a global one, which is the default
 * preferences file, and a per-account one, a private file named after the logged-in username. Each
 * public getter and setter binds one fixed key to one store and then delegates to a private typed
 * helper near the end of the object. Every helper first calls verifyPreferences, which opens
 * whichever store is still missing, so no separate init call is needed. Reads return the caller's
 * default when the store is absent or the stored value has another type, and writes to an absent
 * store are dropped. logout empties the account file and drops it, and the next call made while a
 * username is available opens it again.
 */
package com.belrivik.myearthlink.managers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import java.util.LinkedList
import java.util.UUID

object PrefsManager {
    /**
     * Global store, assigned once by verifyPreferences on the first helper call and reused
     * afterwards; it is null only before that first call.
     */
    private var sGlobalPreferences: SharedPreferences? = null
    /**
     * Account store, and the only field logout resets; it stays null while verifyPreferences
     * cannot get a non-empty username, and every account-scoped read then returns its default.
     */
    private var sAccountPreferences: SharedPreferences? = null
    private const val TAG = "PrefsManager"
    /**
     * Each constant below is the literal key name written to disk, so renaming one leaves values
     * saved under the old name unreachable.
     */
    private const val BACKGROUND_REFRESH_KEY = "background_refresh_key"
    private const val BACKGROUND_SERVICE_BATTERY_CONTROL = "BackgroundServiceBatteryControl"
    private const val UNREAD_MAIL_NOTIFICATION_KEY = "unread_nail_notification_key"
    private const val UNREAD_MAIL_NOTIFICATION_COUNT_KEY = "unread_nail_notification_count_key"
    private const val LAST_EMAIL_USED_KEY = "last_email_used"
    private const val TAB_BAR_ORDER = ""
    private const val DEVICE_UUID_KEY = "DEVICE_UUID"
    private const val AB_TIMESTAMP_KEY = "pref_ab_timestamp"
    private const val AB_SESSION_KEY = "pref_ab_session"
    private const val SYNC_ELINK_CONTACTS = "pref_ab_elink_sync"
    private const val AB_SESSION_TIMESTAMP_KEY = "pref_ab_session_timestamp"
    private const val MAIN_OWNER_EMAIL_ADDRESS = "main_owner_email_address"
    private const val FIREBASE_TOKEN = "firebase_device_token"
    private const val LAST_TAB_VISITED = "last_tab_visited"
    private const val CURRENT_LOC_BOOLEAN = "current_loc_boolean"

    private const val MAIL_FETCH_INTERVAL = "mail_fetch_interval"
    private const val CURRENT_SELECTED_SORT_MAIL = "current_selected_sort_mail"
    private const val SAVE_CURRENT_MESSAGE_INDEX = "save_current_message_index"
    private const val USE_ONLY_WIFI_MAIL_FETCH = "use_only_wifi_mail_fetch"
    private const val IS_DATABASE_ENCRYPTED = "isdatabaseencrypted"

    /**
     * These keys are public, so other code can reference them, for example to compare against the
     * key passed to a listener added with registerPrefsListener.
     */
    const val NEWS_TOPICS_PREFS_KEY = "newsTopics"
    const val NEWS_PORTAL_TOPICS_PREFS_KEY = "portalTopics"
    const val NEWS_SELECTED_FILTER_PREFS_KEY = "topicFilter"
    const val NEWS_ARTICLE_FONT_ADDITION = "newsFontAddition"

    const val NEWS_TOPICS_META_PREFS_KEY = "topicsMeta"

    private const val STOCKS_VIEW_PREFS_KEY = "StockViewPreference"

    /**
     * Public like the news keys, but read and written here only through the global store by the
     * mail zoom accessors.
     */
    const val MAIL_MESSAGE_FONT_ZOOM = "mailMessageFontZoom"
    private const val MAIL_DISPLAY_NEXT_KEY = "pref_mail_display"
    private const val MAIL_SIGNATURE_KEY = "pref_mail_signature"
    private const val MAIL_DISPLAY_NAME_KEY = "pref_mail_display_name"
    private const val REMEMBER_ME_CHECKED = "remember_me"
    private const val CONTACT_ACKNOWLEDGEMENT_DIALOG = "contact_acknowledgement_dialog"

    private const val CARD_ADDED = "card_added"

    private const val PAST_DUE_BALANCE = "pastDueBalance"

    private const val LAST_FOUR_DIGIT_CARD = "lastFourDigitCard"

    private const val ANTIVIRUS_ENABLED_KEY = "antivirusenabled"
    private const val SPAM_BLOCKER_ENABLED_KEY = "spamblockerenabled"
    const val SPAM_BLOCKER_LEVEL_KEY = "spamblockerlevel"
    private const val SPAMINATOR_ENABLED_KEY = "spaminatorenabled"
    private const val SAVE_SPAM_ENABLED_KEY = "savespamenabled"
    const val SENT_SPAM_FOLDER_ENABLED_KEY = "sentspamfolderenabled"

    /**
     * Defaults for the account-scoped spam and antivirus getters; a caller sees them both when the
     * key is unset and when no account store is open.
     */
    private const val ANTIVIRUS_ENABLED_DEFAULT = true
    private const val SPAM_BLOCKER_ENABLED_DEFAULT = false
    private const val SPAMINATOR_ENABLED_DEFAULT = true
    private const val SAVE_SPAM_ENABLED_DEFAULT = false
    private const val SENT_SPAM_FOLDER_ENABLED_DEFAULT = false
    private const val SPAM_BLOCKER_LEVEL_DEFAULT = 1

    /*Quota settings*/
    const val TOTAL_MAIL_QUOTA = "totalMailQuota"
    /**
     * Both quota keys are stored per account as Ints, so they read as 0 after logout or before
     * login.
     */
    const val USED_MAIL_QUOTA = "usedMailQuota"

    /*Mail Type settings*/
    const val SAVE_COPY_TO_SENT = "saveCopyToSent"
    /**
     * Two separate keys, so the compose-screen choice and the general choice are stored
     * independently and default differently: true and false.
     */
    const val SAVE_COPY_TO_SENT_COMPOSE = "saveCopyToSentCompose"

    private const val DEVICE_CONTACT_ACKNOWLEDGEMENT_DIALOG = "device_contact_acknowledgement_dialog"
    private const val MAIL_LOADED_DATA = "pref_mail_loaded_data"
    private const val RESET_POP_UP_COUNT = "reset_pop_up_count"
    private const val NOT_ASK_ME_AGAIN = "dontAskMeAgain"
    private const val SIZE_INFO_DOWNLOADED = "mail_size_info_downloaded"
    private const val WHATS_NEW_BUILD_NUMBER = "whats_new_build_number"
    private const val INFRA_TABLE_DEL = "infra_table_del"

    /*Biometric*/
    private const val BIOMETRIC_POPUP = "biometric_pop"

    /*Authentication*/
    private const val MFA_METHOD_CQA = "method_cqa"
    private const val MFA_METHOD_OTP = "method_otp"
    private const val TEMP_AUTH_TOKEN_MFA = "temp_auth_token_mfa"
    private const val MFA_METHOD_AUTH = "method_auth"
    private const val MASK_PHONE = "mask_phone"
    private const val LOGIN_FOR_AUTHENTICATION_ERROR = "login_for_auth_error"
    private const val IS_NEW_PASSWORD_NEEDED = "is_new_password_needed"
    private const val SHOULD_CHANGE_LOGIN_LAYOUT = "should_change_login_layout"
    private const val IS_FINGERPRINT_LAYOUT_SHOWING = "is_fingerprint_layout_showing"

    private const val ELNK_SYNC_CONTACTS_DIALOG = "sync_elnk_dialog_shown"

    @JvmStatic
    fun getIsNotAskMeAgain(): Boolean = getBooleanGlobal(NOT_ASK_ME_AGAIN, false)

    @JvmStatic
    fun setIsNotAskMeAgain(value: Boolean) = setBooleanGlobal(NOT_ASK_ME_AGAIN, value)

    @JvmStatic
    fun getIsCardAdded(): Boolean = getBooleanGlobal(CARD_ADDED, false)

    @JvmStatic
    fun setIsCardAdded(value: Boolean) = setBooleanGlobal(CARD_ADDED, value)

    /**
     * The trailing elvis only narrows String? to String; getStringGlobal already substitutes "0.0"
     * when nothing is stored.
     */
    @JvmStatic
    fun getPastDueBalance(): String = getStringGlobal(PAST_DUE_BALANCE, "0.0") ?: "0.0"

    @JvmStatic
    fun setPastDueBalance(value: String) = setStringGlobal(PAST_DUE_BALANCE, value)

    /**
     * The default is a single space rather than an empty string, so an unset value reads back as "
     * ".
     */
    @JvmStatic
    fun getLastFourDigitCard(): String = getStringGlobal(LAST_FOUR_DIGIT_CARD, " ") ?: " "

    @JvmStatic
    fun setLastFourDigitCard(value: String) = setStringGlobal(LAST_FOUR_DIGIT_CARD, value)

    /**
     * -1 comes back when no index has been saved yet.
     */
    @JvmStatic
    fun getSaveCurrentMessageIndex(): Int = getIntGlobal(SAVE_CURRENT_MESSAGE_INDEX, -1)

    /**
     * Returns the argument rather than a value read back from the store, so a caller can save and
     * use the index in one expression.
     */
    @JvmStatic
    fun setSaveCurrentMessageIndex(pos: Int): Int {
        setIntGlobal(SAVE_CURRENT_MESSAGE_INDEX, pos)
        return pos
    }

    /**
     * Holds whatever Int is passed as buildNumber; 0 comes back when nothing has been stored.
     */
    @JvmStatic
    fun getElnkSyncDialogShown(): Int = getIntGlobal(ELNK_SYNC_CONTACTS_DIALOG, 0)

    @JvmStatic
    fun setElnkSyncDialogShown(buildNumber: Int) = setIntGlobal(ELNK_SYNC_CONTACTS_DIALOG, buildNumber)

    /**
     * Kept in the global store, so logout does not clear it; an empty string comes back when it is
     * unset.
     */
    @JvmStatic
    fun getTempAuthTokenMfa(): String = getStringGlobal(TEMP_AUTH_TOKEN_MFA, "") ?: ""

    @JvmStatic
    fun setTempAuthTokenMfa(token: String) = setStringGlobal(TEMP_AUTH_TOKEN_MFA, token)

    @JvmStatic
    fun getFirebaseToken(): String = getStringGlobal(FIREBASE_TOKEN, "") ?: ""

    @JvmStatic
    fun setFirebaseToken(token: String) = setStringGlobal(FIREBASE_TOKEN, token)

    /**
     * The setter's parameter is a position, and the store keeps that raw Int; 2 is returned when
     * it is unset.
     */
    @JvmStatic
    fun getMailFetchInterval(): Int = getIntGlobal(MAIL_FETCH_INTERVAL, 2)

    @JvmStatic
    fun setMailFetchInterval(position: Int) = setIntGlobal(MAIL_FETCH_INTERVAL, position)

    @JvmStatic
    fun setCurrentSelectedSortMail(position: Int) = setIntGlobal(CURRENT_SELECTED_SORT_MAIL, position)

    /**
     * 1 is returned until setCurrentSelectedSortMail has stored a value.
     */
    @JvmStatic
    fun getCurrentSelectedSortMail(): Int = getIntGlobal(CURRENT_SELECTED_SORT_MAIL, 1)

    /**
     * Defaults to true, so an unset value means the Wi-Fi-only restriction is on.
     */
    @JvmStatic
    fun getUseOnlyWifi(): Boolean = getBooleanGlobal(USE_ONLY_WIFI_MAIL_FETCH, true)

    @JvmStatic
    fun setUseOnlyWifi(value: Boolean) = setBooleanGlobal(USE_ONLY_WIFI_MAIL_FETCH, value)

    @JvmStatic
    fun getBiometricPopup(): Boolean = getBooleanGlobal(BIOMETRIC_POPUP, true)

    @JvmStatic
    fun setBiometricPopup(value: Boolean) = setBooleanGlobal(BIOMETRIC_POPUP, value)

    /**
     * The three MFA method flags live in the global store, so they outlast logout, which clears
     * only the account store.
     */
    @JvmStatic
    fun getMethodMfaCQA(): Boolean = getBooleanGlobal(MFA_METHOD_CQA, false)

    @JvmStatic
    fun setMethodMfaCQA(value: Boolean) = setBooleanGlobal(MFA_METHOD_CQA, value)

    @JvmStatic
    fun getMethodMfaOTP(): Boolean = getBooleanGlobal(MFA_METHOD_OTP, false)

    @JvmStatic
    fun setMethodMfaOTP(value: Boolean) = setBooleanGlobal(MFA_METHOD_OTP, value)

    @JvmStatic
    fun getMethodMfaAuth(): Boolean = getBooleanGlobal(MFA_METHOD_AUTH, false)

    @JvmStatic
    fun setMethodMfaAuth(value: Boolean) = setBooleanGlobal(MFA_METHOD_AUTH, value)

    @JvmStatic
    fun getMaskPhone(): String = getStringGlobal(MASK_PHONE, "") ?: ""

    @JvmStatic
    fun setMaskPhone(value: String) = setStringGlobal(MASK_PHONE, value)

    @JvmStatic
    fun getIsContactAcknowledgementShown(): Boolean = getBooleanGlobal(CONTACT_ACKNOWLEDGEMENT_DIALOG, false)

    @JvmStatic
    fun setIsContactAcknowledgementShown(value: Boolean) = setBooleanGlobal(CONTACT_ACKNOWLEDGEMENT_DIALOG, value)

    @JvmStatic
    fun getIsDeviceContactAcknowledgementShown(): Boolean =
        getBooleanGlobal(DEVICE_CONTACT_ACKNOWLEDGEMENT_DIALOG, false)

    @JvmStatic
    fun setIsDeviceContactAcknowledgementShown(value: Boolean) =
        setBooleanGlobal(DEVICE_CONTACT_ACKNOWLEDGEMENT_DIALOG, value)

    @JvmStatic
    fun getIsMailSizeInfoDownloaded(): Boolean = getBooleanGlobal(SIZE_INFO_DOWNLOADED, false)

    @JvmStatic
    fun setIsMailSizeInfoDownloaded(value: Boolean) = setBooleanGlobal(SIZE_INFO_DOWNLOADED, value)

    @JvmStatic
    fun getWhatsNewBuildNumber(): Int = getIntGlobal(WHATS_NEW_BUILD_NUMBER, 0)

    @JvmStatic
    fun setWhatsNewBuildNumber(buildNumber: Int) = setIntGlobal(WHATS_NEW_BUILD_NUMBER, buildNumber)

    @JvmStatic
    fun setIsInfraDbDeleted(value: Boolean) = setBooleanGlobal(INFRA_TABLE_DEL, value)

    @JvmStatic
    fun getIsInfraDbDeleted(): Boolean = getBooleanGlobal(INFRA_TABLE_DEL, false)

    /**
     * The caller's default, including null, is passed straight through when no tab has been
     * stored.
     */
    @JvmStatic
    fun getLastTabVisited(defValue: String?): String? = getStringGlobal(LAST_TAB_VISITED, defValue)

    /**
     * Account-scoped, so defValue comes back whenever no account store is open, for example right
     * after logout.
     */
    @JvmStatic
    fun getMainOwnerEmailAddress(defValue: String?): String? =
        getStringAccount(MAIN_OWNER_EMAIL_ADDRESS, defValue)

    /**
     * Written only while an account store is open; otherwise setStringAccount drops the value.
     */
    @JvmStatic
    fun setMainOwnerEmailAddress(data: String?) = setStringAccount(MAIN_OWNER_EMAIL_ADDRESS, data)

    @JvmStatic
    fun setLastTabVisited(tabVisited: String?) = setStringGlobal(LAST_TAB_VISITED, tabVisited)

    /**
     * The caller supplies the default here, as it does for the battery-control and
     * unread-notification getters below.
     */
    @JvmStatic
    fun getBackgroundRefresh(defValue: Boolean): Boolean =
        getBooleanGlobal(BACKGROUND_REFRESH_KEY, defValue)

    @JvmStatic
    fun getAutoLocationEnabled(): Boolean = getBooleanGlobal(CURRENT_LOC_BOOLEAN, true)

    @JvmStatic
    fun setAutoLocationEnabled(value: Boolean) = setBooleanGlobal(CURRENT_LOC_BOOLEAN, value)

    @JvmStatic
    fun getBackgroundServiceBatteryControl(defValue: Boolean): Boolean =
        getBooleanGlobal(BACKGROUND_SERVICE_BATTERY_CONTROL, defValue)

    @JvmStatic
    fun getUnreadMailNotification(defValue: Boolean): Boolean =
        getBooleanGlobal(UNREAD_MAIL_NOTIFICATION_KEY, defValue)

    /**
     * Stored as a Long under a separate key from the notification on/off flag.
     */
    @JvmStatic
    fun getPreviousUnreadMailNotificationCount(defValue: Long): Long =
        getLongGlobal(UNREAD_MAIL_NOTIFICATION_COUNT_KEY, defValue)

    @JvmStatic
    fun setBackgroundRefresh(refresh: Boolean) = setBooleanGlobal(BACKGROUND_REFRESH_KEY, refresh)

    @JvmStatic
    fun setBackgroundServiceBatteryControl(control: Boolean) =
        setBooleanGlobal(BACKGROUND_SERVICE_BATTERY_CONTROL, control)

    @JvmStatic
    fun setUnreadMailNotification(notify: Boolean) =
        setBooleanGlobal(UNREAD_MAIL_NOTIFICATION_KEY, notify)

    @JvmStatic
    fun setUnreadMailNotificationCount(data: Long) =
        setLongGlobal(UNREAD_MAIL_NOTIFICATION_COUNT_KEY, data)

    /**
     * The AB timestamp, session and session millis are kept per account, but the contact-sync flag
     * below is global.
     */
    @JvmStatic
    fun getABTimestamp(defValue: String?): String? = getStringAccount(AB_TIMESTAMP_KEY, defValue)

    @JvmStatic
    fun getShouldSyncElinkContacts(defValue: Boolean): Boolean =
        getBooleanGlobal(SYNC_ELINK_CONTACTS, defValue)

    @JvmStatic
    fun getABSession(defValue: String?): String? = getStringAccount(AB_SESSION_KEY, defValue)

    /**
     * 0L comes back when the key is unset or no account store is open.
     */
    @JvmStatic
    fun getABSessionTimestampMillis(): Long = getLongAccount(AB_SESSION_TIMESTAMP_KEY, 0L)

    @JvmStatic
    fun setABTimestamp(stamp: String?) = setStringAccount(AB_TIMESTAMP_KEY, stamp)

    @JvmStatic
    fun setABSession(session: String?) = setStringAccount(AB_SESSION_KEY, session)

    @JvmStatic
    fun setShouldSyncElinkContacts(data: Boolean) = setBooleanGlobal(SYNC_ELINK_CONTACTS, data)

    @JvmStatic
    fun setABSessionTimestampMillis(stamp: Long) = setLongAccount(AB_SESSION_TIMESTAMP_KEY, stamp)

    /**
     * Creates the identifier on first use and reuses it after that. On the first call the stored
     * value is empty, so a random UUID string such as xxxxxxxx-xxxx-4xxx-xxxx-xxxxxxxxxxxx is
     * generated, saved globally and returned, and later calls read the same string back.
     */
    @JvmStatic
    fun getDeviceUUID(): String {
        var id = getStringGlobal(DEVICE_UUID_KEY, "")
        // TextUtils.isEmpty treats both null and "" as missing, so either one triggers generation.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString()
            setStringGlobal(DEVICE_UUID_KEY, id)
        }
        // id is non-null at this point; the elvis only narrows the type for the String return.
        return id ?: ""
    }

    /**
     * All spam and antivirus settings are per account, so each falls back to the defaults above
     * after logout.
     */
    @JvmStatic
    fun setSpamBlockerEnabled(enabled: Boolean) =
        setBooleanAccount(SPAM_BLOCKER_ENABLED_KEY, enabled)

    @JvmStatic
    fun getSpamBlockerEnabled(): Boolean =
        getBooleanAccount(SPAM_BLOCKER_ENABLED_KEY, SPAM_BLOCKER_ENABLED_DEFAULT)

    /**
     * Returns SPAM_BLOCKER_LEVEL_DEFAULT (1) when the level is unset.
     */
    @JvmStatic
    fun getSpamBlockerLevel(): Int =
        getIntAccount(SPAM_BLOCKER_LEVEL_KEY, SPAM_BLOCKER_LEVEL_DEFAULT)

    @JvmStatic
    fun setSpamBlockerLevel(level: Int) = setIntAccount(SPAM_BLOCKER_LEVEL_KEY, level)

    /**
     * Writes the same key that getSpaminatorEnabled reads, even though the two names are spelled
     * differently.
     */
    @JvmStatic
    fun setSpamminatorEnabled(enabled: Boolean) =
        setBooleanAccount(SPAMINATOR_ENABLED_KEY, enabled)

    @JvmStatic
    fun getSpaminatorEnabled(): Boolean =
        getBooleanAccount(SPAMINATOR_ENABLED_KEY, SPAMINATOR_ENABLED_DEFAULT)

    @JvmStatic
    fun setSaveSpamEnabled(enabled: Boolean) =
        setBooleanAccount(SAVE_SPAM_ENABLED_KEY, enabled)

    @JvmStatic
    fun getSaveSpamEnabled(): Boolean =
        getBooleanAccount(SAVE_SPAM_ENABLED_KEY, SAVE_SPAM_ENABLED_DEFAULT)

    @JvmStatic
    fun setSentSpamFolderEnabled(enabled: Boolean) =
        setBooleanAccount(SENT_SPAM_FOLDER_ENABLED_KEY, enabled)

    @JvmStatic
    fun getSentSpamFolderEnabled(): Boolean =
        getBooleanAccount(SENT_SPAM_FOLDER_ENABLED_KEY, SENT_SPAM_FOLDER_ENABLED_DEFAULT)

    /**
     * Defaults to true, so antivirus reads as enabled whenever the account has stored nothing.
     */
    @JvmStatic
    fun getAntivirusEnabled(): Boolean =
        getBooleanAccount(ANTIVIRUS_ENABLED_KEY, ANTIVIRUS_ENABLED_DEFAULT)

    @JvmStatic
    fun setAntivirusEnabled(enabled: Boolean) =
        setBooleanAccount(ANTIVIRUS_ENABLED_KEY, enabled)

    @JvmStatic
    fun getMailTotalQuota(): Int =
        getIntAccount(TOTAL_MAIL_QUOTA, 0)

    @JvmStatic
    fun setMailTotalQuota(value: Int) =
        setIntAccount(TOTAL_MAIL_QUOTA, value)

    @JvmStatic
    fun getSaveCopyToSentFolder(): Boolean =
        getBooleanAccount(SAVE_COPY_TO_SENT, false)

    @JvmStatic
    fun setSaveCopyToSentFolder(value: Boolean) =
        setBooleanAccount(SAVE_COPY_TO_SENT, value)

    /**
     * Defaults to true, while getSaveCopyToSentFolder above defaults to false, because the two use
     * different keys.
     */
    @JvmStatic
    fun getSaveCopyToSentFolderCompose(): Boolean =
        getBooleanAccount(SAVE_COPY_TO_SENT_COMPOSE, true)

    @JvmStatic
    fun setSaveCopyToSentFolderCompose(value: Boolean) =
        setBooleanAccount(SAVE_COPY_TO_SENT_COMPOSE, value)

    @JvmStatic
    fun getMailUsedQuota(): Int =
        getIntAccount(USED_MAIL_QUOTA, 0)

    @JvmStatic
    fun setMailUsedQuota(value: Int) =
        setIntAccount(USED_MAIL_QUOTA, value)

    /**
     * false until setDatabaseEncrypted is called.
     */
    @JvmStatic
    fun getDatabaseEncrypted(): Boolean =
        getBooleanGlobal(IS_DATABASE_ENCRYPTED, false)

    /**
     * Takes no argument and always writes true; no method in this object writes false to this key.
     */
    @JvmStatic
    fun setDatabaseEncrypted() =
        setBooleanGlobal(IS_DATABASE_ENCRYPTED, true)

    /**
     * Builds the default order "Stocks,Contacts,Mail,News,Weather". With defaultOrder true that
     * string is returned without reading the store. Otherwise the stored string is returned,
     * falling back to the default only when the key is absent. A stored empty string, such as the
     * one setTabBarOrder(null, false) writes, comes back unchanged.
     */
    @JvmStatic
    fun getTabBarOrder(defaultOrder: Boolean): String? {
        val defaultOrderList = LinkedList<String>()
        defaultOrderList.add("Stocks")
        defaultOrderList.add("Contacts")
        defaultOrderList.add("Mail")
        defaultOrderList.add("News")
        defaultOrderList.add("Weather")
        val defaultOrderString = defaultOrderList.joinToString(",")

        if (defaultOrder)
            return defaultOrderString
        else
            return getStringGlobal(TAB_BAR_ORDER, defaultOrderString)
    }

    /**
     * Stores the order as one comma-joined string, for example ["Mail", "News"] becomes
     * "Mail,News". setDefault takes priority over order, and a null order with setDefault false
     * stores "".
     */
    @JvmStatic
    fun setTabBarOrder(order: ArrayList<String>?, setDefault: Boolean) {
        val defaultOrder = ArrayList<String>()
        defaultOrder.add("Stocks")
        defaultOrder.add("Contacts")
        defaultOrder.add("Mail")
        defaultOrder.add("News")
        defaultOrder.add("Weather")
        if (setDefault)
            setStringGlobal(TAB_BAR_ORDER, defaultOrder.joinToString(","))
        else
            setStringGlobal(TAB_BAR_ORDER, order?.joinToString(",") ?: "")
    }

    /**
     * Returns null when no topics have been stored, because null is passed as the default.
     */
    @JvmStatic
    fun getNewsTopics(): Set<String>? {
        return getStringSetGlobal(NEWS_TOPICS_PREFS_KEY, null)
    }

    /**
     * Per the Android API, putStringSet with a null set removes the key, so a following
     * getNewsTopics returns null.
     */
    @JvmStatic
    fun setNewsTopics(values: Set<String>?) {
        setStringSetGlobal(NEWS_TOPICS_PREFS_KEY, values)
    }

    @JvmStatic
    fun getNewsPortalTopics(): Set<String>? {
        return getStringSetGlobal(NEWS_PORTAL_TOPICS_PREFS_KEY, null)
    }

    @JvmStatic
    fun setNewsPortalTopics(values: Set<String>?) {
        setStringSetGlobal(NEWS_PORTAL_TOPICS_PREFS_KEY, values)
    }

    /**
     * null comes back when no filter has been chosen.
     */
    @JvmStatic
    fun getNewsSelectedFilter(): String? {
        return getStringGlobal(NEWS_SELECTED_FILTER_PREFS_KEY, null)
    }

    @JvmStatic
    fun setNewsSelectedFilter(value: String?) {
        setStringGlobal(NEWS_SELECTED_FILTER_PREFS_KEY, value)
    }

    /**
     * 0 comes back when nothing is stored; the value is added to a font size by callers, not
     * applied here.
     */
    @JvmStatic
    fun getNewsArticleFontAddition(): Int {
        return getIntGlobal(NEWS_ARTICLE_FONT_ADDITION, 0)
    }

    @JvmStatic
    fun setNewsArticleFontAddition(value: Int) {
        return setIntGlobal(NEWS_ARTICLE_FONT_ADDITION, value)
    }

    /**
     * The fallback is loaded from the news_default_topics string resource on each call, so it
     * follows the app's current resources until a value is stored.
     */
    @JvmStatic
    fun getNewsTopicsMeta(): String? {
        return getStringGlobal(
            NEWS_TOPICS_META_PREFS_KEY,
            MyEarthLink.appContext.getString(R.string.news_default_topics)
        )
    }

    @JvmStatic
    fun setNewsTopicsMeta(value: String?) {
        return setStringGlobal(NEWS_TOPICS_META_PREFS_KEY, value)
    }

    /**
     * Parses the meta string written by setNewsTopicsMetaMap, whose format is key^value entries
     * joined by |. For example, "world news^World|tech^Tech" yields world -> World and tech ->
     * Tech. Entries without ^ are skipped, and any pieces after the second are ignored.
     */
    @JvmStatic
    fun getNewsTopicsMetaMap(): Map<String, String> {
        val results: MutableMap<String, String> = mutableMapOf()
        val resultString = getNewsTopicsMeta()
        // A null or empty meta string gives an empty map rather than null.
        if (!TextUtils.isEmpty(resultString)) {
            val pairs = resultString?.split("|")
            if (pairs != null) {
                for (pair in pairs) {
                    if (pair.contains("^")) {
                        val pieces = pair.split("^")
                        if (pieces.size >= 2) {
                            var key = pieces[0]
                            val value = pieces[1]
                            // A key is cut at its first space, so "world news" becomes "world". A
                            // leading space (index 0) is left as is because the test is > 0.
                            val spaceIndex = key.indexOf(' ')
                            if (spaceIndex > 0) {
                                key = key.substring(0, spaceIndex)
                            }
                            // If two entries give the same key after truncation, the later one
                            // wins.
                            results[key] = value
                        }
                    }
                }
            }
        }
        return results
    }

    /**
     * Serialises the map as key^value pairs joined by |, for example {a=A, b=B} becomes "a^A|b^B"
     * in the map's iteration order. Keys or values that themselves contain ^, | or a space in the
     * key will be split differently by getNewsTopicsMetaMap.
     */
    @JvmStatic
    fun setNewsTopicsMetaMap(values: Map<String, String>?) {
        // A null or empty map writes nothing, so the previously stored meta string is kept.
        if (values == null || values.isEmpty()) {
            return
        } else {
            var newString = StringBuilder()
            for (entry in values.entries) {
                newString.append(entry.key).append("^").append(entry.value).append("|")
            }
            // Every entry appends a trailing |, so the last character is dropped to remove it
            // after the final pair.
            if (newString.length > 0) {
                newString = StringBuilder(newString.substring(0, newString.length - 1))
            }
            setNewsTopicsMeta(newString.toString())
        }
    }

    /**
     * The caller supplies the default because this object defines none for the stocks view.
     */
    @JvmStatic
    fun getStocksViewPrefs(defaultValue: Int): Int {
        return getIntGlobal(STOCKS_VIEW_PREFS_KEY, defaultValue)
    }

    @JvmStatic
    fun setStocksViewPrefs(value: Int) {
        setIntGlobal(STOCKS_VIEW_PREFS_KEY, value)
    }

    /**
     * Returns 100 when unset.
     */
    @JvmStatic
    fun getMailMessageFontZoom(): Int {
        return getIntGlobal(MAIL_MESSAGE_FONT_ZOOM, 100)
    }

    @JvmStatic
    fun setMailMessageFontZoom(value: Int) {
        setIntGlobal(MAIL_MESSAGE_FONT_ZOOM, value)
    }

    @JvmStatic
    fun getMailDisplayNext(): Boolean {
        return getBooleanGlobal(MAIL_DISPLAY_NEXT_KEY, false)
    }

    @JvmStatic
    fun setMailDisplayNext(next: Boolean) {
        setBooleanGlobal(MAIL_DISPLAY_NEXT_KEY, next)
    }

    /**
     * The signature is global, not per account, so it is kept across logout and account changes.
     */
    @JvmStatic
    fun getMailSignature(defaultValue: String?): String? {
        return getStringGlobal(MAIL_SIGNATURE_KEY, defaultValue)
    }

    @JvmStatic
    fun setMailSignature(sig: String?) {
        setStringGlobal(MAIL_SIGNATURE_KEY, sig)
    }

    /**
     * An empty string, not null, comes back when no display name has been stored.
     */
    @JvmStatic
    fun getDisplayName(): String? {
        return getStringGlobal(MAIL_DISPLAY_NAME_KEY, "")
    }

    @JvmStatic
    fun setDisplayName(name: String?) {
        setStringGlobal(MAIL_DISPLAY_NAME_KEY, name)
    }

    @JvmStatic
    fun getMailLoadedData(): String? {
        return getStringGlobal(MAIL_LOADED_DATA, "")
    }

    @JvmStatic
    fun setMailLoadedData(data: String?) {
        setStringGlobal(MAIL_LOADED_DATA, data)
    }

    /**
     * null comes back when no email has been remembered.
     */
    @JvmStatic
    fun getLastEmailUsed(): String? {
        return getStringGlobal(LAST_EMAIL_USED_KEY, null)
    }

    @JvmStatic
    fun setLastEmailUsed(email: String?) {
        return setStringGlobal(LAST_EMAIL_USED_KEY, email)
    }

    /**
     * Defaults to true, so "remember me" reads as checked on a fresh install.
     */
    @JvmStatic
    fun getRememberMeChecked(): Boolean {
        return getBooleanGlobal(REMEMBER_ME_CHECKED, true)
    }

    @JvmStatic
    fun setRememberMeChecked(checked: Boolean) {
        return setBooleanGlobal(REMEMBER_ME_CHECKED, checked)
    }

    @JvmStatic
    fun getLoginForAuthenticationError(): Boolean {
        return getBooleanGlobal(LOGIN_FOR_AUTHENTICATION_ERROR, false)
    }

    @JvmStatic
    fun setLoginForAuthenticationError(value: Boolean) {
        return setBooleanGlobal(LOGIN_FOR_AUTHENTICATION_ERROR, value)
    }

    @JvmStatic
    fun getIsNewPasswordNeeded(): Boolean {
        return getBooleanGlobal(IS_NEW_PASSWORD_NEEDED, false)
    }

    @JvmStatic
    fun setIsNewPasswordNeeded(value: Boolean) {
        setBooleanGlobal(IS_NEW_PASSWORD_NEEDED, value)
    }

    @JvmStatic
    fun getShouldShowLoginLayout(): Boolean {
        return getBooleanGlobal(SHOULD_CHANGE_LOGIN_LAYOUT, false)
    }

    @JvmStatic
    fun setShouldShowLoginLayout(value: Boolean) {
        setBooleanGlobal(SHOULD_CHANGE_LOGIN_LAYOUT, value)
    }

    @JvmStatic
    fun getIsFingerPrintLayoutShowing(): Boolean {
        return getBooleanGlobal(IS_FINGERPRINT_LAYOUT_SHOWING, false)
    }

    @JvmStatic
    fun setIsFingerPrintLayoutShowing(value: Boolean) {
        setBooleanGlobal(IS_FINGERPRINT_LAYOUT_SHOWING, value)
    }

    /**
     * Returns 0 when no count has been stored; the setter overwrites the stored value and does not
     * add to it.
     */
    @JvmStatic
    fun getResetPasswordPopUpCount(): Int {
        return getIntGlobal(RESET_POP_UP_COUNT, 0)
    }

    @JvmStatic
    fun setResetPasswordPopUpCount(count: Int) {
        setIntGlobal(RESET_POP_UP_COUNT, count)
    }

    /**
    @returns the stored key salt, or an empty string if absent.
     **/
    @JvmStatic
    fun getKeySalt(): String?{
        // Uses the same literal key as setKeySalt; each getter and setter pair below must keep
        // identical literals, or stored values can no longer be found.
        return getStringGlobal("88474hfbgffb23r=/32732fw4et34as34g34/=", "")
    }

    /**
     * Kept in the global store, so this value and the five below outlast logout.
     */
    @JvmStatic
    fun setKeySalt(salt: String?){
        setStringGlobal("88474hfbgffb23r=/32732fw4et34as34g34/=", salt)
    }

    @JvmStatic
    fun getKeyIV(): String?{
        // An empty string, not null, comes back when no IV is stored, and the same holds for the
        // key, name, name salt and name IV getters.
        return getStringGlobal("235n2sd3fgss=/mgjdasi32233/=pr", "")
    }

    @JvmStatic
    fun setKeyIV(iv: String?){
        setStringGlobal("235n2sd3fgss=/mgjdasi32233/=pr", iv)
    }

    @JvmStatic
    fun getKey(): String?{
        // Pairs with setKey through the identical literal key.
        return getStringGlobal("2357ds3ewgfnjg904/=asd9843", "")
    }

    @JvmStatic
    fun setKey(key: String?){
        setStringGlobal("2357ds3ewgfnjg904/=asd9843", key)
    }

    @JvmStatic
    fun getName(): String?{
        // Pairs with setName; the literal differs from the key literal above, so the two values
        // are stored separately.
        return getStringGlobal("23573ewgfnjg904/=9843", "")
    }

    @JvmStatic
    fun setName(name: String?){
        setStringGlobal("23573ewgfnjg904/=9843", name)
    }

    @JvmStatic
    fun getNameSalt(): String?{
        // Pairs with setNameSalt, which is separate from the key salt entry above.
        return getStringGlobal("88474hfbfb23r=/32732fw4et3434g34/=", "")
    }

    @JvmStatic
    fun setNameSalt(salt: String?){
        setStringGlobal("88474hfbfb23r=/32732fw4et3434g34/=", salt)
    }

    @JvmStatic
    fun getNameIV(): String?{
        // Pairs with setNameIV, which is separate from the key IV entry.
        return getStringGlobal("235n23fgss=/mgjsi32233/=pr", "")
    }

    @JvmStatic
    fun setNameIV(iv: String?){
        setStringGlobal("235n23fgss=/mgjsi32233/=pr", iv)
    }
/*  End App Encryption Key Setup  */

    /*Flush of Shared Pref*/
    @JvmStatic
    fun logout() {
        // clear().apply() empties the account file in memory at once and on disk in the
        // background. The global store is untouched.
        sAccountPreferences?.edit()?.clear()?.apply()
        // Dropping the reference makes account reads return defaults and account writes do nothing
        // until verifyPreferences opens a file again.
        sAccountPreferences = null
    }

    /**
     * Called at the start of every helper. The first block opens the global store once. The second
     * opens the account store only if it is null, AILoginManager.isLoggedIn() is true and
     * getUsername() returns a non-empty name, which becomes the file name.
     */
    private fun verifyPreferences() {
        // Both blocks lock on this object, so two threads cannot both see a null field and open
        // the same store at the same time.
        synchronized(this) {
            if (null == sGlobalPreferences) {
                sGlobalPreferences = PreferenceManager.getDefaultSharedPreferences(MyEarthLink.appContext)
            }
        }

        synchronized(this) {
            // Checking for null first means an account store that is already open is kept even if
            // a different username is later reported; only logout resets it.
            if (null == sAccountPreferences && AILoginManager.isLoggedIn()) {
                AILoginManager.getUsername()?.let {
                    if (!TextUtils.isEmpty(it)) {
                        sAccountPreferences = MyEarthLink.appContext.getSharedPreferences(it, Context.MODE_PRIVATE)
                    }
                }
            }
        }
    }

    /**
     * verifyPreferences always assigns the global store, so the !! cannot fail after that call.
     */
    @JvmStatic
    fun getsGlobalPreferences(): SharedPreferences {
        verifyPreferences()
        return sGlobalPreferences!!
    }

    /**
     * Attaches the listener to whichever stores exist at this moment. If no account store is open
     * yet, account changes are not reported to this listener later, even after login. A null
     * listener is ignored.
     */
    @JvmStatic
    fun registerPrefsListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        if (null != listener) {
            verifyPreferences()
            sGlobalPreferences?.registerOnSharedPreferenceChangeListener(listener)
            sAccountPreferences?.registerOnSharedPreferenceChangeListener(listener)
        }
    }

    /**
     * Detaches from the stores that exist now; an account store opened after registration never
     * had this listener.
     */
    @JvmStatic
    fun unregisterPrefsListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        if (null != listener) {
            verifyPreferences()
            sGlobalPreferences?.unregisterOnSharedPreferenceChangeListener(listener)
            sAccountPreferences?.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    /**
     * The ?: covers a missing store. A ClassCastException, thrown when the key holds another type,
     * also falls through to the default.
     */
    private fun getStringGlobal(key: String, defaultValue: String?): String? {
        verifyPreferences()
        try {
            return sGlobalPreferences?.getString(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    /**
     * filterNotNull().toSet() builds a new set, so callers never hold the set instance returned by
     * SharedPreferences.
     */
    private fun getStringSetGlobal(key: String, defaultValue: Set<String>?): Set<String>? {
        verifyPreferences()
        try {
            return sGlobalPreferences?.getStringSet(key, defaultValue)?.filterNotNull()?.toSet()
                    ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    /**
     * The Long, Float and Boolean variants below follow the same pattern: default for a missing
     * store or for a value of another type.
     */
    private fun getIntGlobal(key: String, defaultValue: Int): Int {
        verifyPreferences()
        try {
            return sGlobalPreferences?.getInt(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    private fun getLongGlobal(key: String, defaultValue: Long): Long {
        verifyPreferences()
        try {
            return sGlobalPreferences?.getLong(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    private fun getFloatGlobal(key: String, defaultValue: Float): Float {
        verifyPreferences()
        try {
            return sGlobalPreferences?.getFloat(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    private fun getBooleanGlobal(key: String, defaultValue: Boolean): Boolean {
        verifyPreferences()
        try {
            return sGlobalPreferences?.getBoolean(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    /**
     * apply() updates the in-memory store at once and writes to disk in the background. Per the
     * Android API, a null value removes the key.
     */
    private fun setStringGlobal(key: String, value: String?) {
        verifyPreferences()
        sGlobalPreferences?.edit()?.putString(key, value)?.apply()
    }

    /**
     * A null set removes the key, which is what setNewsTopics(null) relies on.
     */
    private fun setStringSetGlobal(key: String, value: Set<String>?) {
        verifyPreferences()
        sGlobalPreferences?.edit()?.putStringSet(key, value)?.apply()
    }

    private fun setIntGlobal(key: String, value: Int) {
        verifyPreferences()
        sGlobalPreferences?.edit()?.putInt(key, value)?.apply()
    }

    private fun setLongGlobal(key: String, value: Long) {
        verifyPreferences()
        sGlobalPreferences?.edit()?.putLong(key, value)?.apply()
    }

    private fun setFloatGlobal(key: String, value: Float) {
        verifyPreferences()
        sGlobalPreferences?.edit()?.putFloat(key, value)?.apply()
    }

    private fun setBooleanGlobal(key: String, value: Boolean) {
        verifyPreferences()
        sGlobalPreferences?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * Returns the default whenever no account store is open, that is, before login or after
     * logout.
     */
    private fun getStringAccount(key: String, defaultValue: String?): String? {
        verifyPreferences()
        try {
            return sAccountPreferences?.getString(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    /**
     * Same copy-and-default logic as getStringSetGlobal, but against the account store.
     */
    private fun getStringSetAccount(key: String, defaultValue: Set<String>?): Set<String>? {
        verifyPreferences()
        try {
            return sAccountPreferences?.getStringSet(key, defaultValue)?.filterNotNull()?.toSet()
                    ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    private fun getIntAccount(key: String, defaultValue: Int): Int {
        verifyPreferences()
        try {
            return sAccountPreferences?.getInt(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    private fun getLongAccount(key: String, defaultValue: Long): Long {
        verifyPreferences()
        try {
            return sAccountPreferences?.getLong(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    private fun getFloatAccount(key: String, defaultValue: Float): Float {
        verifyPreferences()
        try {
            return sAccountPreferences?.getFloat(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    private fun getBooleanAccount(key: String, defaultValue: Boolean): Boolean {
        verifyPreferences()
        try {
            return sAccountPreferences?.getBoolean(key, defaultValue) ?: defaultValue
        } catch (ignored: ClassCastException) {
        }
        return defaultValue
    }

    /**
     * When no account store is open, the safe-call chain skips the write entirely, so the value is
     * lost rather than queued.
     */
    private fun setStringAccount(key: String, value: String?) {
        verifyPreferences()
        sAccountPreferences?.edit()?.putString(key, value)?.apply()
    }

    private fun setStringSetAccount(key: String, value: Set<String>?) {
        verifyPreferences()
        sAccountPreferences?.edit()?.putStringSet(key, value)?.apply()
    }

    private fun setIntAccount(key: String, value: Int) {
        verifyPreferences()
        sAccountPreferences?.edit()?.putInt(key, value)?.apply()
    }

    private fun setLongAccount(key: String, value: Long) {
        verifyPreferences()
        sAccountPreferences?.edit()?.putLong(key, value)?.apply()
    }

    private fun setFloatAccount(key: String, value: Float) {
        verifyPreferences()
        sAccountPreferences?.edit()?.putFloat(key, value)?.apply()
    }

    /**
     * Like every account setter, this has no effect until verifyPreferences has opened the account
     * store.
     */
    private fun setBooleanAccount(key: String, value: Boolean) {
        verifyPreferences()
        sAccountPreferences?.edit()?.putBoolean(key, value)?.apply()
    }
}
