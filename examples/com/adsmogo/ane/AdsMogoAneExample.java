/*
 * Plays the host's side of the extension against a Robolectric Activity. It sets a fixed locale
 * and the example server, loads the extension class by name, makes a context and looks up its
 * functions. Each call converts its arguments to FREObjects and prints the result, any new toast
 * and the status events the context queued since the last print. The field printed is shared by
 * every print and wait, so no event prints twice. After calls with wrong arguments, it runs the
 * banner, interstitial and video flows, tapping views and firing the video player's callbacks
 * itself.
 */
package com.adsmogo.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;
import testsupport.HttpClientTestRunner;

/**
 * The host's part, as Adobe AIR plays it: loads the extension, makes its context, hands it the
 * Activity and calls the four functions by name, printing each result and every status event.
 * The app "demo" has its offline config in examples/assets and its server data in examples/server.
 */
@RunWith(HttpClientTestRunner.class)
public class AdsMogoAneExample {
	private FREContext context;
	private Map<String, FREFunction> functions;
	/**
	 * Index in context.events of the first event not yet printed; only printEvents advances it,
	 * and waitFor scans from it.
	 */
	private int printed = 0;

	@Test
	public void hostCallsTheFunctions() throws Exception {
		// AdsMogoLayout takes its country code from the default locale, so fixing it keeps the
		// output the same on every machine.
		Locale.setDefault(Locale.US);
		StubServer.serve(new File("examples/server"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Loaded by reflection and used only through FREExtension, the way the host sees it.
		FREExtension extension = (FREExtension) Class.forName("com.adsmogo.ane.AdsMogoFREExtension").newInstance();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		functions = context.getFunctions();
		System.out.println("functions: " + functions.keySet());

		// Each of these calls has too few or wrongly typed arguments; the output shows what result
		// and toast the code gives back.
		System.out.println("-- mistakes the code checks for");
		call("initAdsMogo");
		call("setAdsMogoListener", "com.adsmogo.banner");
		call("showAdsMogoView", "com.adsmogo.Interstitial");
		PrintStream err = System.err;
		// The old stream is kept in err and put back right after the next call, so only that
		// call's output is hidden.
		System.setErr(new PrintStream(new ByteArrayOutputStream())); // the stack trace the code prints
		// 42 is an Integer where the app id string belongs.
		call("initAdsMogo", "com.adsmogo.banner", 42, false);
		System.setErr(err);

		System.out.println("-- banner, 3 arguments");
		call("initAdsMogo", "com.adsmogo.banner", "demo", false);
		call("setAdsMogoListener", "com.adsmogo.banner");
		// The ad comes back asynchronously, so the next show must wait until onReceiveAd has been
		// queued.
		waitFor("onReceiveAd");
		// The same banner is shown with two different argument pairs; printBanner after each shows
		// the gravity and margins they produced.
		call("showAdsMogoView", "com.adsmogo.banner", 0, 0);
		printBanner(activity);
		call("showAdsMogoView", "com.adsmogo.banner", 20, 1);
		printBanner(activity);
		call("hiddenAdsMogoView");
		printBanner(activity);
		System.out.println("-- banner, 5 arguments (320 x 50)");
		// The five-argument form adds a width and height, here 320 and 50.
		call("initAdsMogo", "com.adsmogo.banner", "demo", true, 320, 50);
		call("setAdsMogoListener", "com.adsmogo.banner");
		waitFor("onReceiveAd");

		System.out.println("-- interstitial");
		call("initAdsMogo", "com.adsmogo.Interstitial", "demo", false);
		call("setAdsMogoListener", "com.adsmogo.Interstitial");
		// This show comes before the interstitial has loaded; the second show, after
		// onInterstitialReadyed, is followed by reading the latest dialog.
		call("showAdsMogoView", "com.adsmogo.Interstitial");
		waitFor("onInterstitialReadyed");
		call("showAdsMogoView", "com.adsmogo.Interstitial");
		// The most recent dialog is taken to be the one the interstitial just opened.
		Dialog fullScreen = ShadowDialog.getLatestDialog();
		ViewGroup interstitial = (ViewGroup) content(fullScreen);
		System.out.println("shown full screen: " + fullScreen.isShowing() + "; tap on the ad, then on close");
		interstitial.getChildAt(0).performClick();
		// Click handlers post their work, so the looper is idled before the events are printed.
		idle();
		printEvents();
		interstitial.getChildAt(interstitial.getChildCount() - 1).performClick();
		idle();
		printEvents();
		System.out.println("still shown: " + fullScreen.isShowing());

		System.out.println("-- video");
		call("initAdsMogo", "com.adsmogo.video", "demo", false);
		call("setAdsMogoListener", "com.adsmogo.video");
		call("showAdsMogoView", "com.adsmogo.video");
		waitFor("onVideoLoadingFinished");
		call("showAdsMogoView", "com.adsmogo.video");
		fullScreen = ShadowDialog.getLatestDialog();
		VideoView video = (VideoView) ((ViewGroup) content(fullScreen)).getChildAt(0);
		ShadowVideoView player = shadowOf(video);
		System.out.println("playing " + player.getVideoURIString() + " full screen: " + fullScreen.isShowing());
		// The player's prepared and completion callbacks are called by hand, with a null
		// MediaPlayer, to act out playing the video to its end.
		player.getOnPreparedListener().onPrepared(null);
		player.getOnCompletionListener().onCompletion(null);
		idle();
		printEvents();
		System.out.println("still shown: " + fullScreen.isShowing());
		extension.dispose();
	}

	/**
	 * The first child of android.R.id.content is the view the dialog was given through
	 * setContentView.
	 */
	private static View content(Dialog dialog) {
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Strings and Booleans map to their FREObject types and anything else is cast to Integer, so
	 * another argument type throws. The name gets the "com.adsmogo." prefix; a name with no
	 * function gives null and the call throws. The toast count is taken first so only toasts from
	 * this call are printed.
	 */
	private void call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof String ? FREObject.newObject((String) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((Integer) args[i]);
		}
		int toasts = ShadowToast.shownToastCount();
		FREObject result = functions.get("com.adsmogo." + name).call(context, objects);
		System.out.println(name + Arrays.toString(args) + " -> " + result);
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		printEvents();
	}

	private void printEvents() {
		while (printed < context.events.size()) {
			String[] event = context.events.get(printed++);
			System.out.println("  event " + event[0] + " \"" + event[1] + "\"");
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 20 seconds, idling the main looper and sleeping 20 ms per pass, and looks
	 * only at unprinted events. A match prints every pending event, including earlier ones, and
	 * returns. Otherwise it fails with an AssertionError naming the code.
	 */
	private void waitFor(String code) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			idle();
			// The unprinted part is copied to an array first, so the scan works on a fixed
			// snapshot while the list may still grow.
			for (String[] event : context.events.subList(printed, context.events.size()).toArray(new String[0][])) {
				if (event[0].equals(code)) {
					printEvents();
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + code);
	}

	/**
	 * Takes the last child of the activity's content as the banner, so its layout params must be
	 * FrameLayout ones. The child count shows whether showing again added the banner a second
	 * time.
	 */
	private static void printBanner(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View banner = content.getChildAt(content.getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		System.out.println("  banner: " + (banner.getVisibility() == View.VISIBLE ? "visible" : "gone")
				+ ", gravity " + (params.gravity == 0x31 ? "top" : params.gravity == 0x51 ? "bottom" : params.gravity)
				+ ", top margin " + params.topMargin + ", bottom margin " + params.bottomMargin
				+ ", on screen " + content.getChildCount() + " time(s)");
	}
}
