/*
 * Calls the delegate at once when a network is connected. Otherwise it registers a connectivity
 * receiver on the application context, which calls the delegate on the first broadcast that sees a
 * connection and then unregisters itself.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Waits for a connected network, then tells its delegate once.
 */
public class AdsMogoNetwork {

	public interface NetworkJudgeDelegate {
		void NetworkConnectedSuccess();
	}

	public void startNetworkJudge(final NetworkJudgeDelegate delegate, Activity activity) {
		if (isConnected(activity)) {
			delegate.NetworkConnectedSuccess();
			return;
		}
		L.i("AdsMOGO SDK", "network is not connected, waiting");
		// Uses the application context so the receiver outlives the activity, and registration and
		// unregistration go through the same context.
		final Context context = activity.getApplicationContext();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				if (isConnected(context)) {
					// Unregisters before the callback so later connectivity broadcasts don't call
					// the delegate again.
					context.unregisterReceiver(this);
					delegate.NetworkConnectedSuccess();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
