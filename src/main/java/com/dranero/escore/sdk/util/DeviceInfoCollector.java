/*
 * Sets up shared SDK state and builds a description of the device as a URL query string. initSdk
 * fills static fields in SdkConfig, the notification holder and SystemInfoUtil. Its call into
 * SystemInfoUtil must run before anything reads screen size, density or the app settings from the
 * manifest. buildDeviceQuery first looks for a stored uuid. Only when none is stored does it read
 * telephony, display, APN and build data, joining them through the private getters below.
 */
package com.dranero.escore.sdk.util;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dranero.escore.notification.NotificationHolder;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.widget.DrawableKeys;
import com.dranero.escore.sdk.widget.ViewConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector {

	/**
	 * Resets both loaded flags to false and replaces viewConfig, so calling it again discards
	 * earlier state. It then loads metadata and display metrics, fills the drawable maps, and
	 * returns true on every path that does not throw.
	 */
	public static Boolean initSdk(Context ctx) {
		
		SdkConfig.viewConfig = new ViewConfig();
		SdkConfig.sdkInitialized = true;
		SdkConfig.primaryLoaded = false;
		SdkConfig.secondaryLoaded = false;
		
		NotificationHolder.notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		SystemInfoUtil.initDisplayMetrics(ctx);
		// Fills SdkConfig.primaryDrawables and secondaryDrawables but leaves both loaded flags
		// false.
		loadDrawableMaps();

		return true;
	}

	/**
	 * Builds one HashMap per key group, mapping each DrawableKeys key to its fetched drawable, and
	 * stores both maps in SdkConfig. If two keys are equal, the later put replaces the earlier
	 * entry.
	 */
	private static void loadDrawableMaps() {
		DrawableKeys dk = new DrawableKeys();

		Map primaryDrawables = new HashMap();
		primaryDrawables.put(dk.primaryKey1, ImageLoader.fetchDrawable(dk.primaryKey1));
		primaryDrawables.put(dk.primaryKey2, ImageLoader.fetchDrawable(dk.primaryKey2));
		primaryDrawables.put(dk.primaryKey3, ImageLoader.fetchDrawable(dk.primaryKey3));
		primaryDrawables.put(dk.primaryKey4, ImageLoader.fetchDrawable(dk.primaryKey4));
		primaryDrawables.put(dk.primaryKey5, ImageLoader.fetchDrawable(dk.primaryKey5));
		primaryDrawables.put(dk.primaryKey6, ImageLoader.fetchDrawable(dk.primaryKey6));
		SdkConfig.primaryDrawables = primaryDrawables;

		Map secondaryDrawables = new HashMap();
		secondaryDrawables.put(dk.secondaryKey1, ImageLoader.fetchDrawable(dk.secondaryKey1));
		secondaryDrawables.put(dk.secondaryKey2, ImageLoader.fetchDrawable(dk.secondaryKey2));
		secondaryDrawables.put(dk.secondaryKey3, ImageLoader.fetchDrawable(dk.secondaryKey3));
		secondaryDrawables.put(dk.secondaryKey4, ImageLoader.fetchDrawable(dk.secondaryKey4));
		secondaryDrawables.put(dk.secondaryKey5, ImageLoader.fetchDrawable(dk.secondaryKey5));
		secondaryDrawables.put(dk.secondaryKey6, ImageLoader.fetchDrawable(dk.secondaryKey6));
		secondaryDrawables.put(dk.secondaryKey7, ImageLoader.fetchDrawable(dk.secondaryKey7));
		secondaryDrawables.put(dk.secondaryKey8, ImageLoader.fetchDrawable(dk.secondaryKey8));
		SdkConfig.secondaryDrawables = secondaryDrawables;
	}

	private static String getPhoneModel() {
		// Lowercases the model and strips spaces, so a model of "Abc 12 X" becomes "abc12x".
		return android.os.Build.MODEL.toLowerCase().replace(" ", "");
	}

	private static String getImei(TelephonyManager tm) {
		return tm.getDeviceId();
	}

	private static String getImsi(TelephonyManager tm) {
		return tm.getSubscriberId();
	}

	private static String getOperatorName(TelephonyManager tm) {
		String operatorName = "";
		String simOperator = tm.getSimOperator();
		// An empty SIM operator code leaves the name empty. Only the four listed codes get a name;
		// any other code also yields "".
		if (simOperator.length() > 0) {
			if (simOperator.equals("46000") || simOperator.equals("46002"))
				operatorName = "China Mobile";
			else if (simOperator.equals("46001"))
				operatorName = "China Unicom";
			else if (simOperator.equals("46003"))
				operatorName = "China Telecom";
		}
		return operatorName;
	}

	private static String getOsVersion() {
		// No separator is added, so a release of "9" gives "Android9".
		return "Android" + Build.VERSION.RELEASE;
	}

	private static String getPhoneNumber(TelephonyManager tm) {
		// Always empty, so the query carries "telNum=" with no value.
		return "";
	}

	/**
	 * Returns "NONET", "CMWAP" or "WIFIAndCMNET" based on the first row of the APN table at
	 * SdkConfig.apnUri. Any exception, such as a null cursor or a null APN name, is swallowed and
	 * the value set so far is returned.
	 */
	private static String getNetworkType(Context ctx) {
		String networkType = "NONET";
		Cursor cr = null;
		try {
			ContentResolver contentResolver = ctx.getContentResolver();
			String[] projection = new String[] { "_id", "apn", "type" };
			cr = contentResolver.query(SdkConfig.apnUri, projection, null, null, null);
			cr.moveToFirst();
			// A query with no rows is treated as "WIFIAndCMNET" rather than as no network.
			if (cr.getCount() != 0) {
				if (!cr.isAfterLast()) {
					// Column 1 is "apn" in the projection above. Names are matched ignoring case,
					// and a name in neither list keeps "NONET".
					String name = cr.getString(1);
					if (name.equalsIgnoreCase("cmnet") || name.equalsIgnoreCase("3gnet") || name.equalsIgnoreCase("uninet") || name.equalsIgnoreCase("#777") || name.equalsIgnoreCase("ctnet") || name.equalsIgnoreCase("internet")) {
						networkType = "WIFIAndCMNET";
					} else if (name.equalsIgnoreCase("cmwap") || name.equalsIgnoreCase("3gwap") || name.equalsIgnoreCase("uniwap")) {
						networkType = "CMWAP";
					}
				} else {
					// Re-queries all columns and decides by the "user" column of the first row
					// instead of by the APN name.
					Cursor allCursor = ctx.getContentResolver().query(SdkConfig.apnUri, null, null, null, null);
					allCursor.moveToFirst();
					String user = allCursor.getString(allCursor.getColumnIndex("user"));
					if (user.equalsIgnoreCase("ctnet")) {
						networkType = "WIFIAndCMNET";
					} else {
						networkType = "NONET";
					}
					allCursor.close();
				}
			} else {
				networkType = "WIFIAndCMNET";
			}
		} catch (Exception ex) {
		} finally {
			// Closes the first cursor on every path, including after a swallowed exception.
			if (cr != null) {
				cr.close();
			}
		}

		return networkType;
	}

	/**
	 * Returns the smaller pixel dimension whatever the orientation: 1080x1920 and 1920x1080 both
	 * give "1080". Equal sides return that size.
	 */
	private static String getShortSide(DisplayMetrics dm) {
		if (dm.widthPixels <= dm.heightPixels) {
			return String.valueOf(dm.widthPixels);
		} else {
			return String.valueOf(dm.heightPixels);
		}
	}

	/**
	 * Mirror of getShortSide: both 1080x1920 and 1920x1080 give "1920".
	 */
	private static String getLongSide(DisplayMetrics dm) {
		if (dm.widthPixels <= dm.heightPixels) {
			return String.valueOf(dm.heightPixels);
		} else {
			return String.valueOf(dm.widthPixels);
		}
	}

	public static String getUuid(Context ctx) {
		// Reads the same preferences file that SystemInfoUtil.loadMetaData falls back to. An
		// absent value yields "", which buildDeviceQuery treats as no stored uuid.
		SharedPreferences sp = ctx.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", "");
		return uuid;
	}
	
	public static String getSid(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE);
		String sid = sp.getString("sid", "");
		return sid;
	}

	private static String getManufacturer() {
		// Falls back to BRAND when MANUFACTURER is null or empty. The lowercased value is
		// URL-encoded, so "Some Brand" becomes "some+brand".
		String manufacturer = Build.MANUFACTURER != null && !"".equals(Build.MANUFACTURER) ? Build.MANUFACTURER.toLowerCase() : Build.BRAND.toLowerCase();
		return URLEncoder.encode(manufacturer);
	}
	
	public static String getMacAddress2(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		// Returns the MAC address reported in the current Wi-Fi connection info.
		return wifiInfo.getMacAddress();
	}

	public static String buildDeviceQuery(Context ctx) {
		String uuid = getUuid(ctx);
		// A stored uuid short-circuits everything else: the result is just "uuid=" plus the value,
		// with no device fields.
		if (!uuid.equals("")) {
			return "uuid=" + uuid;
		} else {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			StringBuilder sb = new StringBuilder();
			// Apart from brand, values are appended as returned, without URL encoding. A null from
			// a getter is appended as the text "null".
			sb.append("imei=").append(getImei(tm)).append("&").append("telModel=").append(getPhoneModel()).append("&").append("netEnv=").append(getNetworkType(ctx)).append("&");
			sb.append("areaCode=").append(getImsi(tm)).append("&").append("telNum=").append(getPhoneNumber(tm)).append("&").append("operator=").append(getOperatorName(tm)).append("&")
					.append("os=").append(getOsVersion()).append("&").append("brand=").append(getManufacturer()).append("&").append("sw=").append(getShortSide(dm)).append("&")
					.append("sh=").append(getLongSide(dm)).append("&");
			// On this branch uuid is empty, so the string ends with "uuid=" and no value.
			sb.append("uuid=").append(uuid);
			return sb.toString();
		}
	}
}
