/*
 * The constructor makes a config center, with the country taken from the default locale or "cn"
 * when the locale has none, and then starts a config refresh. isReadyLoadAd sends the audience
 * report once and posts a round to the main thread. Each round makes a new AdsCount and takes
 * rations from RationManager, making an adapter for each by reflection, until one gives an ad or
 * none is left. A received ad replaces the views, may add a close button, is counted, and the next
 * round follows after the config's cycle time. Round state changes on the main handler; network
 * and counting work goes to the scheduler.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.ane.AdsMogoFRERes;
import com.adsmogo.controller.AdsmogoSendClickSingleton;
import com.adsmogo.controller.RationManager;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.controller.audiance.AdsMogoAudiance;
import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.controller.count.AdsCountService;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.PlatformInfo;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScheduledExecutorService;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The banner view. It loads its config through the config chain, then rotates the config's ad
 * networks with RationManager round after round, shows the ad, counts it and reports clicks.
 * Subclasses with another ad type change what a round does with its ad through the protected
 * methods.
 */
public class AdsMogoLayout extends FrameLayout implements AdsMogoConfigInterface,
		AdsMogoAdapter.AdsMogoAdapterListener {
	private static final String TAG = "AdsMOGO SDK";
	/**
	 * Banners pass this ad type to the config center; subclasses pass their own through the
	 * protected constructor.
	 */
	private static final int AD_TYPE_BANNER = 2;

	/**
	 * A weak reference, so the view doesn't keep the activity alive; every user must handle get()
	 * returning null.
	 */
	private final WeakReference<Activity> activityReference;
	private final AdsMogoConfigCenter configCenter;
	private final AdsMogoScheduledExecutorService scheduler = new AdsMogoScheduledExecutorService();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int adWidth;
	private final int adHeight;
	private AdsMogoListener adsMogoListener;
	private RationManager rationManager;
	private AdsCount adsCount;
	private AdsMogoAdapter curAdapter;
	private boolean audianceSent = false;
	/**
	 * Once true, no round starts and adapter results are ignored. Only the close button sets it,
	 * and nothing clears it.
	 */
	private boolean closed = false;

	/**
	 * A single instance, so removeCallbacks in nextRound and in the close button can cancel a
	 * pending round.
	 */
	private final Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			startRound();
		}
	};

	public AdsMogoLayout(Activity activity, String appId, boolean expressMode) {
		// With no size given, the banner fills the parent's width and wraps its height.
		this(activity, appId, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, expressMode);
	}

	public AdsMogoLayout(Activity activity, String appId, int width, int height, boolean expressMode) {
		this(activity, appId, AD_TYPE_BANNER, width, height, expressMode);
	}

	protected AdsMogoLayout(Activity activity, String appId, int adType, int width, int height,
			boolean expressMode) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		// For example, a US locale gives "us"; a locale with no country gives "", which becomes
		// "cn".
		String countryCode = Locale.getDefault().getCountry().toLowerCase();
		configCenter = new AdsMogoConfigCenter(appId, adType,
				TextUtils.isEmpty(countryCode) ? "cn" : countryCode, expressMode);
		adWidth = width;
		adHeight = height;
		// Started last, once every field is set, because the refresh uses this view as its config
		// interface.
		new AdsMogoConfigSource(this).refreshConfig();
	}

	public void setAdsMogoListener(AdsMogoListener adsMogoListener) {
		this.adsMogoListener = adsMogoListener;
	}

	@Override
	public AdsMogoConfigCenter getAdsMogoConfigCenter() {
		return configCenter;
	}

	@Override
	public WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	@Override
	public AdsMogoScheduledExecutorService getScheduler() {
		return scheduler;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void isReadyLoadAd() {
		// The flag makes the audience report go out once per layout, however often readiness is
		// signalled.
		if (!audianceSent) {
			audianceSent = true;
			scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					new AdsMogoAudiance(AdsMogoLayout.this).sendAudiance();
				}
			}, 0, TimeUnit.SECONDS);
		}
		// Posted rather than called, so the round always runs on the main thread.
		handler.post(rotateRunnable);
	}

	protected Extra getExtra() {
		return configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
	}

	/** Starts a round again after the given seconds. */
	protected void nextRound(int seconds) {
		// Removing first keeps at most one round pending. For example, 30 seconds posts with a
		// 30000 ms delay; the long multiplication keeps large values from overflowing int.
		handler.removeCallbacks(rotateRunnable);
		if (!closed) {
			handler.postDelayed(rotateRunnable, seconds * 1000L);
		}
	}

	private void startRound() {
		if (closed) {
			return;
		}
		// Made on the first round and then kept, so the manager's rotation state carries from one
		// round to the next.
		if (rationManager == null) {
			rationManager = new RationManager(configCenter);
		}
		// A fresh count each round collects every ration tried in that round, and the round is
		// reported once: as shown or as blank.
		adsCount = new AdsCount(configCenter.getAppid(), configCenter.getCountryCode(),
				configCenter.getAdType(), GetUserInfo.getDeviceID(getContext()));
		requestRation(true);
	}

	/**
	 * isSuccess is true only for the first ration of a round and false after a ration fails. An
	 * exception from getNextRation is treated like having no ration left.
	 */
	private void requestRation(boolean isSuccess) {
		Ration ration = null;
		try {
			ration = rationManager.getNextRation(isSuccess);
		} catch (Exception e) {
			L.e(TAG, "getNextRation err:" + e);
		}
		if (ration == null) {
			curAdapter = null;
			// Marks the count as a blank round before it is sent.
			adsCount.setBk(1);
			countRound(adsCount);
			onRoundFailed();
			return;
		}
		adsCount.addNidAndType(ration.nid, ration.type);
		onRationRequest(ration);
		curAdapter = createAdapter(ration);
		// With no adapter the next ration is asked for as a failure. This recursion ends only when
		// RationManager returns null or an adapter is made, and its depth equals the number of
		// rations skipped in a row.
		if (curAdapter == null) {
			requestRation(false);
			return;
		}
		curAdapter.setAdsMogoAdapterListener(this);
		curAdapter.handle();
	}

	/**
	 * An S2S ration gets the class PlatformInfo names, a custom-event ration the class its
	 * platform is given; null for any other.
	 */
	private AdsMogoAdapter createAdapter(Ration ration) {
		try {
			Class<? extends AdsMogoAdapter> adapterClass = null;
			if (ration.isS2s) {
				// The class named by PlatformInfo is loaded by reflection; asSubclass throws if it
				// isn't an AdsMogoAdapter, and the catch turns that into null.
				adapterClass = Class.forName(new PlatformInfo().s2sApiAdapterClass).asSubclass(AdsMogoAdapter.class);
			} else {
				AdsMogoCustomEventPlatformEnum platform = AdsMogoCustomEventPlatformEnum.valueOfType(ration.type);
				if (platform != null) {
					adapterClass = getCustomEventAdapterClass(platform);
				}
			}
			if (adapterClass == null) {
				L.w(TAG, "no adapter for " + ration.name + " type " + ration.type);
				return null;
			}
			// Every adapter needs a public (AdsMogoConfigInterface, Ration) constructor; without
			// one this throws, the ration gets null and the next one is tried.
			return adapterClass.getConstructor(AdsMogoConfigInterface.class, Ration.class).newInstance(this, ration);
		} catch (Exception e) {
			L.e(TAG, "create adapter err:" + e);
			return null;
		}
	}

	@Override
	public void requestAdSuccess(AdsMogoAdapter adapter, ViewGroup adView) {
		// Results from an adapter that is no longer current, because a later ration or round
		// replaced it, or that arrive after closing, are dropped so that late answers never show a
		// stale ad.
		if (adapter == curAdapter && !closed) {
			onAdReceived(adapter, adView);
		}
	}

	@Override
	public void requestAdFail(AdsMogoAdapter adapter) {
		if (adapter == curAdapter && !closed) {
			requestRation(false);
		}
	}

	/** Keeps the shown ad's adapter for its click, and counts the round that gave it. */
	protected void countShown(AdsMogoAdapter adapter) {
		// The key is the app id and ad type run together, for example "demo" and 2 give "demo2".
		// The singleton's map keeps only the latest shown adapter for each key, and all layouts
		// share it.
		AdsmogoSendClickSingleton.getAdsmogoSendClickSingleton().getAdapterMap().put(getClickKey(), adapter);
		countRound(adsCount);
	}

	private String getClickKey() {
		return configCenter.getAppid() + configCenter.getAdType();
	}

	private void countRound(final AdsCount count) {
		final Context context = getContext().getApplicationContext();
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				new AdsCountService().countRIB(count, context);
			}
		}, 0, TimeUnit.SECONDS);
	}

	@Override
	public void onAdClick(AdsMogoAdapter adapter, String link) {
		final Ration ration = adapter.getRation();
		onRealClick(ration);
		// The click is counted for the ration of the adapter last shown under this key, which need
		// not be the adapter that was tapped; nothing is counted when none is stored.
		final AdsMogoAdapter shown = AdsmogoSendClickSingleton.getAdsmogoSendClickSingleton().getAdapterMap().get(getClickKey());
		if (shown != null) {
			scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					new AdsCountService().countClick(AdsMogoLayout.this, shown.getRation());
				}
			}, 0, TimeUnit.SECONDS);
		}
		onClick(ration);
		Activity activity = activityReference.get();
		// The link opens in the dialog only when the activity is still alive and the link isn't
		// empty; the listener's click callbacks run either way.
		if (activity != null && !TextUtils.isEmpty(link)) {
			AdsMogoWebDialog dialog = new AdsMogoWebDialog(activity, link);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					onCloseDialog();
				}
			});
			dialog.show();
		}
	}

	/** The banner's close button; a listener that returns false lets the SDK close the banner. */
	private View newCloseButton() {
		ImageView close = new ImageView(getContext());
		close.setImageResource(AdsMogoFRERes.adsmogo_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener counts as permission to close. Closing stops rotation for good,
				// because nothing resets closed.
				if (adsMogoListener == null || !adsMogoListener.onCloseAd()) {
					closed = true;
					handler.removeCallbacks(rotateRunnable);
					setVisibility(View.GONE);
				}
			}
		});
		return close;
	}

	protected Class<? extends AdsMogoAdapter> getCustomEventAdapterClass(AdsMogoCustomEventPlatformEnum platform) {
		// Without a listener no class comes back, so custom-event rations get no adapter and are
		// skipped.
		return adsMogoListener == null ? null : adsMogoListener.getCustomEvemtPlatformAdapterClass(platform);
	}

	protected void onRationRequest(Ration ration) {
		if (adsMogoListener != null) {
			adsMogoListener.onRequestAd(ration.name);
		}
	}

	/** Shows the ad, counts it and comes back after the config's cycle time. */
	protected void onAdReceived(AdsMogoAdapter adapter, ViewGroup adView) {
		// Removing all views first drops the previous ad and its close button, so only one ad is
		// ever shown.
		removeAllViews();
		addView(adView, new LayoutParams(adWidth, adHeight));
		// Added after the ad, the close button sits on top of it in the top-right corner.
		if (getExtra().closeAdOn == 1) {
			addView(newCloseButton(), new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		if (adsMogoListener != null) {
			adsMogoListener.onReceiveAd(this, adapter.getRation().name);
		}
		countShown(adapter);
		// Rotation goes on after a success, with the cycle time read from the current config data.
		nextRound(getExtra().cycleTime);
	}

	/** No ration gave an ad; the blank is already counted. */
	protected void onRoundFailed() {
		if (adsMogoListener != null) {
			adsMogoListener.onFailedReceiveAd();
		}
		// A failed round also waits a full cycle time before the next one.
		nextRound(getExtra().cycleTime);
	}

	protected void onRealClick(Ration ration) {
		if (adsMogoListener != null) {
			adsMogoListener.onRealClickAd();
		}
	}

	protected void onClick(Ration ration) {
		if (adsMogoListener != null) {
			adsMogoListener.onClickAd(ration.name);
		}
	}

	protected void onCloseDialog() {
		if (adsMogoListener != null) {
			adsMogoListener.onCloseMogoDialog();
		}
	}
}
