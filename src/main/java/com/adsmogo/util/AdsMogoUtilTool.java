/*
 * Two static helpers: one checks that a response string parses as a JSON object or array, the
 * other gives an MD5 hex digest of a string.
 */
package com.adsmogo.util;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdsMogoUtilTool {

	/**
	 * True when the server's answer is a JSON object or array, not an error page.
	 */
	public static boolean isDataEnable(String data) {
		try {
			// Only the first value is read, so "{}junk" still passes, while "null", a number or a
			// quoted string fails.
			Object value = new JSONTokener(data).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String convertToHex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking with 0xff makes a negative byte such as -1 print as "ff", and %02x pads
				// 0x0a to "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "convertToHex err:" + e);
			// On failure the result is an empty string.
			return "";
		}
	}
}
