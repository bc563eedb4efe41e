/*
 * Plain public fields describing a newer app version: package, version code and name, description,
 * download link, date and app name.
 */
package com.adsmogo.model.obj;

/**
 * A newer version of the app, as the update answer gives it.
 */
public class Update {
	public String packageName;
	public int versionCode;
	public String description;
	public String download_url;
	public String version;
	public String date;
	public String appName;
}
