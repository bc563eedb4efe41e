/*
 * Stand-in for the Adobe AIR runtime's extension API, which only the AIR host has: the members
 * that the extension calls, plus setActivity, the seam through which the host hands a context its
 * Activity, and the events list, where dispatchStatusEventAsync records what the host would get.
 * Not part of the library's jar.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	/** The status events dispatched, each as { code, level }, in order. */
	public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** The host's seam: the Activity that the AIR application runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/** The id of the app's resource named "type.name", 0 when there is none. */
	public int getResourceId(String resourceString) {
		String[] typeAndName = resourceString.split("\\.", 2);
		return activity.getResources().getIdentifier(typeAndName[1], typeAndName[0], activity.getPackageName());
	}

	/**
	 * Runs synchronously on the caller's thread and sends nothing to ActionScript, unlike AIR,
	 * which delivers a StatusEvent asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		events.add(new String[] { code, level });
	}
}
