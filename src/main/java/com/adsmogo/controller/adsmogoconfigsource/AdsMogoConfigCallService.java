/*
 * Fetches the ad config JSON over the network, trying a list of domains in random order until one
 * answers with usable data. The constructor shuffles the domains and prepares a URL template whose
 * only open %s is the domain. getConfigData fills that template for each attempt through
 * getCfgDomain, parses the answer with AdsMogoAnalysisJson, and stores the raw text through
 * FileReadWrite. Both methods need the config center from the AdsMogoConfigInterface; if the
 * interface or the center is null, no domains are kept and getConfigData returns null.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.count.SendOfflineData;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoScheduledExecutorService;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AdsMogoConfigCallService {
    AdsMogoConfigInterface adsMogoConfigInterface;
    String baseRequestUrl;
    String timestamp;
    /**
     * Domain order for the attempts, filled once by the constructor in shuffled order.
     */
    ArrayList<String> thirdDomains = new ArrayList<String>();

    public AdsMogoConfigCallService(AdsMogoConfigInterface adsMogoConfigInterface, String timestamp) {
        this.adsMogoConfigInterface = adsMogoConfigInterface;
        this.timestamp = timestamp;
        if (adsMogoConfigInterface == null) {
            L.e("AdsMOGO SDK", "adsMogoConfigInterface is null");
        } else {
            AdsMogoConfigCenter configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
            if (null == configCenter) {
                L.e("AdsMOGO SDK", "configCenter is null");
            } else {
                // Works on a clone, so the shared domain list is left unchanged. Each pass moves
                // one randomly chosen element, so three domains end up in a random order of all
                // three.
                ArrayList<String> tempDomains = (ArrayList<String>) AdsMogoRequestDomain
                        .getThirdDomains().clone();
                Random rand = new Random();
                while (tempDomains.size() > 0) {
                    int randomValue = rand.nextInt();
                    int count = tempDomains.size();
                    randomValue = Math.abs(randomValue);
                    int removeIndex = randomValue % count;
                    thirdDomains.add(tempDomains.remove(removeIndex));
                }
                String requestSecondDomain = AdsMogoRequestDomain.getSecondDomain();
                // The config path is formatted here, while the "%s" placed in front of it stays
                // open for the domain that getCfgDomain fills later.
                String stringUrl = String.format(AdsMogoRequestDomain.urlConfig,
                        308, configCenter.getAppid(),
                        configCenter.getCountryCode(), configCenter.getAdType());
                baseRequestUrl = "https://cfg." + requestSecondDomain + "%s" + stringUrl;
            }
        }
    }

    public AdsMogoConfigData getConfigData() {
        AdsMogoConfigData configData = null;
        if (adsMogoConfigInterface == null) {
            L.e("AdsMOGO SDK", "adsMogoConfigInterface is null");
        } else {
            AdsMogoConfigCenter configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
            if (null == configCenter) {
                L.e("AdsMOGO SDK", "configCenter is null");
            } else {
                // Go fetch data.
                AdsMogoNetWorkHelper netWorkHelper = new AdsMogoNetWorkHelper();
                L.i("AdsMOGO SDK", "AdsMogoConfigCallService thirdDomains size is:" + thirdDomains.size());
                // The loop stops at the first response that is non-empty and passes isDataEnable,
                // even when that response is the empty marker or fails to parse; later domains are
                // then not tried.
                for (int i = 0; i < thirdDomains.size(); i++) {
                    String url = getCfgDomain(i, timestamp);
                    L.i("AdsMOGO SDK", "getConfigData url is :" + url);
                    String json = netWorkHelper.getContentByGetType(url);
                    L.i("AdsMOGO SDK", "getConfigData is :" + json);
                    if (!TextUtils.isEmpty(json) && AdsMogoUtilTool.isDataEnable(json)) {
                        L.i("AdsMOGO SDK", "getConfigData is not null");
                        AdsMogoScheduledExecutorService scheduler = adsMogoConfigInterface
                                .getScheduler();
                        if (null != scheduler) {
                            // A usable answer also schedules SendOfflineData to run at once on the
                            // interface's scheduler.
                            scheduler.schedule(new SendOfflineData(adsMogoConfigInterface), 0L,
                                    TimeUnit.SECONDS);
                        }
                        // A response that is the single-element array "empty", once newlines are
                        // removed, means no config: configData stays null and nothing is written.
                        boolean isEmpty = json.replace("\n", "").equals("[\"empty\"]");
                        if (!isEmpty) {
                            L.i("AdsMOGO SDK", "getConfigData is no Empty");
                            configData = AdsMogoAnalysisJson.parseConfigurationString(json,
                                    configCenter.getCountryCode());

                            // 写入json配置信息
                            if (null != configData) {
                                // 写入到文件
                                WeakReference<Activity> weakReference = adsMogoConfigInterface
                                        .getActivityReference();
                                // The raw JSON text, not the parsed object, is written under the
                                // app id, ad type and country code, and only while the activity is
                                // still reachable.
                                if (null != weakReference) {
                                    Activity activity = weakReference.get();
                                    if (null == activity) {
                                        L.i("AdsMOGO SDK",
                                                "AdsMogoConfigCallService getConfigData activity is null");
                                    } else {
                                        String appId = configCenter.getAppid();
                                        int adType = configCenter.getAdType();
                                        String countryCode = configCenter.getCountryCode();
                                        FileReadWrite.writeConfigRomSource(activity, appId,
                                                adType + "", countryCode, json);
                                    }
                                }

                            }
                        } else {
                            L.i("AdsMOGO SDK", "getConfigData is Empty");
                        }
                        break;
                    }
                }
            }
        }
        // Null when every domain failed, when the answer was the empty marker, or when parsing
        // failed.
        return configData;
    }

    /**
     * Fills the domain into the template, then appends a path segment with the number of seconds
     * between the given time and a fixed base day.
     */
    private String getCfgDomain(int index, String timestamp) {
        String thirdDomain = thirdDomains.get(index);
        String stringUrl = String.format(baseRequestUrl, thirdDomain);
        if (!TextUtils.isEmpty(timestamp)) {
            String zeroTime = "2013-1-1";
            // Both times are parsed in the default time zone. A timestamp exactly one day after
            // the base day gives "/86400", and an empty or unparsable timestamp gives "/0".
            SimpleDateFormat zeroFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ts = "0";
            try {
                Date date0 = zeroFormat.parse(zeroTime);
                Date date = format.parse(timestamp);
                ts = (date.getTime() - date0.getTime()) / 1000 + "";
            } catch (Exception e) {
            }
            stringUrl += "/" + ts;
        } else {
            stringUrl += "/" + 0;
        }
        return stringUrl;
    }
}
