/*
 * Stores and reads config JSON in one private SharedPreferences file. The key is the app id, ad
 * type and country code run together, and reading parses the JSON through AdsMogoAnalysisJson.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;

/**
 * Keeps config JSON in the app's private storage by app id, ad type and country code.
 */
public class FileReadWrite {
	private static final String CONFIG_FILE = "adsmogo_config";

	private static SharedPreferences configs(Activity activity) {
		return activity.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
	}

	public static void writeConfigRomSource(Activity activity, String appId, String adType,
			String countryCode, String json) {
		// commit writes synchronously, blocking the calling thread until the preferences file is
		// saved.
		configs(activity).edit().putString(appId + adType + countryCode, json).commit();
	}

	/**
	 * The kept config, parsed; null when there is none.
	 */
	public static AdsMogoConfigData readConfigRomSource(Activity activity, String appId,
			String adType, String countryCode) {
		String json = configs(activity).getString(appId + adType + countryCode, null);
		// A missing key returns null without any parsing.
		return json == null ? null : AdsMogoAnalysisJson.parseConfigurationString(json, countryCode);
	}
}
