/*
 * Runs one APK update per start request. onStartCommand reads the title and link extras and hands
 * the work to a new thread, because download does blocking network and file I/O. download streams
 * the HTTP body into the app's files directory while updating one progress notification, then
 * returns the file or null. On success the thread starts the package installer with the file's
 * URI, and in every case it then stops the service for that startId.
 */
package com.adsmogo.controller.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.adsmogo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the new version's APK ("mogo_link") into the app's storage with its progress in a
 * notification under "mogo_title", then opens the package installer for it and stops.
 */
public class UpdateService extends Service {
	private static final String CHANNEL_ID = "adsmogo_update";
	/**
	 * A fixed id, so each progress update replaces the same notification and cancel on failure
	 * removes it.
	 */
	private static final int NOTIFICATION_ID = 0x6d6f676f;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String title = intent.getStringExtra("mogo_title");
		final String link = intent.getStringExtra("mogo_link");
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(title, link);
				if (apk != null) {
					Intent installer = new Intent(Intent.ACTION_VIEW);
					installer.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					installer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installer);
				}
				// stopSelf(startId) stops the service only if no newer start request has arrived,
				// so a second download started meanwhile keeps the service running.
				stopSelf(startId);
			}
		}).start();
		// With START_NOT_STICKY, if the process is killed the service is not recreated and the
		// download is not retried.
		return START_NOT_STICKY;
	}

	private File download(String title, String link) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and up require a notification channel; older builds use the channel-less builder.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setContentTitle(title).setSmallIcon(android.R.drawable.stat_sys_download);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(link));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("status " + response.getStatusLine().getStatusCode());
			}
			long total = entity.getContentLength();
			// The file is named after the link's last path segment, which leaves out the query, so
			// ".../app.apk?x=1" becomes "app.apk".
			File apk = new File(getFilesDir(), Uri.parse(link).getLastPathSegment());
			InputStream in = entity.getContent();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long done = 0;
			int count;
			int percent = -1;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				// Notifies only when the length is known and the whole percent changes. For
				// example, with total 1,000,000 and done 8,192 the percent is 0, and since percent
				// starts at -1 that first update is shown; there are at most 101 updates in all.
				// An unknown length (-1) shows no progress.
				if (total > 0 && done * 100 / total != percent) {
					percent = (int) (done * 100 / total);
					manager.notify(NOTIFICATION_ID, builder.setProgress(100, percent, false)
							.setContentText(percent + "%").build());
				}
			}
			out.close();
			in.close();
			// setProgress(0, 0, false) removes the bar, and the done icon marks completion.
			manager.notify(NOTIFICATION_ID, builder.setProgress(0, 0, false).setContentText("100%")
					.setSmallIcon(android.R.drawable.stat_sys_download_done).build());
			return apk;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "update download failed: " + e);
			// Any exception, including the one thrown for a non-200 status, removes the
			// notification and yields null, so no installer is started.
			manager.cancel(NOTIFICATION_ID);
			return null;
		} finally {
			// Shuts the connection manager down whether the download worked or not, releasing its
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
