/*
 * Collects one rotation round for the impression report. The app id, country code, ad type and
 * uuid are fixed at creation, bk is the blank flag, and each tried ration is kept as a "nid|type"
 * key in try order.
 */
package com.adsmogo.controller.count;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One rotation round for the impression report: the rations tried, in order, so that the last is
 * the shown ad, or the blank when bk is 1.
 */
public class AdsCount {
	private final String aid;
	private final String cn;
	private final int adtype;
	private final String uuid;
	private int bk;
	private final LinkedHashMap<String, String> nidAndType = new LinkedHashMap<String, String>();

	public AdsCount(String aid, String cn, int adtype, String uuid) {
		this.aid = aid;
		this.cn = cn;
		this.adtype = adtype;
		this.uuid = uuid;
	}

	public void addNidAndType(String nid, int type) {
		String nidType = nid + "|" + type;
		// Removing before putting moves a repeated ration to the end, because a LinkedHashMap
		// keeps the first insertion position on a plain re-put. For example, "a|1", "b|2", "a|1"
		// leaves b|2 then a|1.
		nidAndType.remove(nidType);
		nidAndType.put(nidType, nidType);
	}

	public String getAid() {
		return aid;
	}

	public String getCn() {
		return cn;
	}

	public int getAdtype() {
		return adtype;
	}

	public String getUuid() {
		return uuid;
	}

	public int getBk() {
		return bk;
	}

	public void setBk(int bk) {
		this.bk = bk;
	}

	public HashMap<String, String> getNidAndType() {
		return nidAndType;
	}
}
