/*
 * Keeps posted configs in arrival order behind one lock, so the newest is always the last element.
 * getFreshConfigData reads that last element and can pin it as current. getCurConfigData returns
 * the pinned one, or else falls back to the newest without pinning it.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import java.util.ArrayList;

/**
 * The configs that the sources post, newest last, safe across threads. The current one is the
 * newest that was handed out, or the newest while none was.
 */
public class AdsMogoConfigDataList {
	private final ArrayList<AdsMogoConfigData> dataList = new ArrayList<AdsMogoConfigData>();
	private AdsMogoConfigData curConfigData;

	public synchronized void postConfigData(AdsMogoConfigData configData) {
		dataList.add(configData);
	}

	/**
	 * Replaces what is held with the fresh config.
	 */
	public synchronized void refreshData(AdsMogoConfigData configData) {
		// curConfigData is left as it is, so a pinned config stays current until the next
		// getFreshConfigData(true).
		dataList.clear();
		dataList.add(configData);
	}

	public synchronized int size() {
		return dataList.size();
	}

	/**
	 * The newest config; with use true it becomes the current one.
	 */
	public synchronized AdsMogoConfigData getFreshConfigData(boolean use) {
		AdsMogoConfigData fresh = dataList.isEmpty() ? null : dataList.get(dataList.size() - 1);
		if (use) {
			curConfigData = fresh;
		}
		return fresh;
	}

	public synchronized AdsMogoConfigData getCurConfigData() {
		// Calling the synchronized getFreshConfigData from here is allowed because Java monitors
		// are reentrant for the thread that already holds them.
		return curConfigData != null ? curConfigData : getFreshConfigData(false);
	}
}
