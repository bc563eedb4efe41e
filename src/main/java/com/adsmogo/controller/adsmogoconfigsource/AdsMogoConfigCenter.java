/*
 * Holds one ad view's fixed settings (app id, ad type, express mode), its changeable location
 * fields and its list of configs. ramConfig is static, so every center in the process shares it.
 * The getter and setter of sendDataed are synchronized, so different threads see the same value.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of one ad view and the configs its sources gave.
 */
public class AdsMogoConfigCenter {
	/** Configs kept in memory by app id, ad type and country code run together. */
	public static Map<String, AdsMogoConfigData> ramConfig = new ConcurrentHashMap<String, AdsMogoConfigData>();

	/**
	 * Public and mutable; AdsMogoLayout and the S2S adapter read the current config's Extra
	 * through it.
	 */
	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();

	private final String appid;
	private final int adType;
	private final boolean expressMode;
	/**
	 * Unlike appid and adType this isn't final: setCountryCode can replace the locale-based value
	 * the constructor was given.
	 */
	private String countryCode;
	private String cityName;
	private String latitudeAndlongitude;
	/**
	 * Read and written only under this center's own lock.
	 */
	private boolean sendDataed;

	public AdsMogoConfigCenter(String appid, int adType, String countryCode, boolean expressMode) {
		this.appid = appid;
		this.adType = adType;
		this.countryCode = countryCode;
		this.expressMode = expressMode;
	}

	public String getAppid() {
		return appid;
	}

	public int getAdType() {
		return adType;
	}

	public boolean isExpressMode() {
		return expressMode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}

	public void setLatitudeAndlongitude(String latitudeAndlongitude) {
		this.latitudeAndlongitude = latitudeAndlongitude;
	}

	public synchronized boolean isSendDataed() {
		return sendDataed;
	}

	public synchronized void setSendDataed(boolean sendDataed) {
		this.sendDataed = sendDataed;
	}
}
