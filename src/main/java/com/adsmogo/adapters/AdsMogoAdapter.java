/*
 * Base of the ad-network adapters. A subclass's handle fetches an ad and calls sendResult, which
 * posts the outcome to the config's handler so the listener hears on that handler's thread. The
 * listener must be set before handle runs, because the posted runnable uses adapterListener
 * directly.
 */
package com.adsmogo.adapters;

import android.view.ViewGroup;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

/**
 * Gets one ad for one Ration and reports success (with the ad) or failure, on the main thread, to
 * the view that asked. Subclasses keep the constructor (AdsMogoConfigInterface, Ration).
 */
public abstract class AdsMogoAdapter {

	/** The view that asked. */
	public interface AdsMogoAdapterListener {
		void requestAdSuccess(AdsMogoAdapter adapter, ViewGroup adView);

		void requestAdFail(AdsMogoAdapter adapter);

		/** The user tapped the ad, whose link is given. */
		void onAdClick(AdsMogoAdapter adapter, String link);
	}

	protected final AdsMogoConfigInterface adsMogoConfigInterface;
	protected final Ration ration;
	/**
	 * Not final: it is set after construction through setAdsMogoAdapterListener.
	 */
	protected AdsMogoAdapterListener adapterListener;

	public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		this.adsMogoConfigInterface = adsMogoConfigInterface;
		this.ration = ration;
	}

	public Ration getRation() {
		return ration;
	}

	public void setAdsMogoAdapterListener(AdsMogoAdapterListener adapterListener) {
		this.adapterListener = adapterListener;
	}

	/** Asks for the ad; the answer goes to the listener. */
	public abstract void handle();

	/**
	 * adView is null when success is false; the outcome is delivered later, when the handler runs
	 * the posted runnable.
	 */
	protected void sendResult(final boolean success, final ViewGroup adView) {
		adsMogoConfigInterface.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					adapterListener.requestAdSuccess(AdsMogoAdapter.this, adView);
				} else {
					adapterListener.requestAdFail(AdsMogoAdapter.this);
				}
			}
		});
	}
}
