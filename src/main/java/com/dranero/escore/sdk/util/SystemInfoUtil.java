/*
 * Holds display density values and reads app settings and network state for the SDK.
 * initDisplayMetrics loads the manifest settings into SdkConfig, then records screen size and
 * density. dipToPx depends on it having run.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ThousandFeet.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;

public class SystemInfoUtil {
	/**
	 * Stays 0 until initDisplayMetrics runs.
	 */
	public static float density = 0f;
	public static float scaledDensity = 0f;
	
	public static int dipToPx(Context ctx, float dp) {
		// Adds 0.5 before truncating, which rounds to nearest for positive values: density 1.5 and
		// 11 dp give 16.5 + 0.5, so 17. Before init, density is 0 and every dp value gives 0.
		return (int) (dp * density + 0.5f);
	}

	public static void initDisplayMetrics(Context ctx) {

		loadMetaData(ctx);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		SdkConfig.screenWidth = dm.widthPixels;
		SdkConfig.screenHeight = dm.heightPixels;
		density = dm.density; // 屏幕密度
		scaledDensity = dm.scaledDensity; // 屏幕缩放密度，和字体相关
	}

	/**
	 * 判断是否有网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			// Returns false both for a network that is present but not available and for no active
			// network.
			return networkInfo.isAvailable();
		}
		return false;
	}

	public static void loadMetaData(Context ctx) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				try {
					// A missing key makes get return null and toString throw. That sends all four
					// values to the preferences fallback, not just the missing one.
					SdkConfig.appId = info.metaData.get("YJF_APP_ID").toString();
					SdkConfig.appKey = info.metaData.get("YJF_APP_KEY").toString();
					SdkConfig.devId = info.metaData.get("YJF_DEV_ID").toString();
					SdkConfig.appChannel = info.metaData.get("YJF_APP_CHANNEL").toString();
				} catch (Exception e) {
					SharedPreferences sp = ctx.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE);
					// The fallback reads the "YJF_APP_ID" key for the id but unprefixed keys for
					// the other three. Absent values become "".
					SdkConfig.appId = sp.getString("YJF_APP_ID", "");
					SdkConfig.appKey = sp.getString("APP_KEY", "");
					SdkConfig.devId = sp.getString("DEV_ID", "");
					SdkConfig.appChannel = sp.getString("APP_CHANNEL", "");
				}
			} else {
				SharedPreferences sp = ctx.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE);
				SdkConfig.appId = sp.getString("YJF_APP_ID", "");
				SdkConfig.appKey = sp.getString("APP_KEY", "");
				SdkConfig.devId = sp.getString("DEV_ID", "");
				SdkConfig.appChannel = sp.getString("APP_CHANNEL", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure, SdkConfig keeps whatever values it had before.
			LogUtil.error("[ERR]", "getMetaData: " + e);
		} catch (NullPointerException e) {
			LogUtil.error("[ERR]", "getMetaData: " + e);
		}
	}
	
	public static String getPlatformName(Context ctx) {
		// Returns the same fixed name on every call.
		return "yjf";
	}
	
	public static String getSubPlatformName(Context ctx) {
		return "subYjf";
	}
	
}
