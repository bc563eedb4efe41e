/*
 * Extends the banner layout to hold a received ad instead of showing it. onAdReceived stores the
 * adapter and view and sets interstitialAdStart, and showInterstitialAD or showVideoAD later
 * consumes them. Whether a videoLayout was passed decides the ad type, which listener gets each
 * callback, and which show method works. Each show path clears the ready flag first, counts the
 * impression, and schedules the next round through nextRound. The delay is the seconds the
 * listener returns, or the config's cycleTime when no listener is set.
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.api.AdsMogoS2sAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.ane.AdsMogoFRERes;
import com.adsmogo.model.obj.Ration;

/**
 * A full-screen ad: an interstitial (ad type 6), or a video ad shown in the given layout (ad type
 * 8). It loads and rotates as the banner does, but holds the ad it gets until it is shown, and
 * loads the next one after the seconds its listener returns.
 */
public class AdsMogoInterstitial extends AdsMogoLayout {
	private static final int AD_TYPE_INTERSTITIAL = 6;
	private static final int AD_TYPE_VIDEO = 8;

	private final ViewGroup videoLayout;
	private AdsMogoInterstitialListener interstitialListener;
	private AdsMogoVideoListener videoListener;
	private AdsMogoAdapter readyAdapter;
	private ViewGroup readyView;
	/**
	 * Set when an ad arrives and cleared as soon as a show starts, so each ready ad is shown at
	 * most once.
	 */
	private boolean interstitialAdStart = false;

	public AdsMogoInterstitial(Activity activity, String appId, boolean expressMode) {
		this(activity, appId, expressMode, null);
	}

	/**
	 * A null videoLayout selects ad type 6 and any layout selects type 8; the choice is fixed for
	 * the object's life.
	 */
	public AdsMogoInterstitial(Activity activity, String appId, boolean expressMode, ViewGroup videoLayout) {
		super(activity, appId, videoLayout == null ? AD_TYPE_INTERSTITIAL : AD_TYPE_VIDEO,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, expressMode);
		this.videoLayout = videoLayout;
	}

