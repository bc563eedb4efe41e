/*
 * Tests DeviceInfoCollector, which fills SdkConfig from manifest meta-data and falls back to
 * stored preferences. It also builds a device query string from telephony values, screen size, a
 * stored uuid and the preferred APN. A test ContentProvider, registered under the "telephony"
 * authority, supplies that APN. SdkConfig fields are static, so each test sets whatever it later
 * reads.
 */
package com.dranero.escore.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.dranero.escore.notification.NotificationHolder;
import com.dranero.escore.sdk.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {
	private Activity activity;

	/** The telephony provider's preferred APN: one row with the given name, none when null. */
	public static class ApnProvider extends ContentProvider {
		/**
		 * Static so the test can set it while Robolectric's own provider instance reads it; null
		 * means an empty cursor.
		 */
		static String apn;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection as its columns. The row below has three
			// values, so a projection of any other width would make MatrixCursor.addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (apn != null) {
				cursor.addRow(new Object[] { 1, apn, "default" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void setMetaData(Bundle metaData) {
		// Writing into the shadow's package info makes later meta-data lookups for this package
		// see the bundle, or see none when it is null.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	@Test
	public void initSdkReadsMetaDataDisplayAndDrawables() {
		Bundle metaData = new Bundle();
		metaData.putString("YJF_APP_ID", "app");
		metaData.putString("YJF_APP_KEY", "key");
		metaData.putInt("YJF_DEV_ID", 7);
		metaData.putString("YJF_APP_CHANNEL", "channel");
		setMetaData(metaData);
		// Set to true first so the assertion below shows that initSdk clears the flag.
		SdkConfig.primaryLoaded = true;
		assertTrue(DeviceInfoCollector.initSdk(activity));
		assertEquals("app key 7 channel", SdkConfig.appId + " " + SdkConfig.appKey + " " + SdkConfig.devId + " " + SdkConfig.appChannel);
		// 320 is Robolectric's default screen width, the same sw value the device query reports.
		assertEquals(320, SdkConfig.screenWidth);
		assertEquals(false, SdkConfig.primaryLoaded);
		assertSame(activity.getSystemService(Context.NOTIFICATION_SERVICE), NotificationHolder.notificationManager);
		assertEquals(6, SdkConfig.primaryDrawables.size());
		// The counts 6 and 8 match the shipped primary and secondary images that EscoreUtilTest
		// also counts.
		assertEquals(8, SdkConfig.secondaryDrawables.size());
		assertNotNull(SdkConfig.secondaryDrawables.get("escore_secondary_8.png"));
	}

	@Test
	public void initSdkFallsBackToPreferences() {
		// The stored key is under APP_KEY, not YJF_APP_KEY. Its value still appears, which shows
		// this is the name read from preferences.
		activity.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).edit()
				.putString("YJF_APP_ID", "storedApp").putString("APP_KEY", "storedKey").commit();
		Bundle partial = new Bundle();
		partial.putString("YJF_APP_ID", "metaApp");
		// Both missing meta-data and a bundle with only an app id give the stored values. The
		// meta-data id is ignored, and devId and channel come out empty.
		for (Bundle metaData : new Bundle[] { null, partial }) {
			setMetaData(metaData);
			DeviceInfoCollector.initSdk(activity);
			assertEquals("storedApp storedKey  ", SdkConfig.appId + " " + SdkConfig.appKey + " " + SdkConfig.devId + " " + SdkConfig.appChannel);
		}
	}

	@Test
	public void deviceQueryUsesStoredUuidOrDeviceValues() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		// 46002, 46001 and 46003 map to the three operator names; any other code gives an empty
		// operator.
		String[][] operators = { { "46002", "China Mobile" }, { "46001", "China Unicom" }, { "46003", "China Telecom" }, { "31026", "" } };
		for (String[] operator : operators) {
			shadowOf(tm).setSimOperator(operator[0]);
			// With no APN provider registered the network is NONET. Width and height are
			// Robolectric's default 320 by 470, and uuid is empty while none is stored.
			assertEquals("imei=860000000000001&telModel=robolectric&netEnv=NONET&areaCode=460001234567890&telNum=&operator="
					+ operator[1] + "&os=Android15&brand=robolectric&sw=320&sh=470&uuid=", DeviceInfoCollector.buildDeviceQuery(activity));
		}
		activity.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).edit()
				.putString("uuid", "u-1").commit();
		// Once a uuid is stored, the query is that uuid alone, with none of the device fields.
		assertEquals("uuid=u-1", DeviceInfoCollector.buildDeviceQuery(activity));
	}

	@Test
	public void networkTypeFollowsPreferredApn() {
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		// A missing APN, CMNET and #777 all count as WIFIAndCMNET, uniwap gives CMWAP and any
		// other name gives NONET.
		String[][] cases = { { null, "WIFIAndCMNET" }, { "CMNET", "WIFIAndCMNET" }, { "#777", "WIFIAndCMNET" },
				{ "uniwap", "CMWAP" }, { "someapn", "NONET" } };
		for (String[] apnCase : cases) {
			ApnProvider.apn = apnCase[0];
			// The expected type is the failure message, so a broken case names itself.
			assertTrue(apnCase[1], DeviceInfoCollector.buildDeviceQuery(activity).contains("&netEnv=" + apnCase[1] + "&"));
		}
	}
}
