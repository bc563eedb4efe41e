/*
 * Asks the remote config service for a new config, passing the timestamp of the freshest config in
 * the center's list. On success it caches the result in the shared ramConfig map and hands it to
 * the list through refreshData rather than postConfigData. When the service returns nothing, the
 * next source in the chain is tried only while the list is still empty, so data already loaded is
 * kept.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.L;

public class AdsMogoConfigServiceSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigServiceSourceNormal(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	@Override
	public void refreshConfig() {
		if (null == adsMogoConfigInterface) {
			L.i("AdsMOGO SDK", "AdsMogoConfigServiceSource refreshConfig adsMogoConfigInterface is null");
			return;
		}
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();

		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}

		if (null == configCenter.adsMogoConfigDataList) {
			L.i("AdsMOGO SDK", "AdsMogoConfigServiceSource refreshConfig configList is null");
			return;
		}
		// The timestamp stays empty when the list has no config or the freshest config has no
		// Extra. The call service then receives the empty string.
		String timestamp = "";
		int size = configCenter.adsMogoConfigDataList.size();
		if (size > 0) {
			AdsMogoConfigData theConfig = configCenter.adsMogoConfigDataList.getFreshConfigData(false);
			Extra extra = theConfig.getExtra();
			if (null != extra) {
				timestamp = extra.timestamp;
			}
		}
		L.i("AdsMOGO SDK", "Config timeStamp is :" + timestamp);
		AdsMogoConfigCallService callService = new AdsMogoConfigCallService(adsMogoConfigInterface, timestamp);
		// The result is used directly, so this method waits for getConfigData to return before
		// choosing a branch.
		AdsMogoConfigData data = callService.getConfigData();
		if (null != data) {
			L.i("AdsMOGO SDK", "AdsMogoConfigCallService configData is not null");
			String appId = configCenter.getAppid();
			int adType = configCenter.getAdType();
			String countryCode = configCenter.getCountryCode();
			// Cached under the same appId + adType + countryCode key that the memory sources read,
			// before the list is refreshed.
			AdsMogoConfigCenter.ramConfig.put(appId + adType + countryCode, data);
			configCenter.adsMogoConfigDataList.refreshData(data);
		} else {
			L.i("AdsMOGO SDK", "AdsMogoConfigCallService configData is null");
			// Size is read again after the failed call. A nonzero size keeps the loaded data and
			// ends the chain here.
			if (configCenter.adsMogoConfigDataList.size() <= 0) {
				nextConfigSource.refreshConfig();
			}
		}
	}

}
