/*
 * Covers the Escore helpers one call at a time. The image preloaders must return the shipped
 * drawables and set the loaded flags in SdkConfig. Free-space checks hold back four blocks and
 * never go below zero, and the percent formatter uses one decimal place. dipToPx must scale by
 * screen density, and network availability must follow the active NetworkInfo.
 */
package com.dranero.escore.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.widget.ViewConfig;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class EscoreUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void preloadersFetchShippedImagesAndSetFlags() {
		// Both flags are cleared first so the final assertion shows that the loaders set them.
		SdkConfig.primaryLoaded = false;
		SdkConfig.secondaryLoaded = false;
		Map primary = DrawablePreloader.loadPrimaryDrawables(app);
		Map secondary = DrawablePreloader.loadSecondaryDrawables(app);
		assertEquals(6, primary.size());
		assertEquals(8, secondary.size());
		for (Object drawable : secondary.values()) {
			assertNotNull(drawable);
		}
		assertNotNull(primary.get("escore_primary_1.png"));
		assertTrue(SdkConfig.primaryLoaded && SdkConfig.secondaryLoaded);
	}

	@Test
	public void freeSpaceHoldsBackFourBlocksAndPercentFormats() {
		// The arguments are block count, free blocks and available blocks; external storage has 10
		// available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 3, 3);
		// 10 available blocks minus the 4 held back leaves 6 blocks of BLOCK_SIZE bytes.
		assertEquals(6 * ShadowStatFs.BLOCK_SIZE, StorageUtil.getFreeSpace(true));
		// The data directory has only 3 available blocks, so holding back 4 gives 0 rather than a
		// negative size.
		assertEquals(0, StorageUtil.getFreeSpace(false));
		// A ViewConfig is put in place before formatPercent is called.
		SdkConfig.viewConfig = new ViewConfig();
		// 0.1234 becomes 12.34 percent, shown with one decimal as 12.3%.
		assertEquals("12.3%", StorageUtil.formatPercent(0.1234));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dipToPxUsesDensityAndNetworkAvailability() {
		// The display metrics are captured first; hdpi density 1.5 turns 10 dip into 15 px.
		SystemInfoUtil.initDisplayMetrics(app);
		assertEquals(15, SystemInfoUtil.dipToPx(app, 10));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reports no network; a connected Wi-Fi NetworkInfo reports one.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(SystemInfoUtil.isNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(SystemInfoUtil.isNetworkAvailable(app));
	}
}
