/*
 * Process-wide mutable static fields for view settings, drawable maps, load flags, screen size and
 * app identity. Nothing here synchronizes them, so every reader sees whatever was last assigned.
 */
package com.dranero.escore.sdk;

import android.net.Uri;

import com.dranero.escore.sdk.widget.ViewConfig;

import java.util.Map;

/**
 * The library's global state, filled by DeviceInfoCollector.initSdk.
 */
public class SdkConfig {
	public static ViewConfig viewConfig;
	public static boolean sdkInitialized = false;
	public static boolean primaryLoaded = false;
	public static boolean secondaryLoaded = false;
	/**
	 * Raw Map types without type parameters, so readers must cast what they take out.
	 */
	public static Map primaryDrawables;
	public static Map secondaryDrawables;
	/** The preferred APN, read by DeviceInfoCollector.getNetworkType. */
	public static Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
	public static int screenWidth;
	public static int screenHeight;
	public static String appId;
	public static String appKey;
	public static String devId;
	public static String appChannel;
}
