/*
 * Callback interface an AdsMogoLayout uses to report each ration request, received ad, click,
 * failure and close to the app, and to ask the app for custom-event adapter classes.
 */
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;

/**
 * What an AdsMogoLayout tells its user.
 */
public interface AdsMogoListener {

	/** A ration of that name is asked for an ad. */
	void onRequestAd(String adName);

	/**
	 * Gets the view that holds the received ad and the name of the ration that supplied it.
	 */
	void onReceiveAd(ViewGroup adView, String adName);

	/** The user tapped the ad. */
	void onRealClickAd();

	/** No ration gave an ad this round. */
	void onFailedReceiveAd();

	void onCloseMogoDialog();

	/** The close button was tapped; false lets the SDK close the banner. */
	boolean onCloseAd();

	void onClickAd(String adName);

	/** The adapter class for a custom-event platform; null makes its ration fail. */
	Class<? extends AdsMogoAdapter> getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum enumIndex);
}
