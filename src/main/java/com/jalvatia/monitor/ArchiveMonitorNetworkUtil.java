/*
 * Small HTTP and connectivity helpers for the monitor code. The static methods classify the active
 * network through ConnectivityManager and read length headers from an HttpResponse. performRequest
 * builds a new DefaultHttpClient on every call and sends a GET or POST, with an optional proxy and
 * extra headers. It returns the body as a String only for status 200, inflating it through
 * ArchiveMonitorUtil.unZlib when isGzipResponse says so. Failures end in null, and the client's
 * connection manager is shut down on every path.
 */
package com.jalvatia.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.jalvatia.util.Logger;

public class ArchiveMonitorNetworkUtil {
  public static final int CMWAP_GATEWAP_PORT = 80;
  public static final String CMWAP_GATEWAY = "10.0.0.172";
  public static final String CTWAP_GATEWAY = "10.0.0.200";

  /**
   * Keys and values of the raw map are cast to String, so any other type throws
   * ClassCastException. addHeader appends rather than replaces, so a name already on the request
   * is sent twice.
   */
  private void addHeaders(HttpUriRequest request, Map map) {
    Iterator iter = map.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      String val = (String) map.get(key);
      request.addHeader((String) key, val);
    }
  }

  private boolean isGzipResponse(HttpResponse response, String url) {
    boolean result = false;
    Header header = response.getLastHeader("Content-Encoding");
    // One fixed URL prefix is treated as compressed whatever the headers say. Otherwise the last
    // Content-Encoding header counts if it contains gzip or deflate.
    if (url.startsWith("http://stat.monitor.example/?Socket/scan2")) {
      result = true;
    } else if (header != null) {
      String value = header.getValue();
      if (value.contains("gzip") || value.contains("deflate")) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Codes are 0 for no active network, 1 for Wi-Fi, 2 for mobile and 3 for mobile MMS. Any other
   * type, or no ConnectivityManager at all, gives 4.
   */
  public static int getNetworkType(Context context) {
    int ret = 4;
    ConnectivityManager cManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cManager != null) {
      NetworkInfo info = cManager.getActiveNetworkInfo();
      if (info == null) {
        return 0;
      }
      switch (info.getType()) {
      case ConnectivityManager.TYPE_WIFI:
        ret = 1;
        break;

      case ConnectivityManager.TYPE_MOBILE:
        ret = 2;
        break;

      case ConnectivityManager.TYPE_MOBILE_MMS:
        ret = 3;
        break;

      default:
        break;
      }
    }
    return ret;
  }

  public static boolean isCtwap(Context context) {
    boolean ctwap = false;
    NetworkInfo ni = null;
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      ni = cm.getActiveNetworkInfo();
    }
    // The active network's extra info must equal ctwap exactly, ignoring case. The result is false
    // when there is no active network or no extra info.
    if (ni != null && (ni.getExtraInfo() != null) && (ni.getExtraInfo().toLowerCase().equals("ctwap")))
      ctwap = true;
    return ctwap;
  }

  public static boolean isWapNetwork(Context context) {
    boolean result = false;
    ConnectivityManager cManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cManager != null) {
      NetworkInfo info = cManager.getActiveNetworkInfo();
      if (info != null && info.getExtraInfo() != null) {
        // Any extra info ending in wap, ignoring case, counts, so both cmwap and ctwap give true.
        result = info.getExtraInfo().toLowerCase().endsWith("wap");
      }
    }
    return result;
  }

  public static boolean isWifiNetwork(Context context) {
    boolean isWifiNetwork = false;
    ConnectivityManager cManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cManager != null) {
      NetworkInfo ni = cManager.getActiveNetworkInfo();
      if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
        isWifiNetwork = true;
      }
    }
    return isWifiNetwork;
  }

  public static long parseContentLength(HttpResponse response) {
    long mContentLength = 0;
    Header header = response.getLastHeader("Content-Length");
    // The lower-case spelling is tried as a fallback. A missing or empty value gives 0, while a
    // non-numeric one makes Long.parseLong throw NumberFormatException.
    if (header == null) {
      header = response.getLastHeader("Content-length");
    }

    if (header != null) {
      String contentLength = header.getValue();
      if (contentLength != null && !TextUtils.isEmpty(contentLength)) {
        mContentLength = Long.parseLong(contentLength);
      }
    }
    return mContentLength;
  }

  public static long parseContentRange(HttpResponse response) {
    long value = 0;
    Header header = response.getLastHeader("Content-Range");
    if (header != null) {
      String valueString = "";
      String ranges = header.getValue();
      // The result is the total after the last slash, so bytes 0-99/1000 gives 1000. An unknown
      // total written as *, or a value with no slash, gives 0.
      int slashPos = ranges.lastIndexOf('/');
      if (slashPos > -1) {
        valueString = ranges.substring(slashPos + 1);
        if (!valueString.equals("*")) {
          value = Long.parseLong(valueString, 10);
        }

      }

    }
    return value;
  }

  public String performRequest(String url, HttpHost proxyHost) {
    return performRequest(url, proxyHost, true, null, null);
  }

  public String performRequest(String url, HttpHost proxyHost, boolean get, Map headers, byte[] postContent) {
    String result = null;
    HttpResponse response;
    HttpEntity entity;
    DefaultHttpClient httpClient = new DefaultHttpClient();
    httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000); // socket read timeout
    httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000); // connect timeout

    // Only spaces are escaped here. An otherwise invalid URL makes the HttpGet or HttpPost
    // constructor throw IllegalArgumentException, which happens outside the try.
    url = url.replaceAll(" ", "%20");
    Logger.i("ArchiveMonitorNetworkUtil", "url = " + url);

    if (proxyHost != null) {
      httpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxyHost);
    }

    HttpRequestBase request;
    int statusCode = 0;
    // GET sends no body. POST always gets the fixed Content-Type below and wraps postContent as
    // the entity, and caller headers are added after both.
    if (get) {
      request = new HttpGet(url);
    } else {
      request = new HttpPost(url);
      ((HttpPost) request).addHeader("Content-Type", "text/html; application/x-www-form-urlencoded; charset=UTF-8");
      ((HttpPost) request).setEntity(new ByteArrayEntity(postContent));
    }
    if (headers != null) {
      addHeaders(request, headers);
    }
    try {
      response = httpClient.execute(request);
      statusCode = response.getStatusLine().getStatusCode();
      Logger.i("ArchiveMonitorNetworkUtil", "statusCode = " + statusCode + ", url : " + url);
      if (statusCode == HttpStatus.SC_OK) {
        entity = response.getEntity();
        if (entity == null) {
          Logger.i("ArchiveMonitorNetworkUtil", "HttpEntity is null");
          result = null;
        } else {
          // Compressed handling applies to GET only; a POST body is always read as text. A null
          // from unZlib becomes a null result.
          if (get && isGzipResponse(response, url)) {
            InputStream in = entity.getContent();
            byte[] bs = ArchiveMonitorUtil.unZlib(in);
            if (bs != null) {
              result = new String(bs);
            } else {
              result = null;
            }
          } else {
            result = EntityUtils.toString(entity);
          }
          Logger.i("ArchiveMonitorNetworkUtil", "rspContent : " + result);
          entity.consumeContent();
        }
      } else {
        result = null;
      }
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      result = null;
    } catch (ClientProtocolException e) {
      e.printStackTrace();
      result = null;
    } catch (IOException e) {
      // Unlike the handlers above, this one leaves result as it was. An IOException thrown after
      // the body was read, for example by consumeContent, therefore still returns that body.
      e.printStackTrace();
    } finally {
      if (httpClient != null) {
        httpClient.clearRequestInterceptors();
        // Shutting down the connection manager closes all connections of this per-call client, so
        // it cannot be reused after return.
        httpClient.getConnectionManager().shutdown();
      }
    }
    return result;
  }
}
