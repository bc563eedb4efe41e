/*
 * Downloads each URL's archive in turn into the app's files directory, resuming from a ".part"
 * file, and turns progress, HTTP status, completion and failure into notifications. startScan
 * finds the first URL whose final file is missing and runs download on a new thread. download only
 * posts numbered messages to the handler. When download returns, whether or not it succeeded, the
 * next scan step is posted with the following index, so a scan runs at most one download at a
 * time. The package-private on* methods build the notifications and the install prompt, keyed by
 * archive name so each archive's notification is replaced in place.
 */
package com.jalvatia.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import com.jalvatia.util.Logger;

/**
 * Downloads the Android package archives (APKs) at the given URLs one after another into the
 * app's own storage, resuming a partly downloaded one, and reports through its
 * ArchiveMonitorDownloadHandler, which must be made on a thread with a looper.
 */
public class ArchiveMonitorDownloadService {
  private static final String TAG = "ArchiveMonitorDownloadService";
  private static final String CHANNEL_ID = "archive_monitor";

  final Context context;
  int scanIndex;
  private final List<String> urls;
  private final ArchiveMonitorDownloadHandler handler;
  private final NotificationManager notificationManager;

  public ArchiveMonitorDownloadService(Context context, List<String> urls) {
    this.context = context;
    this.urls = urls;
    handler = new ArchiveMonitorDownloadHandler(this);
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Notification channels exist only from API 26. newNotification passes CHANNEL_ID to the
    // builder on those same versions, so the channel must be created first. IMPORTANCE_LOW keeps
    // the frequent progress updates silent.
    if (Build.VERSION.SDK_INT >= 26) {
      notificationManager.createNotificationChannel(
          new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
    }
  }

  /**
   * From index on, downloads the next archive not yet downloaded in full on a worker thread; when
   * that download ends, the handler continues the scan at the following index.
   */
  public void startScan(int index) {
    // A URL whose final file exists is skipped, but a leftover ".part" file doesn't count, so an
    // interrupted download is picked up again. Example: with no file for urls[0] and index 0,
    // urls[0] is started with next = 1. When index is at or past the end, only the finished line
    // is logged.
    for (int i = index; i < urls.size(); i++) {
      final String url = urls.get(i);
      if (!getArchiveFile(url).exists()) {
        final int next = i + 1;
        new Thread(new Runnable() {
          @Override
          public void run() {
            download(url);
            // This is posted after both success and failure, so a failed URL is not retried within
            // this scan. arg1 carries the index to continue from.
            handler.obtainMessage(100, next, 0).sendToTarget();
          }
        }).start();
        return;
      }
      Logger.i(TAG, "already downloaded : " + url);
    }
    Logger.i(TAG, "scan finished at " + index);
  }

  /**
   * The file name is the URL's last path segment, so two URLs ending in the same segment share one
   * file and one notification.
   */
  File getArchiveFile(String url) {
    return new File(context.getFilesDir(), Uri.parse(url).getLastPathSegment());
  }

  private void download(String url) {
    File file = getArchiveFile(url);
    File part = new File(file.getPath() + ".part");
    // done holds the bytes already in the part file, and is 0 when that file doesn't exist, since
    // File.length returns 0 then. Example: 4096 bytes kept gives the header "bytes=4096-".
    long done = part.length();
    handler.sendEmptyMessage(0);
    DefaultHttpClient httpClient = new DefaultHttpClient();
    // The client allows 10 s to connect and 10 s of silence between reads. A connect timeout is
    // caught on its own below.
    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
    HttpGet request = new HttpGet(url);
    if (done > 0) {
      request.addHeader("Range", "bytes=" + done + "-");
    }
    try {
      HttpResponse response = httpClient.execute(request);
      int statusCode = response.getStatusLine().getStatusCode();
      long total;
      // A 206 means the Range was honoured, so bytes are appended. A 200 means the whole archive
      // is coming, so done restarts at 0 and, since the append flag is done > 0, the part file is
      // overwritten. Any other status is reported with its code and nothing is written.
      if (statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
        total = ArchiveMonitorNetworkUtil.parseContentRange(response);
      } else if (statusCode == HttpStatus.SC_OK) {
        done = 0;
        total = ArchiveMonitorNetworkUtil.parseContentLength(response);
      } else {
        handler.obtainMessage(3, url).sendToTarget();
        handler.obtainMessage(5, statusCode, 0, url).sendToTarget();
        return;
      }
      InputStream in = response.getEntity().getContent();
      FileOutputStream out = new FileOutputStream(part, done > 0);
      byte[] buffer = new byte[8192];
      int count;
      int percent = -1;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
        done += count;
        // percent starts at -1, so the first chunk always reports; after that only a change in
        // whole percent is posted. Example: total 20000 and a first read of 8192 gives 819200 /
        // 20000 = 40. When total is 0 or less, meaning the length is unknown, no progress is
        // posted at all.
        if (total > 0 && done * 100 / total != percent) {
          percent = (int) (done * 100 / total);
          handler.obtainMessage(4, percent, 0, url).sendToTarget();
        }
      }
      out.close();
      in.close();
      // done counts from the start of the archive, including resumed bytes, so total must be the
      // full length. A short body or a failed rename becomes the IOException below, and the part
      // file is left for a later resume.
      if ((total > 0 && done < total) || !part.renameTo(file)) {
        throw new IOException("incomplete download of " + url);
      }
      handler.obtainMessage(2, file.getPath()).sendToTarget();
    } catch (ConnectTimeoutException e) {
      handler.sendEmptyMessage(1);
      handler.obtainMessage(3, url).sendToTarget();
    } catch (IOException e) {
      Logger.i(TAG, "download failed : " + e);
      handler.obtainMessage(3, url).sendToTarget();
    } finally {
      // Releases the client's connections on every path, including the early return on a bad
      // status.
      httpClient.getConnectionManager().shutdown();
    }
  }

