/*
 * Drives AdsMogoInterstitial through a stub config server and records every listener callback in
 * events. The first test checks that a failed load is retried after the number of seconds returned
 * by onInterstitialFailed. The second test checks that showing the ad reports an impression, that
 * a click sends stat and click requests, and that closing follows the listener's boolean.
 */
package com.adsmogo.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.requested;
import static testsupport.TestSupport.runUntil;
import static testsupport.TestSupport.serve;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.adsmogo.AdsMogoTestBase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsMogoInterstitialTest extends AdsMogoTestBase {
	private static final String CONFIG = config("", ration("i", 1001, 100, 1, "k1"));
	/**
	 * Returned by onInterstitialCloseAd; while true, a click on close leaves the dialog showing.
	 */
	private boolean keepOnClose = true;

	private AdsMogoInterstitial interstitial() {
		AdsMogoInterstitial ad = new AdsMogoInterstitial(activity, "app", false);
		ad.setAdsMogoInterstitialListener(new AdsMogoInterstitialListener() {
			// The 60 returned here is the listener's answer after a successful load. The failure
			// answer below drives the retry timing checked in the first test.
			public int onInterstitialSucceed(String n) { events.add("succeed " + n); return 60; }
			public void onInterstitialStartReady(String n) { events.add("startReady " + n); }
			public void onInterstitialReadyed(String n) { events.add("readyed " + n); }
			// The view returned here is placed in the ad's layout as child 1, as the second test
			// reads back.
			public View onInterstitialGetView() { TextView v = new TextView(activity); v.setText("overlay"); return v; }
			// Returning 5 asks for a retry after five seconds, which is why four idle seconds show
			// no new attempt and the fifth does.
			public int onInterstitialFailed() { events.add("failed"); return 5; }
			public boolean onInterstitialCloseAd() { events.add("close"); return keepOnClose; }
			public void onInterstitialClickAd(String n) { events.add("click " + n); }
			public void onInterstitialRealClickAd(String n) { events.add("realClick " + n); }
		});
		return ad;
	}

	@Test
	public void failedLoadingIsTriedAgainAfterTheListenersSeconds() throws Exception {
		// No ad is served for key k1 yet, so the first load fails and reports bk=1 in its stat
		// request.
		serve(tmp, "cfg/config/308/app/us/6", CONFIG, "imp/stat", "ok");
		AdsMogoInterstitial ad = interstitial();
		runUntil(() -> events.contains("failed") && requested("nt=i_1001&bk=1"));
		// The ad content is served only after the failure, so the retry is the attempt that
		// succeeds.
		serve(tmp, "cfg/s2s/k1", S2S_AD);
		// Four seconds is one short of the five-second delay, so the event list must still end at
		// "failed".
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertEquals("[startReady i, failed]", events.toString());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		runUntil(() -> ad.getInterstitialAdStart());
		assertEquals("[startReady i, failed, startReady i, readyed i]", events.toString());
	}

	@Test
	public void shownAdCountsAndHandlesClickAndClose() throws Exception {
		serve(tmp, "cfg/config/308/app/us/6", CONFIG, "cfg/s2s/k1", S2S_AD, "imp/stat", "ok", "imp/click", "ok");
		AdsMogoInterstitial ad = interstitial();
		runUntil(() -> ad.getInterstitialAdStart());
		ad.showInterstitialAD();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(ad.getInterstitialAdStart());
		// Child 1 is the listener's overlay, child 0 is the ad itself and child 2 is the close
		// control.
		assertEquals("overlay", ((TextView) ad.getChildAt(1)).getText().toString());
		ad.getChildAt(0).performClick();
		// A click yields an impression stat with bk=0 and a click report carrying the ration's
		// type 1001.
		runUntil(() -> requested("/stat?aid=app&cn=us&at=6&nt=i_1001&bk=0") && requested("/click?aid=app&cn=us&nid=i&type=1001&pid=1"));
		// The click opens a further dialog, so the latest dialog is no longer the interstitial's
		// own.
		assertTrue(ShadowDialog.getLatestDialog() != dialog);
		View close = ad.getChildAt(2);
		close.performClick();
		assertTrue(dialog.isShowing());
		keepOnClose = false;
		// With keepOnClose now false, the second close dismisses the dialog, and both close clicks
		// are logged.
		close.performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[startReady i, readyed i, succeed i, realClick i, click i, close, close]", events.toString());
	}
}
