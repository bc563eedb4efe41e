/*
 * Reads a saved config from storage using the live Activity. On success it posts the config to the
 * center's config list and copies it into the shared ramConfig map. It calls the next source in
 * the chain on both a hit and a miss, directly on the calling thread. A stored config is therefore
 * posted first and the next source is then asked as well.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import android.app.Activity;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public class AdsMogoConfigRomSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigRomSourceNormal(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	@Override
	public void refreshConfig() {
		if (null == adsMogoConfigInterface) {
			L.i("AdsMOGO SDK", "AdsMogoConfigRomSourceNormal refreshConfig adsMogoConfigInterface is null");
			return;
		}
		AdsMogoConfigCenter center = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (center == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		if (null == center.adsMogoConfigDataList) {
			L.i("AdsMOGO SDK", "AdsMogoConfigRomSourceNormal refreshConfig adsMogoConfigDataList is null");
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
		if (null == weakReference) {
			L.e("AdsMOGO SDK", "weakReference is null");
			return;
		}
		// A collected Activity leaves no context for the read, so the refresh ends without asking
		// any other source.
		Activity activity = weakReference.get();
		if (null == activity) {
			L.i("AdsMOGO SDK", "AdsMogoConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		String appId = center.getAppid();
		int adType = center.getAdType();
		String countryCode = center.getCountryCode();
		AdsMogoConfigData adsMogoConfigData = FileReadWrite.readConfigRomSource(activity
				, appId, adType + "", countryCode);
		// Both branches sit inside this check. Without a next source, the read result is neither
		// posted nor cached.
		if (null != nextConfigSource) {
			if (null == adsMogoConfigData) {
				L.i("AdsMOGO SDK", "rom is null");
				nextConfigSource.refreshConfig();
			} else {
				L.i("AdsMOGO SDK", "rom is no null");
				center.adsMogoConfigDataList.postConfigData(adsMogoConfigData);
				// Stored under the same appId + adType + countryCode key that the memory source
				// reads, before the next source runs.
				AdsMogoConfigCenter.ramConfig.put(appId + adType + countryCode, adsMogoConfigData);
				nextConfigSource.refreshConfig();
			}
		}
	}

}
