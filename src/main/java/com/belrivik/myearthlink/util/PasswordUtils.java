/*
 * Accepts a password only if it is non-empty and every character is an ASCII letter, a digit or
 * one of the quoted symbols, so a space or & fails.
 */
package com.belrivik.myearthlink.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtils {
	
	private static final String TAG = "PasswordUtils";
	
	public static boolean isPasswordLegal(String password) {
		// must contain only uppercase, lowercase, number, and special characters.
		String regex = "^[a-zA-Z0-9\\Q!#$%()*+,-./:;=?@[]^_`{|}~\\E]+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(password);
		if (!m.matches()) {
			return false;
		}
		
		return true;
	}

}
