/*
 * Reads a saved config from storage through FileReadWrite, using the live Activity. On success it
 * posts the config to the center's config list and copies it into the shared ramConfig map. A hit
 * also schedules, with zero delay, a task that calls the next source in the chain, so the stored
 * config is posted at once and the next source runs through the scheduler. On a miss the next
 * source is called directly on the current thread instead.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import android.app.Activity;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoScheduledExecutorService;
import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AdsMogoConfigRomSourceFast extends AdsMogoConfigSource {


	public AdsMogoConfigRomSourceFast(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	@Override
	public void refreshConfig() {
		if (null == adsMogoConfigInterface) {
			L.i("AdsMOGO SDK","AdsMogoConfigRomSourceFast refreshConfig adsMogoConfigInterface is null");
			return;
		}

		AdsMogoConfigCenter configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK","configCenter is null");
			return;
		}
		// The hit path posts to this list, so the method stops early without it.
		if (null == configCenter.adsMogoConfigDataList) {
			L.i("AdsMOGO SDK","AdsMogoConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
			return;
		}

		WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
		if (null ==  weakReference) {
			L.e("AdsMOGO SDK","weakReference is null");
			return;
		}

		// The Activity is held weakly. Once it has been collected there is no context for the file
		// read, so the refresh ends without trying any other source.
		Activity activity = weakReference.get();
		if (null ==  activity) {
			L.i("AdsMOGO SDK","AdsMogoConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		
		String appId = configCenter.getAppid();
		int adType = configCenter.getAdType();
		String countryCode = configCenter.getCountryCode();
		AdsMogoConfigData adsMogoConfigData = FileReadWrite.readConfigRomSource(activity
				, appId, adType + "",countryCode);
		
		if (null == adsMogoConfigData) {//没有读到ROM
			L.i("AdsMOGO SDK","rom is null");
			if (null != nextConfigSource) {
				nextConfigSource.refreshConfig();
			}
		} else {//读到ROM
			L.i("AdsMOGO SDK","rom not is null");
			configCenter.adsMogoConfigDataList.postConfigData(adsMogoConfigData);
			// Cached under the same appId + adType + countryCode key that the memory source reads,
			// so a later memory lookup hits without reading storage.
			AdsMogoConfigCenter.ramConfig.put(appId + adType+countryCode,
						adsMogoConfigData);
			AdsMogoScheduledExecutorService scheduler = adsMogoConfigInterface.getScheduler();
			if (null != scheduler) {
				// Without a scheduler the chain stops here and the next source is not asked.
				scheduler.schedule(new ConfigCallServiceRunnable(adsMogoConfigData
						.getExtra().timestamp, this), 0L,
						TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Task run by the scheduler. It reads nextConfigSource when it runs, not when it is built, so
	 * whatever source is set at that moment is the one called.
	 */
	class ConfigCallServiceRunnable implements Runnable {

		String timestamp;
		AdsMogoConfigRomSourceFast adsMogoConfigRomSourceFast;

		public ConfigCallServiceRunnable(String timestamp, AdsMogoConfigRomSourceFast adsMogoConfigRomSourceFast) {
			this.timestamp = timestamp;
			this.adsMogoConfigRomSourceFast = adsMogoConfigRomSourceFast;
		}

		@Override
		public void run() {
			L.i("AdsMOGO SDK", "Runnable call service");
			if (null != adsMogoConfigRomSourceFast.nextConfigSource) {
				adsMogoConfigRomSourceFast.nextConfigSource.refreshConfig();
			}
		}

	}

}
