/*
 * Builds an Activity and puts application meta-data holding four values into the package info
 * Robolectric returns. It then runs DeviceInfoCollector.initSdk and prints the static SdkConfig
 * fields that call filled in, plus a few helper results. The meta-data has to be in place before
 * initSdk, which reads it.
 */
package com.dranero.escore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfoCollector;
import com.dranero.escore.sdk.util.StorageUtil;
import com.dranero.escore.sdk.util.SystemInfoUtil;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device/drawable library's start: initSdk on an activity whose application meta-data
 * carries the four YJF_* values, then what it collected.
 */
@RunWith(RobolectricTestRunner.class)
public class EscoreExample {

	@Test
	public void initSdkAndPrint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle metaData = new Bundle();
		metaData.putString("YJF_APP_ID", "demo-app");
		metaData.putString("YJF_APP_KEY", "demo-key");
		// devId goes in as an int; the other three values are strings.
		metaData.putInt("YJF_DEV_ID", 42);
		metaData.putString("YJF_APP_CHANNEL", "example");
		// Writes straight into the package info Robolectric's package manager hands out, so code
		// that reads application meta-data sees this Bundle.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;

		DeviceInfoCollector.initSdk(activity);

		System.out.println("screen: " + SdkConfig.screenWidth + "x" + SdkConfig.screenHeight);
		System.out.println("ids: appId=" + SdkConfig.appId + " appKey=" + SdkConfig.appKey + " devId="
				+ SdkConfig.devId + " appChannel=" + SdkConfig.appChannel);
		printDrawables("primary", SdkConfig.primaryDrawables);
		printDrawables("secondary", SdkConfig.secondaryDrawables);
		System.out.println("device query: " + DeviceInfoCollector.buildDeviceQuery(activity));
		System.out.println("formatPercent(0.1234): " + StorageUtil.formatPercent(0.1234));
		System.out.println("dipToPx(10): " + SystemInfoUtil.dipToPx(activity, 10));
	}

	/**
	 * The TreeMap sorts the entries so the output order is stable. The keys must therefore be
	 * comparable with one another, and every value is cast to Drawable.
	 */
	private static void printDrawables(String name, Map<?, ?> drawables) {
		for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(drawables).entrySet()) {
			Drawable drawable = (Drawable) entry.getValue();
			System.out.println(name + " drawable " + entry.getKey() + ": " + drawable.getClass().getSimpleName()
					+ " " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
		}
	}
}
