/*
 * Parses configs in both key spellings and checks every parsed field by rendering extra and the
 * rations into one line. Rations come out sorted by priority, with weights as floats. isS2s is
 * true for types 1001 and 1499 but false for type 5.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsMogoAnalysisJsonTest {

	/**
	 * Fields are joined with single spaces, so an empty string shows as a double space. Each
	 * ration follows " | ".
	 */
	private static String parse(String json) {
		AdsMogoConfigData data = AdsMogoAnalysisJson.parseConfigurationString(json, "us");
		Extra e = data.getExtra();
		StringBuilder sb = new StringBuilder(e.cycleTime + " " + e.locationOn + " " + e.transition + " " + e.improveClick + " "
				+ e.closeAdOn + " " + e.adFirst + " " + e.timestamp + " " + e.version + " " + e.SDKversion + " " + e.packageName
				+ " " + e.bgColor + " " + e.textColor + " " + data.getCountryCode());
		for (Ration r : data.getRationList()) {
			sb.append(" | ").append(r.nid + " " + r.type + " " + r.name + " " + r.weight + " " + r.priority + " " + r.testmodel + " " + r.key + " " + r.isS2s);
		}
		return sb.toString();
	}

	@Test
	public void shortKeys() {
		// b (priority 1) comes before a (priority 2) even though it is listed second. "t":1 sets
		// testmodel. Colours given as hex strings are kept as they are.
		assertEquals("15 0 3 0 1 5 ts 7 8 p.k 112233 445566 us | b 5 B 20.0 1 false kb false | a 1001 A 10.0 2 true ka true",
				parse("{\"app\":{\"c\":15,\"l\":0,\"t\":3,\"clk\":0,\"clo\":1,\"adf\":5,\"ts\":\"ts\",\"ver\":\"7\",\"sdk\":\"8\",\"pk\":\"p.k\","
						+ "\"bc\":\"112233\",\"tc\":\"445566\"},\"rts\":[{\"id\":\"a\",\"ty\":1001,\"n\":\"A\",\"w\":10,\"p\":2,\"t\":1,\"k\":\"ka\"},"
						+ "{\"id\":\"b\",\"ty\":5,\"n\":\"B\",\"w\":20,\"p\":1,\"k\":\"kb\"}]}"));
	}

	@Test
	public void longKeys() {
		// Colours given as red/green/blue JSON strings are turned into hex: 1,2,255 becomes 0102FF
		// and 10,11,12 becomes 0A0B0C.
		assertEquals("16 0 2 0 1 0 time 9 4 pkg 0102FF 0A0B0C us | n 1499 N 3.0 4 true k true",
				parse("{\"extra\":{\"cycle_time\":16,\"location_on\":0,\"transition\":2,\"improve_click\":0,\"closead_on\":1,"
						+ "\"timestamp\":\"time\",\"version\":\"9\",\"sdkver\":\"4\",\"package\":\"pkg\","
						+ "\"background_color_rgb\":\"{\\\"red\\\":1,\\\"green\\\":2,\\\"blue\\\":255}\","
						+ "\"text_color_rgb\":\"{\\\"red\\\":10,\\\"green\\\":11,\\\"blue\\\":12}\"},"
						+ "\"rations\":[{\"nid\":\"n\",\"type\":1499,\"nname\":\"N\",\"weight\":3,\"priority\":4,\"testmodel\":1,\"key\":\"k\"}]}"));
	}

	@Test
	public void defaultsAndFailures() {
		// Missing extra fields take these defaults: cycle 30, location on, transition 6, improve
		// click on, version -1, black background and white text.
		assertEquals("30 1 6 1 0 0  -1 0  000000 FFFFFF us", parse("{\"extra\":{},\"rations\":[]}"));
		// A config with no rations, text that isn't JSON, or an empty country code each give null.
		assertNull(AdsMogoAnalysisJson.parseConfigurationString("{\"extra\":{}}", "us"));
		assertNull(AdsMogoAnalysisJson.parseConfigurationString("not json", "us"));
		assertNull(AdsMogoAnalysisJson.parseConfigurationString("{\"extra\":{},\"rations\":[]}", ""));
	}
}
