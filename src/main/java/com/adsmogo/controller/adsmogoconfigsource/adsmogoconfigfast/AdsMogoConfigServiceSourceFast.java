/*
 * Asks the remote config service for a new config, sending the timestamp of the freshest config
 * already in the center's list. On success it caches the result in the shared ramConfig map and
 * posts it to the list. When the service returns nothing, the next source in the chain is tried
 * only if the list is still empty, so a config already posted is kept.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.L;

public class AdsMogoConfigServiceSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigServiceSourceFast(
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

		if(null == configCenter.adsMogoConfigDataList) {
			L.i("AdsMOGO SDK", "AdsMogoConfigServiceSource refreshConfig configList is null");
			return;
		}

		// The timestamp stays empty when the list has no config or the freshest config has no
		// Extra. In those cases the call service is given the empty string.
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
			L.i("AdsMOGO SDK","AdsMogoConfigCallService configData is not null");
			String appId = configCenter.getAppid();
			int adType = configCenter.getAdType();
			String countryCode = configCenter.getCountryCode();
			// Cached before posting, under the same appId + adType + countryCode key that the
			// memory sources read.
			AdsMogoConfigCenter.ramConfig.put(appId + adType + countryCode, data);
			configCenter.adsMogoConfigDataList.postConfigData(data);
		} else {
			L.i("AdsMOGO SDK", "AdsMogoConfigCallService configData is null");
			// Size is read again after the failed call. A nonzero size means earlier data stays in
			// use and the chain stops here.
			if (configCenter.adsMogoConfigDataList.size() <= 0) {
				nextConfigSource.refreshConfig();
			}
		}
	}

}
