/*
 * Tests ArchiveMonitorNetworkUtil against a stub server and against Apache HttpResponse objects
 * built by hand. Requests must return the body for status 200 and null otherwise, and POST must
 * send its headers and body. A zlib-deflated answer must come back inflated. The network-type
 * helpers must read the active NetworkInfo, and the Content-Length and Content-Range parsers must
 * give 0 when the header is missing.
 */
package com.jalvatia.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArchiveMonitorNetworkUtilTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private final ArchiveMonitorNetworkUtil util = new ArchiveMonitorNetworkUtil();

  @Before
  public void setUp() throws Exception {
    Files.write(new File(tmp.newFolder("download.monitor.example"), "plain").toPath(), "hello".getBytes());
    ByteArrayOutputStream deflated = new ByteArrayOutputStream();
    DeflaterOutputStream out = new DeflaterOutputStream(deflated);
    out.write("inflated answer".getBytes(StandardCharsets.UTF_8));
    out.close();
    // The stat host's index file holds zlib-deflated text that the utility must inflate before
    // returning it.
    Files.write(new File(tmp.newFolder("stat.monitor.example"), "index").toPath(), deflated.toByteArray());
    StubServer.serve(tmp.getRoot());
  }

  @Test
  public void getReturnsBody() {
    assertEquals("hello", util.performRequest("http://download.monitor.example/plain", null));
  }

  @Test
  public void postSendsHeadersAndBody() {
    // Passing headers and a body makes this a POST, as the logged request shows.
    util.performRequest("http://download.monitor.example/plain", null, false,
        Collections.singletonMap("X-Token", "abc"), "a=1".getBytes());
    StubServer.Request request = StubServer.log.get(0);
    assertEquals("POST", request.method);
    assertEquals("abc", request.headers.getFirst("X-Token"));
    assertEquals("a=1", request.body);
  }

  @Test
  public void nonOkStatusGivesNull() {
    // No file exists at /none, so the server answers 404 and the utility gives null.
    assertNull(util.performRequest("http://download.monitor.example/none", null));
  }

  @Test
  public void codedAnswersAreDecoded() {
    // A request to the stat host's root with a query string is answered from its index file, and
    // the reply is inflated.
    assertEquals("inflated answer", util.performRequest("http://stat.monitor.example/?Socket/scan2", null));
    // Even with gzip accepted and the flag set, an uncompressed body comes back as plain text.
    assertEquals("hello", util.performRequest("http://download.monitor.example/plain", null, true,
        Collections.singletonMap("Accept-Encoding", "gzip"), null));
    // Bytes that are not zlib data give null rather than an exception.
    assertNull(ArchiveMonitorUtil.unZlib(new ByteArrayInputStream("hello".getBytes())));
  }

  @Test
  public void networkTypeHelpers() {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    // No active network gives type 0, a mobile network gives 2 and Wi-Fi gives 1.
    assertEquals(0, ArchiveMonitorNetworkUtil.getNetworkType(app));
    NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
    // The APN name travels in the NetworkInfo's extra info; CTWAP counts as both CTWAP and WAP.
    shadowOf(mobile).setExtraInfo("CTWAP");
    shadowOf(cm).setActiveNetworkInfo(mobile);
    assertEquals(2, ArchiveMonitorNetworkUtil.getNetworkType(app));
    assertTrue(ArchiveMonitorNetworkUtil.isCtwap(app));
    assertTrue(ArchiveMonitorNetworkUtil.isWapNetwork(app));
    assertFalse(ArchiveMonitorNetworkUtil.isWifiNetwork(app));
    // The lower-case cmwap also counts as WAP.
    shadowOf(mobile).setExtraInfo("cmwap");
    assertTrue(ArchiveMonitorNetworkUtil.isWapNetwork(app));
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertEquals(1, ArchiveMonitorNetworkUtil.getNetworkType(app));
    assertTrue(ArchiveMonitorNetworkUtil.isWifiNetwork(app));
  }

  @Test
  public void parsesLengthAndRange() {
    BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 206, "Partial");
    // A 206 response with no headers gives 0 from both parsers.
    assertEquals(0, ArchiveMonitorNetworkUtil.parseContentLength(response));
    assertEquals(0, ArchiveMonitorNetworkUtil.parseContentRange(response));
    // The header name is written "Content-length", and Apache's header lookup ignores case.
    response.addHeader("Content-length", "15000");
    response.addHeader("Content-Range", "bytes 5000-19999/20000");
    assertEquals(15000, ArchiveMonitorNetworkUtil.parseContentLength(response));
    // parseContentRange gives the total after the slash, 20000, not the length of the range.
    assertEquals(20000, ArchiveMonitorNetworkUtil.parseContentRange(response));
  }
}
