/*
 * Serves as the base class for the SDK tests. Before each test it resets the SDK's static state
 * and builds a fresh activity. banner() attaches a listener that appends each callback as text to
 * events, which tests compare as whole strings. config and ration build the JSON that subclasses
 * serve through serve(tmp, ...).
 */
package com.adsmogo;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsmogoSendClickSingleton;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.listener.AdsMogoListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.HttpClientTestRunner;

/** An activity, a clean SDK state and a banner whose listener records its events. */
@RunWith(HttpClientTestRunner.class)
public abstract class AdsMogoTestBase {
	/**
	 * The ad body served for s2s keys. Tests expect its title in the banner and its link in the
	 * landing page.
	 */
	public static final String S2S_AD = "{\"title\":\"Hello\",\"text\":\"World\",\"link\":\"http://cfg.mediation.example.com/landing\"}";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Activity activity;
	/**
	 * The list is copy-on-write, so a test can read it while callbacks are still appending.
	 */
	protected final List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * extra is spliced in after the fixed fields and must start with a comma. Example:
	 * ",\"adf\":2" ends the object with ...,"adf":2}. With no rations the list is empty. tc FFFF00
	 * is the text colour the layout test expects.
	 */
	public static String config(String extra, String... rations) {
		return "{\"extra\":{\"cycle_time\":30,\"location_on\":0,\"bc\":\"202020\",\"tc\":\"FFFF00\",\"ts\":\"2014-01-01 10:00:00\""
				+ extra + "},\"rations\":[" + String.join(",", rations) + "]}";
	}

	/**
	 * nname repeats nid. Values are inserted unescaped, so they must hold no quotes. The key names
	 * the s2s path "cfg/s2s/<key>" that tests serve.
	 */
	public static String ration(String nid, int type, int weight, int priority, String key) {
		return "{\"nid\":\"" + nid + "\",\"type\":" + type + ",\"nname\":\"" + nid + "\",\"weight\":" + weight
				+ ",\"priority\":" + priority + ",\"key\":\"" + key + "\"}";
	}

	@Before
	public void setUpSdk() {
		// The country code "us" in every served path comes from this locale.
		Locale.setDefault(Locale.US);
		// Both of these are static and would otherwise carry state from one test into the next.
		AdsMogoConfigCenter.ramConfig.clear();
		AdsmogoSendClickSingleton.getAdsmogoSendClickSingleton().getAdapterMap().clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected AdsMogoLayout banner(String appId, boolean expressMode) {
		AdsMogoLayout layout = new AdsMogoLayout(activity, appId, expressMode);
		layout.setAdsMogoListener(new AdsMogoListener() {
			public void onRequestAd(String adName) { events.add("onRequestAd " + adName); }
			public void onReceiveAd(ViewGroup adView, String adName) { events.add("onReceiveAd " + adName); }
			public void onRealClickAd() { events.add("onRealClickAd"); }
			public void onFailedReceiveAd() { events.add("onFailedReceiveAd"); }
			public void onCloseMogoDialog() { events.add("onCloseMogoDialog"); }
			public boolean onCloseAd() { events.add("onCloseAd"); return false; }
			public void onClickAd(String adName) { events.add("onClickAd " + adName); }
			public Class<? extends AdsMogoAdapter> getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum e) { return null; }
		});
		return layout;
	}
}
