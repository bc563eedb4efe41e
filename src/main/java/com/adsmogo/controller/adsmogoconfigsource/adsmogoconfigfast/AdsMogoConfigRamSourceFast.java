/*
 * Looks up a config already held in the shared static ramConfig map and posts it to the center's
 * config list. The lookup key is appId + adType + countryCode. On a miss it passes the request to
 * the next source in the chain. After a hit it drops its next source, so later calls on this
 * object stop at memory.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.L;

public class AdsMogoConfigRamSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigRamSourceFast(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	@Override
	public void refreshConfig() {
		if (null == adsMogoConfigInterface) {
			L.i("AdsMOGO SDK","AdsMogoConfigRamSourceFast refreshConfig adsMogoLayout is null");
			return;
		}

		AdsMogoConfigCenter configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (null == configCenter) {
			L.e("AdsMOGO SDK","configCenter is null");
			return;
		}
		AdsMogoConfigData ramConfigData = null;
		// The size check skips building the key when the map is empty. The key is plain string
		// concatenation, so appId "a1", adType 6 and countryCode "CN" give "a16CN".
		if (AdsMogoConfigCenter.ramConfig.size() > 0) {
			L.i("AdsMOGO SDK","ramConfig size > 0");
			String appId = configCenter.getAppid();
			int adType = configCenter.getAdType();
			String countryCode = configCenter.getCountryCode();
			ramConfigData = AdsMogoConfigCenter.ramConfig.get(appId + adType
					+ countryCode);
		}

		if (null == ramConfigData) {
			L.i("AdsMOGO SDK","ram is null");
			if (null != nextConfigSource) {
				nextConfigSource.refreshConfig();
			}
		} else {
			L.i("AdsMOGO SDK","ram is not null");
			if (null !=  configCenter.adsMogoConfigDataList) {
				configCenter.adsMogoConfigDataList
						.postConfigData(ramConfigData);
				// Cleared only after a successful post. A hit ends the chain for this call and
				// also for every later refresh through this object, including later misses.
				nextConfigSource = null;
			}
		}
	}
}
