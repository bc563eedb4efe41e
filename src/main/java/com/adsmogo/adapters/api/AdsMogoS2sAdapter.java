/*
 * handle runs requestAd on the config's scheduler, off the main thread. requestAd picks a random
 * domain and builds a GET URL from the ration key, app id, country code and device id, then parses
 * the body as a JSON object. A failure is reported straight away. On success a runnable posted to
 * the main handler builds a vertical view of up to two text lines in the config's colours, and a
 * tap on it passes the ad's link to the listener.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Server-to-server ads: asks the ad platform's server for an ad for the ration's key and builds a
 * text ad in the config's colours, whose tap opens its link.
 */
public class AdsMogoS2sAdapter extends AdsMogoAdapter {
	/**
	 * Written on the scheduler thread only after a body parses. optString with a null fallback
	 * leaves it null when the answer has no "video" key.
	 */
	private String videoUrl;

	public AdsMogoS2sAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/** The video of the answer, for a video ration; null when it has none. */
	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public void handle() {
		// A delay of 0 runs the request as soon as the scheduler can, off the main thread.
		adsMogoConfigInterface.getScheduler().schedule(new Runnable() {
			@Override
			public void run() {
				final JSONObject ad = requestAd();
				if (ad == null) {
					sendResult(false, null);
					return;
				}
				adsMogoConfigInterface.getHandler().post(new Runnable() {
					@Override
					public void run() {
						// The activity is read again on the main thread because the weak reference
						// may have been cleared during the request; in that case failure is
						// reported with no view.
						Activity activity = adsMogoConfigInterface.getActivityReference().get();
						sendResult(activity != null, activity == null ? null : buildAdView(activity, ad));
					}
				});
			}
		}, 0, TimeUnit.SECONDS);
	}

	private JSONObject requestAd() {
		Activity activity = adsMogoConfigInterface.getActivityReference().get();
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (activity == null || configCenter == null) {
			return null;
		}
		// The index is random over the domain list, so the list must not be empty: nextInt rejects
		// a bound of 0.
		String domain = AdsMogoRequestDomain.getThirdDomains().get(
				new Random().nextInt(AdsMogoRequestDomain.getThirdDomains().size()));
		String url = "http://cfg." + AdsMogoRequestDomain.getSecondDomain() + domain
				+ String.format(AdsMogoRequestDomain.urlS2s, ration.key, configCenter.getAppid(),
						configCenter.getCountryCode(), GetUserInfo.getDeviceID(activity));
		// The body is null when the request fails or the status isn't 200. The JSONObject
		// constructor then throws and the catch below reports failure, just as for a body that
		// isn't a JSON object.
		String content = new AdsMogoNetWorkHelper().getContentByGetType(url);
		try {
			JSONObject ad = new JSONObject(content);
			videoUrl = ad.optString("video", null);
			return ad;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "S2S ad of " + ration.name + " failed: " + content);
			return null;
		}
	}

	private ViewGroup buildAdView(Activity activity, JSONObject ad) {
		Extra extra = adsMogoConfigInterface.getAdsMogoConfigCenter().adsMogoConfigDataList
				.getCurConfigData().getExtra();
		final String link = ad.optString("link");
		LinearLayout adView = new LinearLayout(activity);
		adView.setOrientation(LinearLayout.VERTICAL);
		// The config's colours are stored without '#', so "ffffff" becomes "#ffffff"; a value
		// parseColor can't read throws.
		adView.setBackgroundColor(Color.parseColor("#" + extra.bgColor));
		String[] lines = { ad.optString("title"), ad.optString("text") };
		for (int i = 0; i < lines.length; i++) {
			// An empty title or text is skipped; when both are empty the view has no lines but is
			// still reported as a success.
			if (!TextUtils.isEmpty(lines[i])) {
				TextView textView = new TextView(activity);
				textView.setText(lines[i]);
				textView.setTextColor(Color.parseColor("#" + extra.textColor));
				// Index 0 is the title, so only it is bold.
				textView.setTypeface(null, i == 0 ? Typeface.BOLD : Typeface.NORMAL);
				adView.addView(textView);
			}
		}
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapterListener.onAdClick(AdsMogoS2sAdapter.this, link);
			}
		});
		return adView;
	}
}
