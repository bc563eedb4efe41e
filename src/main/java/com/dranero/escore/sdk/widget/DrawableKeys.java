/*
 * Instance fields naming six primary and eight secondary bundled image files. As relative names
 * they resolve beside ImageLoader when passed to fetchDrawable, which returns null for any file
 * that is not present. The fields are not final, so an instance's names can be changed before
 * loading.
 */
package com.dranero.escore.sdk.widget;

/**
 * The names of the fourteen images the library ships beside ImageLoader.
 */
public class DrawableKeys {
	public String primaryKey1 = "escore_primary_1.png";
	public String primaryKey2 = "escore_primary_2.png";
	public String primaryKey3 = "escore_primary_3.png";
	public String primaryKey4 = "escore_primary_4.png";
	public String primaryKey5 = "escore_primary_5.png";
	public String primaryKey6 = "escore_primary_6.png";
	public String secondaryKey1 = "escore_secondary_1.png";
	public String secondaryKey2 = "escore_secondary_2.png";
	public String secondaryKey3 = "escore_secondary_3.png";
	public String secondaryKey4 = "escore_secondary_4.png";
	public String secondaryKey5 = "escore_secondary_5.png";
	public String secondaryKey6 = "escore_secondary_6.png";
	public String secondaryKey7 = "escore_secondary_7.png";
	public String secondaryKey8 = "escore_secondary_8.png";
}
