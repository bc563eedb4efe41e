/*
 * Checks the update flow started by a banner. The served config names a package and version, and
 * the update endpoint answers with version 5, a description and an APK URL. The test expects an
 * AlertDialog showing the version, release date and description. Its positive button must start
 * UpdateService with a title extra, and running that service must download the APK and start the
 * package installer on the downloaded file.
 */
package com.adsmogo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.runUntil;
import static testsupport.TestSupport.serve;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.adsmogo.AdsMogoTestBase;
import com.adsmogo.controller.service.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdsMogoUpDateTest extends AdsMogoTestBase {

	@Test
	public void newerVersionShowsDialogWhoseButtonDownloadsAndInstalls() throws Exception {
		// The update answer's vna, dt and des fields are what the dialog text is built from in the
		// assertion below.
		serve(tmp, "cfg/config/308/app/us/2", config(",\"pk\":\"com.adsmogo.ane\",\"ver\":\"5\""),
				"cfg/update/308/app", "{\"pk\":\"com.adsmogo.ane\",\"vnu\":5,\"des\":\"Fixes\",\"url\":\"http://cfg.mediation.example.com/apk/app-5.apk\",\"vna\":\"1.4\",\"dt\":\"2026-12-01\"}",
				"cfg/apk/app-5.apk", "new version bytes");
		banner("app", false);
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version:1.4\nRelease Date:2026-12-01\n\nFixes", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The update request goes out over https even though the test serves plain files.
		assertTrue(find("/update/308/app").url.startsWith("https://cfg."));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the button's click work, which starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("AdsMogo", start.getStringExtra("mogo_title"));
		// Robolectric does not run a started service by itself, so the service is created and
		// given its start command by hand.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		Application app = activity.getApplication();
		// The download runs off the main thread, so the test waits until the installer activity
		// has been started.
		runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data points at the downloaded file, whose bytes must match the served
		// APK content.
		assertEquals("new version bytes", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath())));
	}
}
