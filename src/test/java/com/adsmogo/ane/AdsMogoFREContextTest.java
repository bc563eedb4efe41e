/*
 * Runs the extension as its host would. setUpHost serves a config per ad type, creates the
 * extension, and binds a context to the test activity. call invokes a named function with
 * FREObject arguments. Ad events the context dispatches are kept in context.events as code/level
 * pairs, which dispatched searches, so tests can wait on them with runUntil. As the event levels
 * show, the paths ending in 2, 6 and 8 give the banner, interstitial and video rations b, i and v.
 */
package com.adsmogo.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.runUntil;
import static testsupport.TestSupport.serve;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.adsmogo.AdsMogoTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The extension's four functions, called by name as the AIR host calls them. */
public class AdsMogoFREContextTest extends AdsMogoTestBase {
	/**
	 * Ad type names, passed as the first argument of each function.
	 */
	private static final String BANNER = "com.adsmogo.banner";
	private static final String INTERSTITIAL = "com.adsmogo.Interstitial";
	private static final String VIDEO = "com.adsmogo.video";
	private FREContext context;

	@Before
	public void setUpHost() throws Exception {
		// The video ad adds a video URL, which the player is expected to load.
		String video = "{\"title\":\"V\",\"link\":\"http://cfg.mediation.example.com/v\",\"video\":\"http://cfg.mediation.example.com/v.mp4\"}";
		serve(tmp, "cfg/config/308/app/us/2", config("", ration("b", 1001, 100, 1, "k1")), "cfg/config/308/app/us/6",
				config("", ration("i", 1001, 100, 1, "k1")), "cfg/config/308/app/us/8", config("", ration("v", 1001, 100, 1, "k2")),
				"cfg/s2s/k1", S2S_AD, "cfg/s2s/k2", video, "imp/stat", "ok");
		FREExtension extension = new AdsMogoFREExtension();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
	}

	/**
	 * Strings and booleans are wrapped as such, and every other argument is cast to Integer. The
	 * function name gets the "com.adsmogo." prefix, and the result is read as a boolean.
	 */
	private boolean call(String function, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof String ? FREObject.newObject((String) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((Integer) args[i]);
		}
		return context.getFunctions().get("com.adsmogo." + function).call(context, objects).getAsBool();
	}

	private boolean dispatched(String code, String level) {
		// toArray takes a snapshot, so the loop doesn't see events added meanwhile. Each event is
		// a [code, level] pair.
		for (String[] event : context.events.toArray(new String[0][])) {
			if (event[0].equals(code) && event[1].equals(level)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void initChecksItsArguments() throws Exception {
		// Init fails with no arguments, with a non-string app id, or with a non-boolean third
		// argument. Width and height are optional.
		assertFalse(call("initAdsMogo"));
		assertFalse(call("initAdsMogo", BANNER, 7, false));
		assertFalse(call("initAdsMogo", INTERSTITIAL, "app", "yes"));
		assertTrue(call("initAdsMogo", BANNER, "app", false));
		assertTrue(call("initAdsMogo", BANNER, "app", false, 320, 50));
		assertTrue(call("initAdsMogo", INTERSTITIAL, "app", true));
		assertTrue(call("initAdsMogo", VIDEO, "app", false));
		// After init, the resource id fields hold non-zero ids.
		assertTrue(AdsMogoFRERes.adsmogo_fullad_close != 0 && AdsMogoFRERes.webview_bar_share != 0);
	}

	@Test
	public void listenersNeedInit() throws Exception {
		for (String type : new String[] { BANNER, INTERSTITIAL, VIDEO }) {
			// Setting a listener fails until that type has been initialised, and it always fails
			// for an unknown type.
			assertFalse(type, call("setAdsMogoListener", type));
			call("initAdsMogo", type, "app", false);
			assertTrue(type, call("setAdsMogoListener", type));
		}
		assertFalse(call("setAdsMogoListener", "other"));
	}

	@Test
	public void showBeforeReadyToasts() throws Exception {
		// With no init at all, an interstitial show fails and toasts its not-ready text. A video
		// shown after init but before its ad loads gives its own toast. A banner show without init
		// fails, and no toast text is checked.
		assertFalse(call("showAdsMogoView", INTERSTITIAL));
		assertEquals("全屏广告尚未准备完毕！", ShadowToast.getTextOfLatestToast());
		call("initAdsMogo", VIDEO, "app", false);
		assertFalse(call("showAdsMogoView", VIDEO));
		assertEquals("视频广告尚未准备完毕！", ShadowToast.getTextOfLatestToast());
		assertFalse(call("showAdsMogoView", BANNER, 0, 0));
	}

	@Test
	public void bannerShowsWithGravityAndMarginThenHides() throws Exception {
		call("initAdsMogo", BANNER, "app", false);
		call("setAdsMogoListener", BANNER);
		// Waits until the banner round has received ad b.
		runUntil(() -> dispatched("onReceiveAd", "b"));
		assertTrue(dispatched("onRequestAd", "b"));
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The arguments are margin, then position. Position 0 centres the banner at the top, with
		// the margin above it.
		assertTrue(call("showAdsMogoView", BANNER, 5, 0));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
		assertEquals(5, params.topMargin);
		// Position 1 moves the banner to the bottom and resets the top margin. The content still
		// has one child, so the same view is laid out again rather than added twice.
		assertTrue(call("showAdsMogoView", BANNER, 20, 1));
		params = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
		assertEquals("20 0 1", params.bottomMargin + " " + params.topMargin + " " + content.getChildCount());
		// Hiding leaves the view in place but GONE.
		assertTrue(call("hiddenAdsMogoView"));
		assertEquals(View.GONE, content.getChildAt(0).getVisibility());
	}

	@Test
	public void readyInterstitialAndVideoAreShown() throws Exception {
		call("initAdsMogo", INTERSTITIAL, "app", false);
		call("setAdsMogoListener", INTERSTITIAL);
		call("initAdsMogo", VIDEO, "app", false);
		call("setAdsMogoListener", VIDEO);
		// Both loads must finish before anything is shown. Their start events are expected too.
		runUntil(() -> dispatched("onInterstitialReadyed", "i") && dispatched("onVideoLoadingFinished", "v"));
		assertTrue(dispatched("onInterstitialStartReady", "i") && dispatched("onVideoStartLoading", "v"));
		assertTrue(call("showAdsMogoView", INTERSTITIAL));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dispatched("onInterstitialGetView", "") && dispatched("onInterstitialSucceed", "i"));
		// A shown interstitial is used up, so a second show fails.
		assertFalse(call("showAdsMogoView", INTERSTITIAL));
		assertTrue(call("showAdsMogoView", VIDEO));
		ViewGroup videoLayout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView player = shadowOf((VideoView) videoLayout.getChildAt(0));
		assertEquals("http://cfg.mediation.example.com/v.mp4", player.getVideoURIString());
		// The shadow player doesn't play, so the prepared and completion callbacks are fired by
		// hand. Completion ends the video and dismisses its dialog.
		player.getOnPreparedListener().onPrepared(null);
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(dispatched("OnVideoPlay", "v") && dispatched("OnVideoEnd", ""));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
