/*
 * Builds and sends one audience report for the current app and device. sendAudiance reads the
 * config center and the activity that the config interface holds. It can refresh location first,
 * then packs app and device fields into a query string and issues a single GET whose status is
 * only logged. When location is on, startLocationAndGeocode takes the last known fix and stores it
 * on the config center as text. It then reverse-geocodes that fix and stores the parsed country
 * code and city name there too. sendAudiance reads those same fields back, so the location step
 * has to finish before the URL is built.
 */
package com.adsmogo.controller.audiance;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充受众调用
 */
public class AdsMogoAudiance {
	/**
	 * Supplies both the config center and the weak activity reference; each method checks it first
	 * and returns without doing anything when it is null.
	 */
	AdsMogoConfigInterface adsMogoConfigInterface;

	public AdsMogoAudiance(AdsMogoConfigInterface adsMogoConfigInterface) {
		this.adsMogoConfigInterface = adsMogoConfigInterface;
	}

	/**
	 * Runs every step on the calling thread, including the geocode request and the final GET. It
	 * returns early when the config interface, config center, activity reference or activity is
	 * null.
	 */
	public void sendAudiance() {
		String audianceUrl;
		Activity context;
		boolean isLocationOn;
		String domain;
		String appid;
		String uuid;
		String packageName;
		String versionName;
		String versionCode;
		String connectedType;
		String carrier;
		String osVersion;
		String model;
		String screensize;
		String cpuNum;
		String memory;
		String country;
		String region;
		String latitudeAndlongitude;
		AdsMogoNetWorkHelper networkHelper;
		int code;
		L.i("AdsMOGO SDK", "sendAudiance start");
		if (adsMogoConfigInterface == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoAudiance sendAudiance adsMogoConfigInterface is null");
			return;
		}
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface
				.getActivityReference();
		if (weakReference == null)
			return;
		context = weakReference.get();
		if (context == null)
			return;
		// Only an extra.locationOn value of exactly 1 refreshes location; any other value reuses
		// whatever country, city and coordinates the config center already holds.
		isLocationOn = configCenter.adsMogoConfigDataList.getCurConfigData()
				.getExtra().locationOn == 1;
		if (isLocationOn) {
			startLocationAndGeocode();
		} 
		// Picks a third-level domain at random as abs(nextInt()) modulo the list size, e.g. 7 % 3
		// gives index 1; an empty list throws ArithmeticException.
		domain = AdsMogoRequestDomain.getThirdDomains().get(
				Math.abs(new Random().nextInt())
						% AdsMogoRequestDomain.getThirdDomains().size());
		appid = configCenter.getAppid();
		uuid = GetUserInfo.getDeviceID(context);
		packageName = GetUserInfo.getPackageName(context);
		versionName = GetUserInfo.getVersionName(context);
		versionCode = GetUserInfo.getVersionCode(context) + "";
		connectedType = GetUserInfo.getNetworkType(context);
		carrier = GetUserInfo.getOperators(context);
		// OS release and model are URL-encoded because they can hold characters such as spaces;
		// the GetUserInfo values go in as returned.
		osVersion = URLEncoder.encode(Build.VERSION.RELEASE);
		model = URLEncoder.encode(Build.MODEL);
		screensize = GetUserInfo.getScreenSize(context);
		cpuNum = GetUserInfo.GetCPUInfo();
		memory = GetUserInfo.getMemoryInfo(context);
		country = configCenter.getCountryCode();
		// Null city or coordinates become empty strings, since String.format would otherwise print
		// the text "null" into the query.
		region = configCenter.getCityName() == null ? "" : URLEncoder.encode(configCenter
				.getCityName());
		latitudeAndlongitude = configCenter.getLatitudeAndlongitude() == null ? ""
				: configCenter.getLatitudeAndlongitude();
		// The host is "cfg." plus the second-level domain plus the chosen domain. The sixteen %s
		// slots match the sixteen arguments below in order, so si=%s%s joins screen size and CPU
		// count with no separator and ra receives memory.
		String urlFormat = "http://cfg." + AdsMogoRequestDomain.getSecondDomain()  + domain
				+ "/Audiance.ashx?aid=%s" + "&uid=%s" + "&vr=%s" + "&pn=%s"
				+ "&uv=%s" + "&uc=%s" + "&nt=%s" + "&mn=%s" + "&os=%s"
				+ "&dn=%s" + "&si=%s%s" + "&ra=%s" + "&cn=%s" + "&lc=%s"
				+ "&ll=%s";
		audianceUrl = String.format(urlFormat, appid, uuid, "1.3.5", packageName,
				versionName, versionCode, connectedType, carrier, osVersion,
				model, screensize, cpuNum, memory, country, region, latitudeAndlongitude);
		networkHelper = new AdsMogoNetWorkHelper();
		// The code is only logged; no failed audience report is stored or retried here.
		code = networkHelper.getStatusCodeByGetType(audianceUrl);
		L.i("AdsMOGO SDK", "sendAudiance finish status code-->" + code);
	}

