/*
 * Turns a CellLocation into a map of five CDMA values as strings, keyed baseStationId,
 * baseStationLatitude, baseStationLongitude, networkId and systemId.
 */
package com.adsmogo.controller.szlocation;

import android.annotation.TargetApi;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * CDMA参数解析类
 */
public class CdmaParser {
	
	@TargetApi(5)
	public static Map<String,String> requestCdma(CellLocation location) {
		Map<String,String> map=null;
		try {
			Class.forName("android.telephony.cdma.CdmaCellLocation");
			CdmaCellLocation cdLoc = (CdmaCellLocation) location;
			int bsid = cdLoc.getBaseStationId();
			int bslat = cdLoc.getBaseStationLatitude();
			int bslon = cdLoc.getBaseStationLongitude();
			int nid = cdLoc.getNetworkId();
			int sid = cdLoc.getSystemId();
			// The map is created only after every getter has returned. The result is therefore
			// either null, when the class lookup, the cast or a getter throws, or a map holding
			// all five keys.
			map = new HashMap<String,String>();
			map.put("baseStationId", String.valueOf(bsid));
			map.put("baseStationLatitude", String.valueOf(bslat));
			map.put("baseStationLongitude", String.valueOf(bslon));
			map.put("networkId", String.valueOf(nid));
			map.put("systemId", String.valueOf(sid));
		} catch (Exception e) {
		}
		return map;
	}
}