	public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener interstitialListener) {
		this.interstitialListener = interstitialListener;
	}

	public void setAdsMogoVideoListener(AdsMogoVideoListener videoListener) {
		this.videoListener = videoListener;
	}

	/** True while an ad is ready to show. */
	public boolean getInterstitialAdStart() {
		return interstitialAdStart;
	}

	@Override
	protected void onRationRequest(Ration ration) {
		// Only the listener matching the mode is called, so a video instance with only an
		// interstitial listener set reports nothing.
		if (videoLayout != null && videoListener != null) {
			videoListener.onVideoStartLoading(ration.name);
		} else if (videoLayout == null && interstitialListener != null) {
			interstitialListener.onInterstitialStartReady(ration.name);
		}
	}

	@Override
	protected void onAdReceived(AdsMogoAdapter adapter, ViewGroup adView) {
		// A later ad overwrites an unshown one here, so only the newest received ad is ever shown.
		readyAdapter = adapter;
		readyView = adView;
		interstitialAdStart = true;
		if (videoLayout != null && videoListener != null) {
			videoListener.onVideoLoadingFinished(adapter.getRation().name);
		} else if (videoLayout == null && interstitialListener != null) {
			interstitialListener.onInterstitialReadyed(adapter.getRation().name);
		}
	}

	/** No ad, or the video can't play: tells the listener and loads again after its seconds. */
	@Override
	protected void onRoundFailed() {
		if (videoLayout != null) {
			// Without a listener the retry delay is the config's cycleTime; otherwise it is the
			// listener's returned seconds.
			nextRound(videoListener == null ? getExtra().cycleTime : videoListener.onVideoError());
		} else {
			nextRound(interstitialListener == null ? getExtra().cycleTime : interstitialListener.onInterstitialFailed());
		}
	}

	@Override
	protected void onRealClick(Ration ration) {
		if (videoLayout != null && videoListener != null) {
			videoListener.onVideoRealClickAd(ration.name);
		} else if (videoLayout == null && interstitialListener != null) {
			interstitialListener.onInterstitialRealClickAd(ration.name);
		}
	}

	@Override
	protected void onClick(Ration ration) {
		if (videoLayout != null && videoListener != null) {
			videoListener.onVideoClickAd(ration.name);
		} else if (videoLayout == null && interstitialListener != null) {
			interstitialListener.onInterstitialClickAd(ration.name);
		}
	}

	private Dialog showFullScreen(Activity activity, ViewGroup content) {
		// A view can have only one parent, and setContentView would throw for an attached view, so
		// the view is detached first.
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(content);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the ready interstitial full screen with a close button, the listener's view on top.
	 */
	public void showInterstitialAD() {
		// Does nothing when no ad is ready or the activity has been collected.
		Activity activity = getActivityReference().get();
		if (!interstitialAdStart || activity == null) {
			return;
		}
		interstitialAdStart = false;
		// The layout is rebuilt on each show: the ad view fills it, the optional overlay goes
		// next, and the close button is added last so it draws on top at the top-right.
		removeAllViews();
		addView(readyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View overlay = interstitialListener == null ? null : interstitialListener.onInterstitialGetView();
		if (overlay != null) {
			addView(overlay);
		}
		ImageView close = new ImageView(activity);
		close.setImageResource(AdsMogoFRERes.adsmogo_fullad_close);
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// The layout itself becomes the dialog content, so it is taken out of wherever the app had
		// placed it.
		final Dialog dialog = showFullScreen(activity, this);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed unless the listener returns true, which leaves closing
				// to the app.
				if (interstitialListener == null || !interstitialListener.onInterstitialCloseAd()) {
					dialog.dismiss();
				}
			}
		});
		// The impression is counted and the next round scheduled as soon as the dialog opens, not
		// when it closes.
		countShown(readyAdapter);
		String name = readyAdapter.getRation().name;
		nextRound(interstitialListener == null ? getExtra().cycleTime : interstitialListener.onInterstitialSucceed(name));
	}

	/**
	 * Plays the ready video ad full screen in the video layout; a tap on it is a click on the ad.
	 */
	public void showVideoAD() {
		Activity activity = getActivityReference().get();
		// Also needs a video layout, so this does nothing on an interstitial instance.
		if (!interstitialAdStart || activity == null || videoLayout == null) {
			return;
		}
		interstitialAdStart = false;
		// Copied into finals so the player callbacks keep this ad even if a newer one replaces the
		// fields meanwhile.
		final AdsMogoAdapter adapter = readyAdapter;
		final ViewGroup adView = readyView;
		// Only S2S adapters supply a video URL. Any other adapter, or an empty URL, ends the round
		// as failed with the listener's retry delay.
		String videoUrl = adapter instanceof AdsMogoS2sAdapter ? ((AdsMogoS2sAdapter) adapter).getVideoUrl() : null;
		if (TextUtils.isEmpty(videoUrl)) {
			onRoundFailed();
			return;
		}
		final VideoView videoView = new VideoView(activity);
		videoLayout.removeAllViews();
		videoLayout.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final Dialog dialog = showFullScreen(activity, videoLayout);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				// The impression is counted and the next load scheduled only once the player is
				// prepared, so a URL that never loads is not counted.
				countShown(adapter);
				nextRound(videoListener == null ? getExtra().cycleTime : videoListener.OnVideoPlay(adapter.getRation().name));
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				dialog.dismiss();
				if (videoListener != null) {
					videoListener.OnVideoEnd();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dialog.dismiss();
				onRoundFailed();
				// Returning true tells VideoView the error is handled, so it shows no error dialog
				// of its own.
				return true;
			}
		});
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards a tap to the stored ad view so the adapter's own click handling runs.
				adView.performClick();
			}
		});
		// The URI is set only after all listeners are attached, so prepare, completion and error
		// all find their handlers in place.
		videoView.setVideoURI(Uri.parse(videoUrl));
	}
}
