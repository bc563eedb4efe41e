/*
 * Offers the host app a self-update: upDate checks the stored time of the last prompt and, once
 * the interval has passed, starts CheckUpdate on a new thread. That thread compares the configured
 * package, minimum SDK and version with the installed app, fetches update JSON over HTTP and
 * parses it into the shared Update object. Parsing posts a message to updateHandler, which shows
 * the dialog, records the prompt time and starts UpdateService with the download link when the
 * user accepts.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;


public class AdsMogoUpDate {

	String keyAdMogo;
	Extra extra;
	AdsMogoConfigInterface adsMogoConfigInterface;
	AdsMogoConfigCenter configCenter;
	/**
	 * Message code sent by parseUpdateJsonString and matched in updateHandler.
	 */
	private final int UPDATE_DOWN = 1;
	/**
	 * Set in the handler before the dialog is built and read later by the click listener for the
	 * toast text.
	 */
	String startDownload;
	Activity activity;
	Update update;
	/**
	 * Minimum gap, in milliseconds, between two update prompts; compared against
	 * System.currentTimeMillis.
	 */
	private static int UPDATE_DIALOG_TIME = 86400000;
	
	public AdsMogoUpDate(AdsMogoConfigInterface adsMogoConfigInterface) {
		this.adsMogoConfigInterface = adsMogoConfigInterface;
	}

	public void upDate() {
	    L.v("AdsMOGO SDK", "udtateing..");
	    // Each missing piece, from the config interface to the app id and Extra, ends the call
	    // quietly. Only a missing weak Activity reference or config center is logged.
	    if(adsMogoConfigInterface == null){
			return;
		}
	    WeakReference<Activity> weakReference=adsMogoConfigInterface.getActivityReference();
	    if(weakReference == null) {
	    	L.e("AdsMOGO SDK", "weakReference is null");
	        return;
	    }
		activity=weakReference.get();
		if(activity==null){
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if(configCenter == null) {
	    	L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		keyAdMogo=configCenter.getAppid();
		extra = configCenter.adsMogoConfigDataList.getCurConfigData()
				.getExtra();
		
		if(TextUtils.isEmpty(keyAdMogo) || extra == null) {
			return;
		}

		// The preferences file is named after the app id, so each app id keeps its own last prompt
		// time.
		SharedPreferences mySharedPreferences = activity
				.getSharedPreferences(keyAdMogo, 0);
		long lastUpdateDialogTime = mySharedPreferences.getLong(
				"mogo_update_time", 0);
		// With no stored time, the default 0 makes the difference positive and the check runs. If
		// the prompt was shown 90,000,000 ms ago, timeCount is 90,000,000 - 86,400,000 =
		// 3,600,000, which is not negative, so checking resumes.
		long timeCount = System.currentTimeMillis() - UPDATE_DIALOG_TIME
				- lastUpdateDialogTime;
		L.v("AdsMOGO SDK", "update space time is>" + timeCount);
		if (timeCount >= 0) {
			if(!TextUtils.isEmpty(extra.packageName)) {
				// The network check runs off the calling thread, and its result comes back through
				// updateHandler.
				new Thread(new CheckUpdate()).start();
			} else {
				L.e("AdsMOGO SDK", "update extra.packageName is null");
			}
		}

	}

	private class CheckUpdate implements Runnable {
		@Override
		public void run() {
			try {
				String packageName=activity.getPackageName();
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);  
				int versionCode = packageInfo.versionCode;  
				int sdkVersion= Integer.parseInt(Build.VERSION.SDK);
				// Proceeds only when the configured package is this app (case ignored), the device
				// API level is at least extra.SDKversion, and extra.version is newer than the
				// installed one. An installed versionCode of 5 with extra.version 6 proceeds; with
				// extra.version 5 it stops.
				if (extra.packageName.equalsIgnoreCase(packageName)
						&& sdkVersion >= extra.SDKversion
						&& extra.version > versionCode) {
					// update starts from the configured package and version, which
					// parseUpdateJsonString uses as the floor for the server's vnu.
					update=new Update();
					update.packageName=extra.packageName;
					update.versionCode=extra.version;
					HttpClient httpclient = new DefaultHttpClient();
					// getUrl's result serves as a format string filled with 308 and the app id.
					String url=String.format(getUrl(), 308, keyAdMogo);
					L.i("AdsMOGO SDK", "update get url:"+url);
					HttpGet httpget = new HttpGet(url);
					HttpResponse response = httpclient.execute(httpget);
					L.d("AdsMOGO SDK", response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						
						if (response.getStatusLine().getStatusCode() == 200) {
							
							L.v("AdsMOGO SDK", "updata StatusCode 200");
							InputStream instream = entity.getContent();
							String jsonStr = convertStreamToString(instream);
							L.i("AdsMOGO SDK", "update Json:"+jsonStr);
							// convertStreamToString ends each line with a newline, so newlines are
							// stripped before the body is compared to an empty JSON array.
							boolean isNull = jsonStr.replace("\n", "").equals("[]");
							if (isNull) {
								L.e("AdsMOGO SDK", "updata return null");
							} else {
								parseUpdateJsonString(jsonStr);
							}
						} else {
							L.e("AdsMOGO SDK", "updata StatusCode not 200");
						}
		
					}
					// Runs whatever the status code; an exception before this line goes straight
					// to the catch instead.
					httpclient.getConnectionManager().shutdown();
				} else {
					L.d("AdsMOGO SDK", "update not conform  conditions");
				}
			} catch (Exception e) {
				L.w("AdsMOGO SDK", "Caught ClientProtocolException in update()", e);
			}

		}
	}

	/**
	 * Reads the whole stream line by line, adding a newline after each line, and closes the
	 * stream. Returns null if reading or closing throws.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()",
					e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				L.e("AdsMOGO SDK",
						"Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * Runs on the CheckUpdate thread. A missing key makes getString or getInt throw, and the catch
	 * then ends the check without a prompt.
	 */
	private void parseUpdateJsonString(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			L.v("AdsMOGO SDK", "parseUpdateJsonString");
			// The server version must be at least the configured one; equal versions still prompt.
			if (!TextUtils.isEmpty(json.getString("pk"))
					&& update.versionCode <= json.getInt("vnu")) {
				update.packageName=json.getString("pk");
				update.versionCode=json.getInt("vnu");
				update.description=json.getString("des");
				update.download_url=json.getString("url");
				update.version=json.getString("vna");
				update.date=json.getString("dt");
				try {
					// A failed label lookup leaves appName null, but the dialog is still shown.
					update.appName=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.loadLabel(
	                		activity.getPackageManager()).toString();
				} catch (PackageManager.NameNotFoundException e) {
					L.e("AdsMOGO SDK", "update err>" + e);
				}
				Message message = new Message();
				message.what = UPDATE_DOWN;
				updateHandler.sendMessage(message);
			} else {
				L.v("AdsMOGO SDK", "not updata");
			}

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Caught JSONException in parseUpdateJsonString()", e);
		}
	}

	/**
	 * Created with the no-argument constructor when this object is built, so it handles messages
	 * on the thread that constructed AdsMogoUpDate, and the dialog is shown there.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWN:
				String verNameTit = "版本名称:",verTimeTit = "发布时间:",verDialogTit = "发现新版本应用",
				updateBtn = "立即更新",later = "以后再说";
				startDownload = "开始下载";
				// Any country code other than cn switches all texts to English.
				if (!configCenter.getCountryCode().equals("cn")) {
					verNameTit = "Version:";
					verTimeTit = "Release Date:";
					verDialogTit = "New Version";
					updateBtn = "Update";
					startDownload="Downloading";
					later = "Remind me later";
				}
				try {
					String updatemessage =  new StringBuilder(verNameTit).append(
							update.version).append("\n").append(verTimeTit).append(update.date).append("\n\n").append(
									update.description).toString();
					AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				    builder.setTitle(verDialogTit)
							.setMessage(updatemessage).setPositiveButton(updateBtn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int whichButton) {
											Toast.makeText(activity,
													"\"" + update.appName + "\""+startDownload,Toast.LENGTH_SHORT)
													.show();
											final Intent serviceIntent = new Intent(
													activity, UpdateService.class);
											serviceIntent.putExtra(
													"mogo_title", update.appName);
											serviceIntent.putExtra(
													"mogo_link",
													update.download_url);
											activity.startService(serviceIntent);

										}
												}).setNegativeButton(later, null).show();
					// The prompt time is stored only after show returns. An exception while
					// building the dialog leaves the old time in place, so the next upDate checks
					// again.
					SharedPreferences mySharedPreferences = activity.getSharedPreferences(
							keyAdMogo, 0);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putLong("mogo_update_time",
					System.currentTimeMillis());
					editor.commit();
					
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "Show Update Dialog", e);
				}

				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Picks one third-level domain at random. nextDouble is below 1, so the cast gives 0 to size -
	 * 1; for example, 0.7 with three domains gives index 2.
	 */
	private static String getUrl(){
		Random random = new Random();
		int num = (int) (random.nextDouble() * AdsMogoRequestDomain.getThirdDomains().size());
		return "https://cfg." + AdsMogoRequestDomain.getSecondDomain() + AdsMogoRequestDomain.getThirdDomains().get(num)+ AdsMogoRequestDomain.urlUpdate;
	}
}
