/*
 * Looks up a config in the shared static ramConfig map under appId + adType + countryCode and
 * posts it to the center's config list. When there is no entry it hands the request to the next
 * source in the chain. Unlike the fast memory source it keeps its next source after a hit, so a
 * later miss on this object still falls through.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.L;

public class AdsMogoConfigRamSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigRamSourceNormal(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	@Override
	public void refreshConfig() {
		if (null == adsMogoConfigInterface) {
			L.i("AdsMOGO SDK", "AdsMogoConfigRamSourceNormal refreshConfig adsMogoLayout is null");
			return;
		}
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (null == configCenter) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		AdsMogoConfigData adsMogoConfigData = null;
		// An empty map skips the lookup. The key is plain concatenation, so appId "a1", adType 6
		// and countryCode "CN" give "a16CN".
		if (AdsMogoConfigCenter.ramConfig.size() > 0) {
			String appId = configCenter.getAppid();
			int adType = configCenter.getAdType();
			String countryCode = configCenter.getCountryCode();
			adsMogoConfigData = AdsMogoConfigCenter.ramConfig.get(appId
					+ adType + countryCode);
		}
		if (null == adsMogoConfigData) {
			L.i("AdsMOGO SDK", "ram is null");
			if (null != nextConfigSource) {
				nextConfigSource.refreshConfig();
			}
		} else {
			L.i("AdsMOGO SDK", "ram is no null");
			// The list is checked only on the hit path; a miss never touches it.
			if (null != configCenter.adsMogoConfigDataList) {
				configCenter.adsMogoConfigDataList
						.postConfigData(adsMogoConfigData);
			}
		}
	}

}
