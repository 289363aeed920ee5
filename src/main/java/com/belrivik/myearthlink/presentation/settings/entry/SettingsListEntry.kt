/*
 * Holds one row of the settings list: its display text, whether the row is a header or a clickable
 * item, and an operation code that the settings screen matches on to decide what a tap does.
 */
package com.belrivik.myearthlink.presentation.settings.entry

class SettingsListEntry(var mText: String?, var mType: Int, var mOperation: Int) {


    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        /**
         * Equals 2, the number of row types, since TYPE_HEADER is 0 and TYPE_ITEM is 1.
         */
        val TYPE_MAX_COUNT = TYPE_ITEM + 1
        /**
         * Operation codes are compared only for equality, so each must stay distinct; header rows
         * use -1, which matches none of them.
         */
        const val MENU_ACTION_ABOUT = 1
        const val MENU_ACTION_SIGNATURE = 13
        const val MENU_ACTION_DISPLAY = 14
        const val MENU_ACTION_HELP = 15
        const val MENU_ACTION_NOTIFICATION = 16
        const val MENU_ACTION_BACKGROUND_REFRESH = 17
        const val MENU_ACTION_DISPLAY_NAME = 18
        const val MENU_EMAIL_PROFILES = 19
        const val MENU_LOGOUT = 20
        const val MENU_ACTION_SYNC_ELNK_CONTACTS = 32
        const val MENU_ACTION_NEWS_TOPICS = 30




        const val MENU_ACTION_REARRANGE_TAB_BAR = 38
        const val MENU_ACTION_PRIVACY_POLICY = 35
        const val MENU_ACTION_BLOCK_SENDER_LIST = 37
        const val MENU_ACTION_MULTIFACTOR_AUTHRNTICATION = 39
        const val MENU_ACTION_SECURITY_QUESTION = 40
        const val MENU_ACTION_LOGIN_BIOMETRIC = 41
        const val MENU_ACTION_CONTACT_US = 42

    }

}
