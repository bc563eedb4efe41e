/*
 * Each request gets a new DefaultHttpClient with 15-second connect and read timeouts and is sent
 * as a GET. The client's connection manager is shut down in finally, so no connection outlives the
 * call. getContentByGetType returns the UTF-8 body on status 200 and null otherwise.
 * getStatusCodeByGetType returns the status, or -1 on any exception. Errors are logged, never
 * thrown to the caller.
 */
package com.adsmogo.controller;

import com.adsmogo.util.L;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * GET requests to the ad platform's servers, with bounded timeouts.
 */
public class AdsMogoNetWorkHelper {
	/**
	 * In milliseconds; used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * -1 is never an HTTP status, so callers can tell a failed request from a real answer.
	 */
	private static final int REQUEST_FAILED = -1;

	private HttpResponse get(DefaultHttpClient httpClient, String url, HashMap<String, String> headers)
			throws Exception {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);
		HttpGet request = new HttpGet(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
		}
		return httpClient.execute(request);
	}

	/**
	 * The body, or null when the request fails or the status isn't 200.
	 */
	public String getContentByGetType(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = get(httpClient, url, null);
			// Any other status, for example 404, falls through to null without a log entry.
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is read here, before finally shuts the connection manager down, because
				// the shutdown closes the connection the body comes from.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getContentByGetType err:" + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	public int getStatusCodeByGetType(String url) {
		return getStatusCodeByGetType(url, null);
	}

	/**
	 * The status of the answer, or -1 when the request fails.
	 */
	public int getStatusCodeByGetType(String url, HashMap<String, String> headers) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			return get(httpClient, url, headers).getStatusLine().getStatusCode();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getStatusCodeByGetType err:" + e);
			return REQUEST_FAILED;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
