/*
 * Checks the order in which RationManager hands out rations: ad-first, weighted choice, fallback
 * after failures, and click optimisation. manager builds a config center for app, type 2 and "us"
 * from JSON. next passes each flag to getNextRation and records the nid, with "-" for null.
 */
package com.adsmogo.controller;

import static com.adsmogo.AdsMogoTestBase.config;
import static com.adsmogo.AdsMogoTestBase.ration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RationManagerTest {

	private static RationManager manager(String json) {
		AdsMogoConfigCenter center = new AdsMogoConfigCenter("app", 2, "us", false);
		center.adsMogoConfigDataList.postConfigData(AdsMogoAnalysisJson.parseConfigurationString(json, "us"));
		return new RationManager(center);
	}

	private static String next(RationManager manager, boolean... successes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (boolean success : successes) {
			Ration ration = manager.getNextRation(success);
			sb.append(ration == null ? "-" : ration.nid).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void adFirstThenWeightThenPriorityAfterFailures() throws Exception {
		RationManager manager = manager(config(",\"adf\":2", ration("first", 2, 0, 3, "k"),
				ration("a", 1001, 100, 1, "k"), ration("b", 1002, 0, 2, "k")));
		// With adf set, first opens the round despite weight 0. After failures, a (weight 100) and
		// then b (priority 2) follow, and after that nothing is left.
		assertEquals("first a b -", next(manager, true, false, false, false));
	}

	@Test
	public void weightDecidesTheFirstRationOfARound() throws Exception {
		RationManager manager = manager(config(",\"improve_click\":0", ration("a", 1001, 3, 1, "k"), ration("b", 1002, 1, 2, "k")));
		int a = 0;
		// Weights 3 and 1 should pick a about 3/4 of 400 times, which is 300. The bounds allow 60
		// either way for randomness.
		for (int i = 0; i < 400; i++) {
			a += manager.getNextRation(true).nid.equals("a") ? 1 : 0;
		}
		assertTrue("a chosen " + a + " of 400", a > 240 && a < 360);
		// A weight-0 ration is reached only after the weighted one fails.
		assertEquals("a b -", next(manager(config("", ration("a", 1001, 1, 1, "k"), ration("b", 1002, 0, 2, "k"))), true, false, false));
	}

	@Test
	public void clickOptimisingMovesTheLastShownTypeBack() throws Exception {
		String rations = ration("a", 1001, 100, 1, "k") + "," + ration("b", 1002, 0, 2, "k");
		// With improve_click 1, the next successful call moves past the ration just shown and
		// gives b. With 0 it gives a again.
		assertEquals("a b", next(manager(config(",\"improve_click\":1", rations)), true, true));
		assertEquals("a a", next(manager(config(",\"improve_click\":0", rations)), true, true));
	}
}
