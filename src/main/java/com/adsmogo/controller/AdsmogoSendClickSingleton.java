/*
 * Holds one lazily created instance of this class, which hands out a map from string keys to
 * AdsMogoAdapter objects. The map is a static field that is also built on first use, so every
 * caller of getAdapterMap shares the same map.
 */
package com.adsmogo.controller;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.util.L;

import java.util.HashMap;

public class AdsmogoSendClickSingleton {

    private static AdsmogoSendClickSingleton sendClickSingleton = null;

    private static HashMap<String, AdsMogoAdapter> adapterMap = null;

    private AdsmogoSendClickSingleton() {
    }

    public static AdsmogoSendClickSingleton getAdsmogoSendClickSingleton() {
        if (sendClickSingleton == null) {
            sendClickSingleton = new AdsmogoSendClickSingleton();
        }
        L.d("AdsMOGO SDK", "AdsmogoSendClickSingleton : " + sendClickSingleton);
        return sendClickSingleton;
    }

    public HashMap<String, AdsMogoAdapter> getAdapterMap() {
        if (adapterMap == null) {
            adapterMap = new HashMap<String, AdsMogoAdapter>();
        }
        return adapterMap;
    }

}
