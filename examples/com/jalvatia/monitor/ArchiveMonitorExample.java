/*
 * Makes an ArchiveMonitorDownloadService for an Activity and two URLs and starts its scan at index
 * 0. It then steps the main looper one task at a time until scanIndex reaches the list size or 20
 * seconds pass, printing each new toast. Afterwards it prints the requests the server logged, the
 * active notifications, the next started activity's intent and, for each URL, the size of its
 * archive file.
 */
package com.jalvatia.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The archive monitor's start: downloads two archives from the stand-in server, one that exists
 * and one that doesn't, and prints what the handler reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveMonitorExample {

  @Test
  public void downloadTwoArchives() throws Exception {
    StubServer.serve(new File("examples/server"));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> urls = Arrays.asList("http://download.monitor.example/apps/demo.apk",
        "http://download.monitor.example/apps/missing.apk");
    ArchiveMonitorDownloadService service = new ArchiveMonitorDownloadService(activity, urls);
    service.startScan(0);
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    int toasts = 0;
    // The loop stops when scanIndex reaches 2, meaning both URLs are handled, or when time runs
    // out; a timeout isn't reported, and the prints simply follow.
    for (long end = System.currentTimeMillis() + 20000; service.scanIndex < urls.size()
        && System.currentTimeMillis() < end;) {
      // An idle looper means the work is still on another thread, so the loop sleeps 20 ms instead
      // of spinning.
      if (looper.isIdle()) {
        Thread.sleep(20);
        continue;
      }
      // Running one task at a time lets a toast be seen right after the task that showed it. If
      // one task shows several toasts, only the latest text is printed.
      looper.runOneTask();
      if (ShadowToast.shownToastCount() > toasts) {
        toasts = ShadowToast.shownToastCount();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
      }
    }
    for (StubServer.Request request : StubServer.log) {
      System.out.println("server saw: " + request.method + " " + request.url);
    }
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    for (StatusBarNotification sbn : manager.getActiveNotifications()) {
      System.out.println("notification: " + sbn.getNotification().extras.get(Notification.EXTRA_TITLE)
          + " - " + sbn.getNotification().extras.get(Notification.EXTRA_TEXT));
    }
    // When no activity was started this is null, and the next line then throws.
    Intent installer = shadowOf(activity).getNextStartedActivity();
    System.out.println("installer: " + installer.getAction() + " " + installer.getData() + " " + installer.getType());
    for (String url : urls) {
      File file = service.getArchiveFile(url);
      System.out.println(file.getName() + ": " + (file.exists() ? file.length() + " bytes" : "not downloaded"));
    }
  }
}
