/*
 * Runs ArchiveMonitorDownloadService against a stub HTTP server that serves files from a temporary
 * folder, one folder per host name. Each scan starts at index 0 and the test waits until scanIndex
 * equals the URL count, meaning every URL has been handled. The checks cover a full download and
 * the installer intent it opens, and a 404 with its notification and localized toast. They also
 * cover a connection cut mid-body that must not stop the next URL, and a resume from an existing
 * .part file using a Range header.
 */
package com.jalvatia.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ArchiveMonitorDownloadServiceTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private Activity activity;
  /**
   * 20000 bytes, the length the cut-download server announces before sending only part of it.
   */
  private byte[] data = new byte[20000];

  @Before
  public void setUp() throws Exception {
    // A US locale makes the notification texts English; one test switches to Chinese.
    Locale.setDefault(Locale.US);
    // Seed 1 gives the same random archive on every run.
    new Random(1).nextBytes(data);
    Files.write(new File(tmp.newFolder("download.monitor.example", "apps"), "a.apk").toPath(), data);
    StubServer.serve(tmp.getRoot());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private ArchiveMonitorDownloadService scan(String name) throws Exception {
    return scan(Arrays.asList("http://download.monitor.example/apps/" + name));
  }

  private ArchiveMonitorDownloadService scan(final List<String> urls) throws Exception {
    final ArchiveMonitorDownloadService service = new ArchiveMonitorDownloadService(activity, urls);
    service.startScan(0);
    // scanIndex passes the last URL only after every download has ended, whether it succeeded or
    // failed.
    TestSupport.runUntil(() -> service.scanIndex == urls.size());
    return service;
  }

  private String notificationText() {
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reads the text of the first active notification, which in these tests belongs to the single
    // URL scanned.
    return manager.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TEXT);
  }

  @Test
  public void downloadsArchiveAndOpensInstaller() throws Exception {
    File file = scan("a.apk").getArchiveFile("http://download.monitor.example/apps/a.apk");
    assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    assertEquals("Download complete", notificationText());
    Intent installer = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    assertEquals(file.getPath(), installer.getData().getPath());
  }

  @Test
  public void missingArchiveShowsStatusAndFailureInChinese() throws Exception {
    Locale.setDefault(Locale.CHINA);
    ArchiveMonitorDownloadService service = scan("missing.apk");
    // The notification shows the HTTP status, while the toast shows the Chinese failure text with
    // the file name.
    assertEquals("HTTP 404", notificationText());
    assertEquals("下载失败 : missing.apk", ShadowToast.getTextOfLatestToast());
    // A failed download must leave no archive file behind.
    assertFalse(service.getArchiveFile("http://download.monitor.example/apps/missing.apk").exists());
  }

  @Test
  public void cutDownloadEndsItsNotificationAndScanGoesOn() throws Exception {
    // Port 0 lets the system pick a free port, which the URL below then names.
    ServerSocket cutting = new ServerSocket(0);
    new Thread(() -> {
      try (Socket socket = cutting.accept()) {
        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // Reads request lines until the blank line that ends the headers.
        while (!request.readLine().isEmpty()) {
        }
        // The response promises 20000 bytes but sends only 5000, and closing the socket cuts the
        // body short.
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes());
        socket.getOutputStream().write(data, 0, 5000);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }).start();
    String cut = "http://download.monitor.example:" + cutting.getLocalPort() + "/apps/cut.apk";
    List<String> urls = Arrays.asList(cut, "http://download.monitor.example/apps/a.apk");
    ArchiveMonitorDownloadService service = scan(urls);
    cutting.close();
    // The second URL still downloads after the first one fails, so one failure does not end the
    // scan.
    assertTrue(service.getArchiveFile(urls.get(1)).exists());
    assertFalse(service.getArchiveFile(cut).exists());
    // The failed download's notification is looked up by the hash of its file name, which serves
    // as its id.
    Notification failed = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification("cut.apk".hashCode());
    assertEquals("Download failed", failed.extras.getString(Notification.EXTRA_TEXT));
    // The failure notification must no longer be marked ongoing, so it can be dismissed.
    assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
  }

  @Test
  public void partialArchiveResumesWithRange() throws Exception {
    // A 5000-byte a.apk.part in the files directory holds the first part of the archive.
    Files.write(new File(activity.getFilesDir(), "a.apk.part").toPath(), Arrays.copyOf(data, 5000));
    File file = scan("a.apk").getArchiveFile("http://download.monitor.example/apps/a.apk");
    // The request asks only for bytes from 5000 on, and the result must equal the part plus the
    // rest.
    assertEquals("bytes=5000-", StubServer.log.get(0).headers.getFirst("Range"));
    assertArrayEquals(data, Files.readAllBytes(file.toPath()));
  }
}
