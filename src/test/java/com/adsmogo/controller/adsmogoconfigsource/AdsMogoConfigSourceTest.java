/*
 * Follows the config chain a layout starts. It tries the ramConfig memory cache, keyed by app id,
 * ad type and country ("app2us"), then the file store, then the service, with an offline fallback.
 * expressMode true uses a cached config first; false asks the service and replaces what is stored.
 * load waits until the layout's list holds any config.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.requested;
import static testsupport.TestSupport.runUntil;
import static testsupport.TestSupport.serve;

import com.adsmogo.AdsMogoTestBase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.FileReadWrite;

import org.junit.Test;

/** The config chain as AdsMogoLayout starts it, fast and normal. */
public class AdsMogoConfigSourceTest extends AdsMogoTestBase {
	private static final String SERVICE = config("", ration("svc", 1001, 100, 1, "k"));

	private static String nid(AdsMogoConfigData data) {
		return data.getRationList().get(0).nid;
	}

	private AdsMogoConfigDataList load(AdsMogoLayout layout) throws Exception {
		AdsMogoConfigDataList list = layout.getAdsMogoConfigCenter().adsMogoConfigDataList;
		runUntil(() -> list.size() > 0);
		return list;
	}

	@Test
	public void normalServiceAnswerIsPostedAndKept() throws Exception {
		serve(tmp, "cfg/config/308/app/us/2", SERVICE);
		// The service answer reaches the list, the memory cache and the file store alike.
		assertEquals("svc", nid(load(banner("app", false)).getFreshConfigData(false)));
		assertEquals("svc", nid(AdsMogoConfigCenter.ramConfig.get("app2us")));
		assertEquals("svc", nid(FileReadWrite.readConfigRomSource(activity, "app", "2", "us")));
		// With nothing stored, the request ends in 0 and goes over https.
		assertEquals(true, find("/config/308/app/us/2/0").url.startsWith("https://cfg."));
	}

	@Test
	public void fastRamHitAsksNothingElse() throws Exception {
		serve(tmp, "cfg/config/308/app/us/2", SERVICE);
		AdsMogoConfigCenter.ramConfig.put("app2us", AdsMogoAnalysisJson.parseConfigurationString(config("", ration("ram", 1001, 1, 1, "k")), "us"));
		assertEquals("ram", nid(load(banner("app", true)).getFreshConfigData(false)));
		// A memory hit makes no config request at all.
		assertFalse(requested("/config/"));
	}

	@Test
	public void fastRomHitKeepsItWhenServiceSaysEmpty() throws Exception {
		serve(tmp, "cfg/config/308/app/us/2", SERVICE);
		FileReadWrite.writeConfigRomSource(activity, "app", "2", "us", config("", ration("rom", 1001, 1, 1, "k")));
		AdsMogoConfigDataList list = load(banner("app", true));
		// With a config already stored, the request ends in a number instead of 0.
		runUntil(() -> requested("/config/308/app/us/2/31572000"));
		// The fixed wait gives the answer time to arrive, since nothing signals that it was left
		// unused. The list keeps a single entry and the memory cache keeps the stored config.
		Thread.sleep(300);
		assertEquals(1, list.size());
		assertEquals("rom", nid(AdsMogoConfigCenter.ramConfig.get("app2us")));
	}

	@Test
	public void normalRomHitIsReplacedByServiceAnswer() throws Exception {
		serve(tmp, "cfg/config/308/app/us/2", SERVICE);
		// An older timestamp gives a different trailing number. The service answer then replaces
		// the stored config without adding a second list entry.
		FileReadWrite.writeConfigRomSource(activity, "app", "2", "us",
				config("", ration("rom", 1001, 1, 1, "k")).replace("2014-01-01", "2013-06-01"));
		AdsMogoConfigDataList list = load(banner("app", false));
		runUntil(() -> "svc".equals(nid(list.getFreshConfigData(false))));
		assertEquals(1, list.size());
		assertEquals(true, requested("/config/308/app/us/2/13082400"));
	}

	@Test
	public void offlineAssetWhenServiceFails() throws Exception {
		// Nothing is served, so the service fails. App id "offline" still yields ration offline_en
		// with cycle time 20, cached in memory and written to the file store.
		serve(tmp);
		assertEquals("offline_en", nid(load(banner("offline", false)).getFreshConfigData(false)));
		assertEquals(20, AdsMogoConfigCenter.ramConfig.get("offline2us").getExtra().cycleTime);
		assertEquals("offline_en", nid(FileReadWrite.readConfigRomSource(activity, "offline", "2", "us")));
	}
}