  private Notification.Builder newNotification(String name) {
    Notification.Builder builder = Build.VERSION.SDK_INT >= 26
        ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
    return builder.setContentTitle(name).setSmallIcon(android.R.drawable.stat_sys_download);
  }

  private void notify(String name, Notification.Builder builder) {
    // The notification id is the name's hash, so each archive keeps one notification that later
    // calls replace.
    notificationManager.notify(name.hashCode(), builder.build());
  }

  void onDownloadProgress(String url, int percent) {
    String name = getArchiveFile(url).getName();
    notify(name, newNotification(name).setContentText(percent + "%").setProgress(100, percent, false)
        .setOngoing(true));
  }

  void onDownloadStatus(String url, int status) {
    String name = getArchiveFile(url).getName();
    notify(name, newNotification(name).setContentText("HTTP " + status));
  }

  /**
   * Builds a notification whose tap reopens the install prompt, and also opens that prompt at
   * once. FLAG_ACTIVITY_NEW_TASK is needed because context need not be an activity. The text
   * language follows isCountryCodeChina.
   */
  void onDownloadComplete(String path) {
    File file = new File(path);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    String text = ArchiveMonitorUtil.isCountryCodeChina() ? "下载完成" : "Download complete";
    notify(file.getName(), newNotification(file.getName()).setContentText(text)
        .setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)));
    context.startActivity(intent);
  }

  /**
   * Reports a failure both as a short toast and as an error notification, which replaces the
   * progress notification.
   */
  void onDownloadError(String url) {
    String hint = ArchiveMonitorUtil.isCountryCodeChina() ? "下载失败" : "Download failed";
    String name = getArchiveFile(url).getName();
    Toast.makeText(context, hint + " : " + name, Toast.LENGTH_SHORT).show();
    notify(name, newNotification(name).setContentText(hint).setSmallIcon(android.R.drawable.stat_notify_error));
  }
}
