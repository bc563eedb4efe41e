/*
 * Reports ad display (RIB) and click counts to a randomly chosen stat host with a signed header.
 * When the HTTP status is anything but 200, it writes rows to a local DataBackup database.
 * countRIB joins the count's map values into a comma-separated list of nid|type entries and sends
 * that list in the URL and signature with "|" turned into "_". On failure it splits the same list
 * back into per-entry rows. countClick derives every field from the config interface and a Ration
 * and stores one click row on failure. All database writes go through a single static synchronized
 * method.
 */
package com.adsmogo.controller.count;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class AdsCountService {

	/**
	 * 上报RIB展示统计，失败时保存到本地
	 * 
	 * @param adCount
	 */
	public void countRIB(AdsCount adCount, Context context) {
		L.i("AdsMOGO SDK", "countRIB start");
		String nidAndTypes = getNidAndTypeStr(adCount);
		// A null count or a map with no non-empty values sends nothing and saves nothing.
		if (TextUtils.isEmpty(nidAndTypes)) {
			L.w("AdsMOGO SDK", "countRIB nidAndTypes is null");
			return;
		}
		String RIBUrl = getRIBCountUrl(adCount, context, nidAndTypes);
		L.i("AdsMOGO SDK", "RIBUrl" + RIBUrl);
		HashMap<String, String> reqHeader = getRIBCountReqHeader(adCount,
				nidAndTypes);
		AdsMogoNetWorkHelper networkHelper = new AdsMogoNetWorkHelper();
		int code = networkHelper.getStatusCodeByGetType(RIBUrl, reqHeader);
		L.i("AdsMOGO SDK", "countRIB finish code-->" + code);
		// Only exactly 200 counts as success; otherwise the same nid list that was sent is saved.
		if (code != 200) {
			saveRIBOfflineData(adCount, context, nidAndTypes);
		}
	}

	/**
	 * 获取请求的头，头里面的参数值
	 * 
	 * @param adCount
	 * @param nidAndTypes
	 * @return
	 */
	private HashMap<String, String> getRIBCountReqHeader(AdsCount adCount,
			String nidAndTypes) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Concatenates the constant 308, aid, cn, ad type, the underscored nid list and uuid with
		// no separators, then lowercases them. The access key is appended after lowercasing, so
		// its case is kept, and convertToHex's result becomes the mogostat header.
		String md5Params = "" + 308 + adCount.getAid() + adCount.getCn()
				+ adCount.getAdtype()
				+ nidAndTypes.replace("|", "_") + adCount.getUuid();
		md5Params = md5Params.toLowerCase();
		String accessKey = "ACCESS_KEY_PLACEHOLDER";
		String md5Str = AdsMogoUtilTool.convertToHex(md5Params + accessKey);
		map.put("mogostat", md5Str);
		return map;
	}

	/**
	 * 获取上报RIB的地址
	 * 
	 * @param adCount
	 * @return
	 */
	private String getRIBCountUrl(AdsCount adCount, Context context,
			String nidAndTypes) {
		String secondDomain = "";
		String domain = "";
		String urlPrefix = "http://imp.";
		secondDomain = AdsMogoRequestDomain.getSecondDomain();
		domain = AdsMogoRequestDomain.getThirdDomains().get(
				Math.abs(new Random().nextInt())
						% AdsMogoRequestDomain.getThirdDomains().size());

		String baseUrl = urlPrefix + secondDomain + domain
				+ AdsMogoRequestDomain.urlStat;
		// urlStat is a format string that receives aid, cn, ad type, the underscored nid list, bk
		// and uuid in that order. The whole URL, nid values included, is then lowercased.
		baseUrl = String.format(baseUrl, adCount.getAid(), adCount.getCn(),
				adCount.getAdtype(), nidAndTypes.replace("|", "_"),
				adCount.getBk(), adCount.getUuid());
		return baseUrl.toLowerCase();
	}

	/**
	 * 获取给定nids和type
	 * 
	 * @param adCount
	 * @return
	 */
	private String getNidAndTypeStr(AdsCount adCount) {
		// Joins the non-empty map values with commas in HashMap iteration order and ignores the
		// keys, e.g. "a|1" and "b|2" give "a|1,b|2" or "b|2,a|1". It returns null for a null count
		// and "" when no value is non-empty.
		String nwString = null;
		if (adCount != null) {
			StringBuffer nwSb = new StringBuffer();
			HashMap<String, String> nidAndType = adCount.getNidAndType();
			Iterator<String> typeIterator = nidAndType.keySet().iterator();
			int index = 0;
			while (typeIterator.hasNext()) {
				String tempNw = nidAndType.get(typeIterator.next());
				if (!TextUtils.isEmpty(tempNw)) {
					if (index == 0) {
						nwSb.append(tempNw);
					} else {
						nwSb.append("," + tempNw);
					}
					index++;
				}
			}
			nwString = nwSb.toString();
		}

		return nwString;
	}

	/**
	 * 上报失败时，把统计数据保存到本地数据库。
	 * 
	 * @param adCount
	 */
	private void saveRIBOfflineData(AdsCount adCount, Context context,
			String nidAndType) {
		// A bk of 0 flags the last saved row as non-break; any other bk flags it as break.
		if (adCount.getBk() == 0) {
			saveRIBOfflineData(adCount, context, nidAndType, false);
		} else {
			saveRIBOfflineData(adCount, context, nidAndType, true);
		}
	}

	/**
	 * 上报失败时，把统计数据保存到本地数据库。
	 * 
	 * @param adCount
	 * @param nidAndType
	 * @param isbreak
	 */
	private void saveRIBOfflineData(AdsCount adCount, Context context,
			String nidAndType, boolean isbreak) {
		// Entries are split on a literal "|" through a character class, since a bare "|" regex
		// would split between every character. Entries lacking either a nid or a type are skipped.
		String[] nidAndTypes = nidAndType.split(",");
		int size = nidAndTypes.length;
		for (int i = 0; i < size; i++) {
			Object[] data;
			String nidAndTypeStr = nidAndTypes[i];
			String[] nidType = nidAndTypeStr.split("[|]");
			if (nidType.length < 2) {
				continue;
			}
			// Every row carries 1 in the sixth column, and only the last entry adds a 1 in the
			// seventh (non-break) or ninth (break) column. E.g. "a|1,b|2" with bk 0 gives a →
			// 1,0,0,0 and b → 1,1,0,0. If the last entry is skipped as malformed, no row gets that
			// flag.
			if (i == size - 1) {
				if (isbreak) {
					data = new Object[] { adCount.getAid(), nidType[0],
							nidType[1], adCount.getAdtype(), adCount.getCn(),
							1, 0, 0, 1 };
				} else {
					data = new Object[] { adCount.getAid(), nidType[0],
							nidType[1], adCount.getAdtype(), adCount.getCn(),
							1, 1, 0, 0 };
				}
			} else {
				data = new Object[] { adCount.getAid(), nidType[0], nidType[1],
						adCount.getAdtype(), adCount.getCn(), 1, 0, 0, 0 };
			}

			// A null context drops the row silently.
			if (context != null && data != null) {
				insertData(data, context);
			}
		}
	}

	/**
	 * 上报点击统计，失败时保存到本地
	 * 
	 * @param adsMogoConfigInterface
	 */
	public void countClick(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		L.i("AdsMOGO SDK", "countClick start");
		if (adsMogoConfigInterface == null) {
			return;
		}
		Activity activity = null;
		WeakReference<Activity> weakReference = adsMogoConfigInterface
				.getActivityReference();
		if (weakReference == null) {
			return;
		}
		activity = weakReference.get();
		if (activity == null) {
			return;
		}
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		Context context = adsMogoConfigInterface.getActivityReference().get();
		if (context == null) {
			L.e("AdsMOGO SDK", "countClick context is null,can not count click");
			return;
		}
		String urlPrefix = "http://imp.";
		String secondDomain;
		String domain;
		secondDomain = AdsMogoRequestDomain.getSecondDomain();
		domain = AdsMogoRequestDomain.getThirdDomains().get(
				Math.abs(new Random().nextInt())
						% AdsMogoRequestDomain.getThirdDomains().size());
		String baseUrl = urlPrefix + secondDomain + domain
				+ AdsMogoRequestDomain.urlClick;
		String appid = configCenter.getAppid();
		String nid = ration.nid;
		int type = ration.type;
		String uuid = GetUserInfo.getDeviceID(context);
		int platformId = 1;
		// Maps the config's ad type to the platform id: 2→1, 16→10, 8→11, 128→6; any other type
		// keeps the default 1.
		switch (configCenter.getAdType()) {
		case 2:
			platformId = 1;
			break;
		case 16:
			platformId = 10;
			break;
		case 8:
			platformId = 11;
			break;
		case 128:
			platformId = 6;
			break;
		}
		String countryCode = configCenter.adsMogoConfigDataList.getCurConfigData()
				.getCountryCode();
		// cc is ration.cc only when isCc is set and the value is non-empty, otherwise "?".
		String cc = "?";
		if (ration.isCc) {
			cc = ration.cc;
		}
		if (TextUtils.isEmpty(cc)) {
			cc = "?";
		}
		String tag = "0";
		if (!TextUtils.isEmpty(ration.tag)) {
			tag = ration.tag;
		}
		// urlClick receives appid, country code, nid, type, platform id, a constant "0", tag
		// (default "0"), cc and uuid in that order.
		String clickUrl = String.format(baseUrl, appid, countryCode, nid, type,
				platformId, "0", tag, cc, uuid);
		L.i("AdsMOGO SDK", "clickUrl:" + clickUrl);
		// The "c" header signs country code, appid, nid, type, platform id and uuid only, so tag
		// and cc are not covered. They are lowercased before the access key is appended.
		String md5Params = countryCode + appid + nid + type + platformId + uuid;
		md5Params = md5Params.toLowerCase();
		String accessKey = "ACCESS_KEY_PLACEHOLDER";
		String md5Str = AdsMogoUtilTool.convertToHex(md5Params + accessKey);
		HashMap<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("c", md5Str);
		AdsMogoNetWorkHelper networkHelper = new AdsMogoNetWorkHelper();
		int code = networkHelper.getStatusCodeByGetType(clickUrl, reqHeader);
		L.i("AdsMOGO SDK", "countClick finish code-->" + code);
		if (code != 200) {
			// A failed click is stored as one row with trailing columns 0,0,1,0. The eighth column
			// marks the click, and platform id and country code sit where RIB rows hold ad type
			// and cn.
			Object[] data = { appid, nid, type, platformId, countryCode, 0,
					0, 1, 0 };
			if (context != null) {
				insertData(data, context);
			}
		}
	}

	/**
	 * 备份到本地数据库
	 * 
	 * @param data
	 */
	private static synchronized void insertData(Object[] data, Context context) {
		Log.d("AdsMOGO SDK", "Data Backup");
		DataBackup backup = new DataBackup();
		backup.open(context);
		backup.insertData(data);
		backup.close();
	}
}
