/*
 * Holds one parsed config as a plain bean: the Extra app settings, the list of rations, and the
 * country code the request used. AdsMogoConfigDataList keeps these, and FileReadWrite builds one
 * from stored JSON.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;

import java.util.ArrayList;

/**
 * One parsed config: its extra, its rations and the country code it was asked for.
 */
public class AdsMogoConfigData {
	private Extra extra;
	private ArrayList<Ration> rationList;
	private String countryCode;

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public ArrayList<Ration> getRationList() {
		return rationList;
	}

	public void setRationList(ArrayList<Ration> rationList) {
		this.rationList = rationList;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
