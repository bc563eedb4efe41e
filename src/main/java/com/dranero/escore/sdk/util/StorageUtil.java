/*
 * Reports free storage in bytes and formats fractions as percentages with a configured suffix.
 */
package com.dranero.escore.sdk.util;

import android.os.Environment;
import android.os.StatFs;

import com.dranero.escore.sdk.SdkConfig;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtil {
	
	/**
	 * 获得存储剩余空间，字节为单位
	 */
	public static long getFreeSpace(Boolean isExternal) {
		long freeSpace = 0;
		// isExternal is unboxed here, so a null argument throws NullPointerException.
		if (isExternal) {
			// 外部存储卡
			File libFile = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(libFile.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Keeps four blocks in reserve and clamps at zero. For example, 10 available blocks of
			// 4096 bytes give 6 * 4096 = 24576, while 4 or fewer blocks give 0.
			blocks = (blocks - 4) <= 0 ? 0 : blocks - 4;
			freeSpace = blockSize * blocks;
		} else {
			// 内置存储
			File rootDir = Environment.getDataDirectory();
			StatFs statFs = new StatFs(rootDir.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			blocks = (blocks - 4) <= 0 ? 0 : blocks - 4;
			freeSpace = blockSize * blocks;
		}
		return freeSpace;
	}
	
	public static String formatPercent(double d) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Takes a fraction, not a percent: 0.256 gives "25.6%" followed by the suffix. viewConfig
		// must already be set by initSdk, or this throws.
		String strPercent = df.format(d * 100) + "%" + SdkConfig.viewConfig.percentSuffix;

		return strPercent;
	}
}
