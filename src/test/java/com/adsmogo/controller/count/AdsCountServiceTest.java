/*
 * Checks that count reports which can't be sent are kept in the DataBackup store as XML. It also
 * checks that SendOfflineData posts that XML and empties the store. dataList reads the store
 * through open, getDataList and close, in that order.
 */
package com.adsmogo.controller.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.runUntil;
import static testsupport.TestSupport.serve;

import com.adsmogo.AdsMogoTestBase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtilTool;

import java.net.URLEncoder;

import org.junit.Test;

import stubserver.StubServer;

public class AdsCountServiceTest extends AdsMogoTestBase {
	private static final String LONG_NID = "0123456789abcdef0123456789abcdef";

	private String dataList() {
		DataBackup backup = new DataBackup();
		backup.open(activity);
		String xml = backup.getDataList();
		backup.close();
		return xml;
	}

	@Test
	public void failedReportsAreBackedUpThenSentAndCleared() throws Exception {
		// Nothing is served, so every report fails and is backed up.
		serve(tmp);
		// a config in memory: the fast chain asks no server, so nothing else sends the backup
		AdsMogoConfigCenter.ramConfig.put("app2us", AdsMogoAnalysisJson.parseConfigurationString(config(""), "us"));
		AdsMogoLayout layout = banner("app", true);
		// With an empty config the round fails at once, which shows the layout has started.
		runUntil(() -> events.contains("onFailedReceiveAd"));
		AdsCountService service = new AdsCountService();
		AdsCount count = new AdsCount("app", "us", 2, "u1");
		count.addNidAndType(LONG_NID, 1002);
		count.addNidAndType("n1", 1001);
		service.countRIB(count, activity);
		// The stat request carries a mogostat header whose value is fixed for this count.
		assertEquals("5538641898281ec522bdf8f721382d11", find("/stat?").headers.getFirst("mogostat"));
		// bk 1 marks the second report as a blank round.
		count.setBk(1);
		service.countRIB(count, activity);
		Ration ration = new Ration();
		ration.nid = "n1";
		ration.type = 1001;
		service.countClick(layout, ration);
		String xml = dataList();
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" standalone=\"yes\"?><DocumentElement><HitTable><ID>"));
		// The 32-character nid is stored split into 8-4-4-4-12 groups. Both nids get two requests,
		// but the impression, the click and the blank go to n1 only.
		assertTrue(xml, xml.contains("<Nid>01234567-89ab-cdef-0123-456789abcdef</Nid><Aid>app</Aid><Country>us</Country><Type>1002</Type>"
				+ "<Requests>2</Requests><Impressions>0</Impressions><Clicks>0</Clicks><Blanks>0</Blanks><DateTime>"));
		assertTrue(xml, xml.contains("<Nid>n1</Nid><Aid>app</Aid><Country>us</Country><Type>1001</Type>"
				+ "<Requests>2</Requests><Impressions>1</Impressions><Clicks>1</Clicks><Blanks>1</Blanks><DateTime>"));
		// Time is kept to the hour, with minutes and seconds at zero.
		assertTrue(xml, xml.matches(".*<DateTime>\\d{4}-\\d\\d-\\d\\dT\\d\\d:00:00</DateTime>.*"));

		// Now the record endpoint answers, so the backup can be sent.
		serve(tmp, "cfg/recorddata", "ok");
		new SendOfflineData(layout).run();
		StubServer.Request post = find("/recorddata");
		assertEquals("POST", post.method);
		// The nid field carries a convertToHex checksum of the app id, the XML and a fixed key
		// string. After the post, the store is empty.
		assertEquals("appid=app&data=" + URLEncoder.encode(xml, "UTF-8") + "&nid="
				+ AdsMogoUtilTool.convertToHex("app" + xml + "YOUR_SECRET_KEY"), post.body);
		assertEquals("", dataList());
	}
}
