/*
 * Reads the cell id and location area code of a cell location into the map entries "cid" and
 * "lac". The caller must pass a GsmCellLocation, because any other type throws ClassCastException
 * at the cast.
 */
package com.adsmogo.controller.szlocation;

import android.telephony.CellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * GSM参数解析类
 */
public class GsmParser {

	public static Map<String,String> requestGsm(CellLocation location) {
		GsmCellLocation gsmLoc = (GsmCellLocation) location;
		Map<String,String> map = new HashMap<String,String>();
		map.put("cid", String.valueOf(gsmLoc.getCid()));
		map.put("lac", String.valueOf(gsmLoc.getLac()));
		return map;
	}
}
