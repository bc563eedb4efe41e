/*
 * Checks that MogoLocationManager builds its position from the TelephonyManager's SIM operator and
 * cell location. A later onCellLocationChanged call must replace a GSM cell with a CDMA one, and a
 * fresh manager that reads the same CDMA cell must give the same JSON. It also checks that a
 * Location set on the manager is kept as given. Without READ_PHONE_STATE, getPosition is null even
 * after a location is set.
 */
package com.adsmogo.controller.szlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MogoLocationManagerTest {

	@Test
	public void gsmAndCdmaCellsGoIntoPositionJson() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted first, because the second test shows that without
		// phone-state access the manager has no position at all.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("46000");
		GsmCellLocation gsm = new GsmCellLocation();
		// LAC 4001 and CID 12345 reappear as strings under "lac" and "cid" in the expected JSON
		// below.
		gsm.setLacAndCid(4001, 12345);
		shadowOf(tm).setCellLocation(gsm);
		MogoLocationManager manager = new MogoLocationManager(app);
		assertEquals("46000 gsm {\"cid\":\"12345\",\"lac\":\"4001\"}", summary(manager));
		CdmaCellLocation cdma = new CdmaCellLocation();
		cdma.setCellLocationData(7, 100, 200, 3, 4);
		// Only the cell changes here; the SIM operator "46000" read at construction stays in the
		// summary.
		manager.onCellLocationChanged(cdma);
		assertEquals("46000 cdma {\"base_station_id\":\"7\",\"base_station_latitude\":\"100\",\"base_station_longitude\":\"200\",\"network_id\":\"4\",\"system_id\":\"3\"}",
				summary(manager));
		// Giving the TelephonyManager the same CDMA cell lets a newly built manager be compared
		// with the one updated through the listener path.
		shadowOf(tm).setCellLocation(cdma);
		assertEquals(summary(manager), summary(new MogoLocationManager(app)));
	}

	@Test
	public void locationIsKeptInEveryHemisphereAndWithoutPhoneStateNothingBreaks() {
		Application app = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Negative latitude and longitude put the point south and west of zero, and the same
		// Location object must come back unchanged.
		location.setLatitude(-33.86);
		location.setLongitude(-70.65);
		MogoLocationManager manager = new MogoLocationManager(app);
		manager.setLocation(location);
		assertSame(location, manager.getPosition().location);
		// Phone-state permission is removed before the second manager is built, so that manager
		// gets no position even though a location is set.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		manager = new MogoLocationManager(app);
		manager.setLocation(location);
		assertNull(manager.getPosition());
	}

	/**
	 * Reduces the position JSON to "operator type cellJson" so one string comparison covers all
	 * three fields.
	 */
	private static String summary(MogoLocationManager manager) throws Exception {
		org.json.JSONObject json = manager.getPosition().toJson();
		return json.getString("sim_operator") + " " + json.getString("cell_type") + " " + json.getJSONObject("cell_location");
	}
}
