/*
 * Static readers of device and app facts. Most run the value through URLEncoder and catch every
 * exception, returning "", "0", 0 or "none", so a denied permission or missing service never
 * interrupts a report.
 */
package com.adsmogo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

/**
 * Device values for the reports, URL-safe; none throws for a missing permission.
 */
public class GetUserInfo {

	private static String encode(String value) {
		// null becomes an empty string. URLEncoder.encode without a charset uses the platform
		// default, which on Android is UTF-8.
		return value == null ? "" : URLEncoder.encode(value);
	}

	public static String getDeviceID(Context context) {
		// Reading ANDROID_ID needs no runtime permission.
		return encode(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String getVersionName(Context context) {
		try {
			return encode(getPackageInfo(context).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** "wifi", "mobile" and so on, or "none" without a network. */
	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// The type name is lower-cased, so "WIFI" becomes "wifi" and "MOBILE" becomes
			// "mobile".
			return info == null ? "none" : encode(info.getTypeName().toLowerCase());
		} catch (Exception e) {
			return "none";
		}
	}

	/** The network operator's MCC+MNC. */
	public static String getOperators(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The result is empty when the device reports no operator, such as without a SIM.
			return encode(tm.getNetworkOperator());
		} catch (Exception e) {
			return "";
		}
	}

	/** Width x height in pixels. */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example "1080x1920". The values come from the current resources, so width and height
		// swap when the orientation changes.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** The number of processors. */
	public static String GetCPUInfo() {
		return String.valueOf(Runtime.getRuntime().availableProcessors());
	}

	/** The device's total memory in MB. */
	public static String getMemoryInfo(Context context) {
		try {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
			// totalMem is in bytes, so 3,221,225,472 / 1,048,576 gives "3072". Any failure while
			// reading gives "0".
			return String.valueOf(info.totalMem / (1024 * 1024));
		} catch (Exception e) {
			return "0";
		}
	}
}
