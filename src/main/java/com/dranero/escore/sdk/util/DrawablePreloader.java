/*
 * Builds the two drawable maps on demand, one per key group in DrawableKeys, and marks each group
 * as loaded in SdkConfig. Unlike the loader in DeviceInfoCollector, these methods return the maps
 * to the caller and do not store them in SdkConfig.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.widget.DrawableKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片预加载工具类
 */
public class DrawablePreloader {
	
	/**
	 * Each call fetches all six primary drawables again and returns a new map.
	 */
	public static Map loadPrimaryDrawables(Context ctx) {
		Map primaryDrawables = new HashMap();

		DrawableKeys dk = new DrawableKeys();
		primaryDrawables.put(dk.primaryKey1, ImageLoader.fetchDrawable(dk.primaryKey1));
		primaryDrawables.put(dk.primaryKey2, ImageLoader.fetchDrawable(dk.primaryKey2));
		primaryDrawables.put(dk.primaryKey3, ImageLoader.fetchDrawable(dk.primaryKey3));
		primaryDrawables.put(dk.primaryKey4, ImageLoader.fetchDrawable(dk.primaryKey4));
		primaryDrawables.put(dk.primaryKey5, ImageLoader.fetchDrawable(dk.primaryKey5));
		primaryDrawables.put(dk.primaryKey6, ImageLoader.fetchDrawable(dk.primaryKey6));

		// Set only after every fetch returns, so an exception from ImageLoader leaves the flag
		// unchanged.
		SdkConfig.primaryLoaded = true;

		return primaryDrawables;
	}
	
	public static Map loadSecondaryDrawables(Context ctx) {
		Map secondaryDrawables = new HashMap();

		DrawableKeys dk = new DrawableKeys();
		secondaryDrawables.put(dk.secondaryKey1, ImageLoader.fetchDrawable(dk.secondaryKey1));
		secondaryDrawables.put(dk.secondaryKey2, ImageLoader.fetchDrawable(dk.secondaryKey2));
		secondaryDrawables.put(dk.secondaryKey3, ImageLoader.fetchDrawable(dk.secondaryKey3));
		secondaryDrawables.put(dk.secondaryKey4, ImageLoader.fetchDrawable(dk.secondaryKey4));
		secondaryDrawables.put(dk.secondaryKey5, ImageLoader.fetchDrawable(dk.secondaryKey5));
		secondaryDrawables.put(dk.secondaryKey6, ImageLoader.fetchDrawable(dk.secondaryKey6));
		secondaryDrawables.put(dk.secondaryKey7, ImageLoader.fetchDrawable(dk.secondaryKey7));
		secondaryDrawables.put(dk.secondaryKey8, ImageLoader.fetchDrawable(dk.secondaryKey8));

		// Same rule as the primary flag: it turns true only once all eight fetches have completed.
		SdkConfig.secondaryLoaded = true;

		return secondaryDrawables;
	}
}
