package com.belrivik.myearthlink.util;

import java.util.Locale;

public class StringUtil {

    public static String stringOrEmptyString(String s) {
        return s == null ? "" : s;
    }

    /** "true" in any case, around spaces, is true; anything else, null included, is false. */
    public static boolean toBoolean(String s) {
        return s != null && s.trim().equalsIgnoreCase("true");
    }

    /**
     * Each word starts with a capital and goes on in lower case: "HOME" and "home" both become
     * "Home", "home fax" becomes "Home Fax".
     */
    public static String capitalizeTitle(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean wordStart = true;
        for (char c : s.toLowerCase(Locale.ROOT).toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
