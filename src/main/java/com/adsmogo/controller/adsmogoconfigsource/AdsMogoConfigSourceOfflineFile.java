/*
 * Acts as the last link of the config chain and reads a bundled config file from the activity's
 * assets. It picks the JSON section for the current ad type and country code and parses it into
 * AdsMogoConfigData. The result is cached in the static ramConfig map and posted to the config
 * center's data list, and the section text is written to ROM storage through FileReadWrite. A
 * missing asset only produces a log line.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsMogoConfigSourceOfflineFile extends AdsMogoConfigSource {

	public AdsMogoConfigSourceOfflineFile(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	/**
	 * Overrides the base method, so no network check is made here; the activity and config center
	 * are fetched again inside the parse step.
	 */
	public void refreshConfig() {
		try {
			L.v("AdsMOGO SDK", "read Offline File");
			if (adsMogoConfigInterface == null) {
				L.i("AdsMOGO SDK","AdsMogoConfigSourceOfflineFile refreshConfig adsMogoConfigInterface is null");
				return;
			}
			WeakReference<Activity> weakReference = adsMogoConfigInterface
					.getActivityReference();
			if (weakReference == null) {
				L.e("AdsMOGO SDK", "weakReference is null");
				return;
			}
			Activity activity = weakReference.get();

			if (activity == null) {
				L.e("AdsMOGO SDK", "activity is null");
				return;
			}

			AdsMogoConfigCenter configCenter = adsMogoConfigInterface
					.getAdsMogoConfigCenter();
			if (configCenter == null) {
				L.e("AdsMOGO SDK", "configCenter is null");
				return;
			}
			String appid = configCenter.getAppid();
			int adType = configCenter.getAdType();
			// Asset name is the app id plus ".config", for example "abc" gives "abc.config"; an
			// IOException from open is caught below and logged as no offline file.
			InputStream is = activity.getAssets().open(appid + ".config");
			String string = convertStreamToString(is);
			parseOfflineConfigurationString(string, adType, appid);
		} catch (IOException e) {
			L.v("AdsMOGO SDK", "No Offline File");
		}
	}

	/**
	 * Reads line by line through an 8192-char buffer and appends "\n" after every line, so line
	 * endings come out as "\n" and the text always ends with one. Returns null if a read fails;
	 * the stream is closed in every case.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", e);

			return null;

		} finally {
			try {
				is.close();

			} catch (IOException e) {
				L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", e);

				// This return inside finally replaces a pending successful result, so a failed
				// close yields null even after a complete read.
				return null;

			}
		}
		return sb.toString();
	}

	private void parseOfflineConfigurationString(String string, int adType,
			String appid) {
		if (adsMogoConfigInterface == null) {
			L.i("AdsMOGO SDK","AdsMogoConfigSourceOfflineFile parseOfflineConfigurationString adsMogoConfigInterface is null");
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface
				.getActivityReference();
		if (weakReference == null) {
			L.e("AdsMOGO SDK", "weakReference is null");
			return;
		}
		Activity activity = weakReference.get();

		if (activity == null) {
			L.e("AdsMOGO SDK", "activity is null");
			return;
		}

		AdsMogoConfigCenter configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		try {
			JSONObject obj = new JSONObject(string);
			// A null country code throws NullPointerException at equalsIgnoreCase, which is caught
			// at the end of this method.
			String countryCode = configCenter.getCountryCode();
			// Ad type 6 selects a fullscreen section and every other type a banner section; only
			// "cn", in any case, gets the _cn key. Example: type 6 with "CN" gives
			// "fullscreen_cn". A missing key throws JSONException.
			if (adType == 6) {
				if (countryCode.equalsIgnoreCase("cn")) {
					obj = obj.getJSONObject("fullscreen_cn");
				} else {
					obj = obj.getJSONObject("fullscreen_en");
				}
			} else {
				if (countryCode.equalsIgnoreCase("cn")) {
					obj = obj.getJSONObject("banner_cn");
				} else {
					obj = obj.getJSONObject("banner_en");
				}
			}
			if (!TextUtils.isEmpty(obj.toString())) {
				AdsMogoConfigData adsMogoConfigData = AdsMogoAnalysisJson
						.parseConfigurationString(obj.toString(), countryCode);
				if (adsMogoConfigData != null) {
					// The key joins app id, ad type and country code, for example "abc" + 6 + "cn"
					// gives "abc6cn"; ramConfig is static, so the entry is shared by every
					// instance.
					AdsMogoConfigCenter.ramConfig.put(appid + adType + countryCode,
							adsMogoConfigData);
					configCenter.adsMogoConfigDataList
							.postConfigData(adsMogoConfigData);
				}
				// The ROM write happens even when parsing returned null, so the raw section is
				// stored either way.
				FileReadWrite.writeConfigRomSource(activity, appid,
						String.valueOf(adType),
						countryCode, obj.toString());
			}
		} catch (JSONException e) {
			// Parse errors are only logged, never rethrown; when one occurs before the put,
			// nothing is cached, posted or written.
			L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.",
					e);
		} catch (NullPointerException e) {
			L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.",
					e);
		}
	}
}
