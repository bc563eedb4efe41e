/*
 * Uploads the locally stored statistics and empties their table, meant to run on a worker thread.
 * run checks that the config interface, its config center and the activity behind the weak
 * reference are all present. It then uses the config center's send flag to keep overlapping runs
 * apart. It reads the XML from DataBackup, clears the table and posts the app id, the data and a
 * hex check value to a randomly picked host.
 */
package com.adsmogo.controller.count;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SendOfflineData implements Runnable {
	AdsMogoConfigInterface adsMogoConfigInterface;

	/**
	 * Used both as the connect timeout and the socket read timeout: 20 seconds each.
	 */
	private static final int SENDDATA_TIMEOUT_TIME = 20000;

	public SendOfflineData(AdsMogoConfigInterface adsMogoConfigInterface) {
		this.adsMogoConfigInterface = adsMogoConfigInterface;
	}

	@Override
	public void run() {
		L.i("AdsMOGO SDK", "SendOfflineData ..");
		if (adsMogoConfigInterface == null) {
			L.i("AdsMOGO SDK","AdsOfflineData  adsMogoConfigInterface is null");
			return;
		}
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		WeakReference<Activity> weakReferenceActivity = adsMogoConfigInterface
				.getActivityReference();
		if (weakReferenceActivity == null) {
			L.e("AdsMOGO SDK", "weakReference is null");
			return;
		}
		Activity activity = weakReferenceActivity.get();
		if (activity == null) {
			L.e("AdsMOGO SDK", "activity is null");
			return;
		}
		try {
			// The flag is set before any work, so a second run that starts meanwhile returns at
			// once; it is cleared again at the end of this method.
			if (!configCenter.isSendDataed()) {
				configCenter.setSendDataed(true);
				DataBackup dataBackup = new DataBackup();
				dataBackup.open(activity);
				String offData = dataBackup.getDataList();
				// Rows are deleted right after being read and before the upload, so they are never
				// sent twice, even when the post fails.
				if (dataBackup.clearData()) {
					Log.d("AdsMOGO SDK", "Data Clear");
				}
				dataBackup.close();
				if (!TextUtils.isEmpty(offData)) {
					L.v("AdsMOGO SDK", "offline data>" + offData);
					// The check value joins the app id, the exact XML being posted and a fixed
					// suffix, then passes them through convertToHex, so it changes whenever the
					// data changes.
					String nid = configCenter.getAppid()
							+ offData + "YOUR_SECRET_KEY";
					nid = AdsMogoUtilTool.convertToHex(nid);
					HttpPost httpRequest = new HttpPost(getRecordDataUrl());
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							SENDDATA_TIMEOUT_TIME);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for
					// data.
					HttpConnectionParams.setSoTimeout(httpParameters,
							SENDDATA_TIMEOUT_TIME);
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appid",
							configCenter.getAppid()));
					params.add(new BasicNameValuePair("data",
							offData));
					params
							.add(new BasicNameValuePair("nid",
									nid));
					// The body is form-encoded in UTF-8 with three fields: appid, data and nid.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpRequest.setEntity(entity);
					HttpResponse sendResponse = httpclient
							.execute(httpRequest);

					// Only a 200 status is logged; other statuses are not retried, and the data is
					// already gone from the table.
					if (sendResponse.getStatusLine().getStatusCode() == 200) {
						Log.d("AdsMOGO SDK", "Data Backup Success");
					}
					httpclient.getConnectionManager().shutdown();
				}
			} else {
				// A run that finds the flag set leaves it to the run that set it.
				return;
			}
		} catch (IOException e) {
			Log.e("AdsMOGO SDK", "Caught IOException in Send Data", e);
		}
		configCenter.setSendDataed(false);
	}

	/**
	 * nextDouble lies in [0,1), so multiplying by the list size and truncating gives an index from
	 * 0 to size-1; with 3 domains and d = 0.7 the index is 2.
	 */
	private static String getRecordDataUrl() {
		Random random = new Random();
		double d = random.nextDouble();
		int index = (int) (d * AdsMogoRequestDomain.getThirdDomains().size());
		String url = "http://cfg." + AdsMogoRequestDomain.getSecondDomain()
				+ AdsMogoRequestDomain.getThirdDomains().get(index)
				+ AdsMogoRequestDomain.urlRecordData;
		return url;
	}

}
