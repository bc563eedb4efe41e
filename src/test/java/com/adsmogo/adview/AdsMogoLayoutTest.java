/*
 * Drives whole banner rounds against served configs: a shown s2s ad, a round where every ration
 * fails, and a click that opens the landing page and then the close button. Each test waits with
 * runUntil for a request the round makes late. It then checks the recorded listener events and the
 * views.
 */
package com.adsmogo.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.requested;
import static testsupport.TestSupport.runUntil;
import static testsupport.TestSupport.serve;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adsmogo.AdsMogoTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsMogoLayoutTest extends AdsMogoTestBase {

	@Test
	public void roundShowsS2sAdAndCountsIt() throws Exception {
		serve(tmp, "cfg/config/308/app/us/2", config("", ration("n1", 1001, 100, 1, "k1")), "cfg/s2s/k1", S2S_AD, "imp/stat", "ok");
		AdsMogoLayout layout = banner("app", false);
		// The stat report is sent after the ad is shown, so waiting for it means the round has
		// finished.
		runUntil(() -> requested("/stat?"));
		assertEquals("[onRequestAd n1, onReceiveAd n1]", events.toString());
		TextView title = (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
		assertEquals("Hello", title.getText().toString());
		// The config's tc "FFFF00" becomes an opaque colour, hence the 0xFF alpha.
		assertEquals(0xFFFFFF00, title.getCurrentTextColor());
		// bk=0 marks a round that showed an ad, and nt lists the nid_type of each ration tried.
		assertTrue(requested("/stat?aid=app&cn=us&at=2&nt=n1_1001&bk=0"));
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void roundWhereEveryRationFailsCountsBlank() throws Exception {
		// Key "missing" is not served, so n1 fails. n2 and n3 have weight 0, are tried after it,
		// and fail too.
		serve(tmp, "cfg/config/308/app/us/2", config("", ration("n1", 1001, 100, 1, "missing"),
				ration("n2", 91, 0, 2, "k2"), ration("n3", 7, 0, 3, "k3")), "imp/stat", "ok");
		banner("app", false);
		runUntil(() -> requested("/stat?"));
		assertTrue(events.toString(), events.contains("onFailedReceiveAd"));
		// All three tried rations appear in nt in order, with bk=1.
		assertTrue(requested("nt=n1_1001,n2_91,n3_7&bk=1"));
	}

	@Test
	public void clickOpensDialogAndCloseButtonClosesBanner() throws Exception {
		serve(tmp, "cfg/config/308/app/us/2", config(",\"closead_on\":1", ration("n1", 1001, 100, 1, "k1")),
				"cfg/s2s/k1", S2S_AD, "imp/stat", "ok", "imp/click", "ok");
		AdsMogoLayout layout = banner("app", false);
		// With closead_on, the layout adds a second child, the close button, once the ad is shown.
		runUntil(() -> layout.getChildCount() == 2);
		layout.getChildAt(0).performClick();
		runUntil(() -> requested("/click?aid=app&cn=us&nid=n1&type=1001&pid=1&ex=0&tag=0&cc=?&uuid="));
		ViewGroup page = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://cfg.mediation.example.com/landing", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
		((ViewGroup) page.getChildAt(0)).getChildAt(0).performClick();
		// Runs the work posted by closing the dialog, so onCloseMogoDialog is recorded before the
		// close button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		layout.getChildAt(1).performClick();
		assertEquals("[onRequestAd n1, onReceiveAd n1, onRealClickAd, onClickAd n1, onCloseMogoDialog, onCloseAd]", events.toString());
		assertEquals(View.GONE, layout.getVisibility());
	}
}
