/*
 * Static slot for a shared NotificationManager, null until something assigns it.
 */
package com.dranero.escore.notification;

import android.app.NotificationManager;

public class NotificationHolder {
	/** Set by DeviceInfoCollector.initSdk. */
	public static NotificationManager notificationManager;
}
