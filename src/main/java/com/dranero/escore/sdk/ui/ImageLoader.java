/*
 * Loads a bundled image as a Drawable from a classpath resource.
 */
package com.dranero.escore.sdk.ui;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

	/**
	 * Decodes the image shipped in the library's jar beside this class under key; null when there
	 * is none.
	 */
	public static Drawable fetchDrawable(String key) {
		// A key without a leading slash resolves relative to this class's package folder.
		InputStream in = ImageLoader.class.getResourceAsStream(key);
		if (in == null) {
			return null;
		}
		try {
			return Drawable.createFromStream(in, key);
		} finally {
			// Errors on close are ignored, and the decoded drawable, or null when decoding fails,
			// is still returned.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