	/**
	 * Prefers the cached GPS fix and falls back to the network provider's cached fix. It never
	 * requests new updates, so with no cached fix nothing on the config center changes.
	 */
	private void startLocationAndGeocode() {
		if (adsMogoConfigInterface == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoConfigServiceSource  startLocationAndGeocode adsMogoConfigInterface is null");
			return;
		}
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		Activity context = null;
		WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
		if (weakReference == null) {
			return;
		}
		context = weakReference.get();
		if (context == null) {
			return;
		}

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (null == location) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (null == location) {
			L.w("AdsMOGO SDK", "location is null");

		} else {
			// Stored as "lat,lng", e.g. "31.2,121.4", and reused unchanged as the latlng query
			// value.
			String latitudeAndlongitude = location.getLatitude() + "," + location.getLongitude();
			L.i("AdsMOGO SDK", "Location success latitudeAndlongitude-->"
					+ latitudeAndlongitude);
			configCenter.setLatitudeAndlongitude(latitudeAndlongitude);
			// Reverse-geocoding request in Simplified Chinese, so parsed city names come back in
			// that language.
			String geocodeurl = "http://maps.google.com/maps/api/geocode/json?latlng="
					+ latitudeAndlongitude
					+ "&sensor=false&language=zh-cn";
			AdsMogoNetWorkHelper netWorkHelper = new AdsMogoNetWorkHelper();
			String content = netWorkHelper
					.getContentByGetType(geocodeurl);

			// An empty or null response leaves country and city untouched. Each parsed value is
			// stored only when non-empty, so one failed field keeps its older value.
			if (TextUtils.isEmpty(content)) {
				L.e("AdsMOGO SDK", "adsmogo geocode fail");
			} else {
				String countryCode = parseCountryCodeJsonString(content);
				if (!TextUtils.isEmpty(countryCode)) {
					configCenter.setCountryCode(countryCode);
				}
				String cityName = parseCityJsonString(content);
				if (!TextUtils.isEmpty(cityName)) {
					configCenter.setCityName(cityName);
				}

			}
		}
	}

	/**
	 * Walks the first result's address components, keyed on each component's first type; the last
	 * "locality" and the last "administrative_area_level_1" long names win. It returns
	 * "province,city" (e.g. A and B give "A,B") only when both were found, otherwise an empty
	 * string. Any JSON error yields an empty string, including an empty results array or a
	 * component with no types.
	 */
	private String parseCityJsonString(String addrStr) {
		String adsMOGO_city_name = "";
		String adsMOGO_locality = "";
		String adsMOGO_administrative_area_level_1 = "";

		try {
			JSONObject locationObj = new JSONObject(addrStr);
			JSONArray results = locationObj.getJSONArray("results");

			JSONObject firstResult = results.getJSONObject(0);

			JSONArray address_components = firstResult
					.getJSONArray("address_components");

			for (int addressIndex = 0; addressIndex < address_components
					.length(); addressIndex++) {
				JSONObject addressInfo = address_components
						.getJSONObject(addressIndex);
				JSONArray locationType = addressInfo.getJSONArray("types");
				String localType = locationType.getString(0);
				if (localType.equals("locality")) {
					adsMOGO_locality = addressInfo.getString("long_name");
				} else if (localType.equals("administrative_area_level_1")) {
					adsMOGO_administrative_area_level_1 = addressInfo
							.getString("long_name");
				}
			}
		} catch (JSONException ex) {

			L.e("AdsMOGO SDK", "Caught JSONException in parseCityJsonString()",
					ex);
			return adsMOGO_city_name;
		}

		if (!TextUtils.isEmpty(adsMOGO_locality)
				&& !TextUtils.isEmpty(adsMOGO_administrative_area_level_1)) {
			adsMOGO_city_name = adsMOGO_administrative_area_level_1 + ","
					+ adsMOGO_locality;
		}
		return adsMOGO_city_name;
	}

	/**
	 * Takes short_name from each component whose second type is "political", keeps the last one
	 * and lowercases it, e.g. "CN" becomes "cn". Components with fewer than two types are skipped,
	 * and a JSON error or no match returns an empty string.
	 */
	private String parseCountryCodeJsonString(String addrStr) {
		String adsMOGO_country_code = "";
		String adsMOGO_country_ShortName = "";
		try {
			JSONObject locationObj = new JSONObject(addrStr);
			JSONArray results = locationObj.getJSONArray("results");

			JSONObject firstResult = results.getJSONObject(0);

			JSONArray address_components = firstResult
					.getJSONArray("address_components");

			for (int addressIndex = 0; addressIndex < address_components
					.length(); addressIndex++) {
				JSONObject addressInfo = address_components
						.getJSONObject(addressIndex);
				JSONArray locationType = addressInfo.getJSONArray("types");
				if (locationType.length() > 1) {
					String localType = locationType.getString(1);
					if (localType.equals("political")) {
						adsMOGO_country_ShortName = addressInfo
								.getString("short_name");
					}
				}
			}

		} catch (JSONException ex) {

			L.e("AdsMOGO SDK", "Caught JSONException in parseCountryCodeJsonString()",
					ex);
			return adsMOGO_country_code;
		}
		if(!TextUtils.isEmpty(adsMOGO_country_ShortName)){
			adsMOGO_country_code = adsMOGO_country_ShortName.toLowerCase();
		}
		return adsMOGO_country_code;
	}

}
