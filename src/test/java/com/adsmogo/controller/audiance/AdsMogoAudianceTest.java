/*
 * Checks the audience report a round sends when location_on is 1. The last known GPS fix is turned
 * into a place through the served geocode path, and the place and coordinates go into the report.
 * The expected place comes from the second served line, the one nearest the 39.9,116.4 fix.
 */
package com.adsmogo.controller.audiance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.requested;
import static testsupport.TestSupport.runUntil;
import static testsupport.TestSupport.serve;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.adsmogo.AdsMogoTestBase;
import com.adsmogo.adview.AdsMogoLayout;

import org.junit.Test;

public class AdsMogoAudianceTest extends AdsMogoTestBase {

	@Test
	public void audianceCarriesPlaceFromGeocoder() throws Exception {
		serve(tmp, "cfg/config/308/app/us/2", config(",\"location_on\":1"), "cfg/Audiance.ashx", "ok",
				"maps/maps/api/geocode/json", "31.23,121.47,CN,China,Shanghai,Huangpu\n39.98,116.31,CN,China,Beijing Shi,Haidian Qu\n40.71,-74.0,US,USA,NewYork,Manhattan");
		// Grants fine location and sets a last known GPS fix for the SDK to read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		AdsMogoLayout layout = banner("app", false);
		runUntil(() -> requested("/Audiance.ashx"));
		String url = find("/Audiance.ashx").url;
		assertTrue(url, url.startsWith("http://cfg.mediation.example.") && url.contains("/Audiance.ashx?aid=app&uid=&vr=1.3.5&pn=com.adsmogo.ane&uv=1.3.5&uc=1&nt="));
		// lc is form-encoded, with a space as + and a comma as %2C. ll is sent raw, and cn follows
		// the geocoded country.
		assertTrue(url, url.endsWith("&cn=cn&lc=Beijing+Shi%2CHaidian+Qu&ll=39.9,116.4"));
		// The geocoded country also replaces the config center's country code.
		assertEquals("cn", layout.getAdsMogoConfigCenter().getCountryCode());
	}
}
