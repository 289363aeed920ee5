/*
 * Copies a String-to-Object map and reads typed values from it. Each getter converts a stored
 * string when the value is not already the wanted type. A missing key, or an unconvertible type,
 * gives null, false or 0.
 */
package com.belrivik.myearthlink.util;

import java.util.HashMap;

public class HashMap_StringObject_Wrapper extends HashMap<String, Object> {
    HashMap_StringObject_Wrapper(HashMap<String, Object> map) {
        super(map);
    }

    public String getStringValue(String key) {
        Object obj = get(key);
        if(obj instanceof String) {
            return (String)obj;
        } else {
            return obj == null ? null : obj.toString();  //hopefully this doesn't happen
        }
    }

    public boolean getBooleanValue(String key) {
        Object obj = get(key);
        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue();
        } else if(obj instanceof String) {
            return StringUtil.toBoolean((String)obj);
        } else {
            return false;
        }
    }

    public int getIntValue(String key) {
        Object obj = get(key);
        if(obj instanceof Integer) {
            return ((Integer)obj).intValue();
        } else if(obj instanceof String) {
            // A string that is not an integer, such as "12a", throws NumberFormatException here
            // rather than returning 0.
            return Integer.valueOf((String)obj);
        } else {
            return 0;
        }
    }
}
