/*
 * Checks the app's update flow against the local API server. A test raises the version the server
 * reports, waits for the app's offer, accepts it and waits for the download dialog to close. The
 * server's package is an archive whose only entry is a text AndroidManifest.xml, so each flow ends
 * with the "更新失败!" toast after the progress has reached 100%.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.freead.ui.MainActivity;
import com.example.freead.ui.SplashActivity;
import com.example.freead.ui.WelcomeActivity;
import com.example.freead.util.DownLoadFileTask;
import com.example.freead.view.UpdatingDialog;

import apiserver.ApiServer;

/** The update offered at the start and from the personal tab, its download, the package check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@After
	public void sameVersion() {
		// Public/version reads this property on each request, so without clearing it a later test
		// would still be answered "2.0".
		System.clearProperty("apiserver.ver");
	}

	@Test
	public void splashDownloadsTheNewerVersionRejectsTheForeignPackageAndGoesOn() {
		ApiServer.setVersion("2.0");
		launch(SplashActivity.class);
		AlertDialog offer = awaitAlert("发现最新版本，是否更新");
		Dialog updating = accept(offer);
		assertTrue(updating instanceof UpdatingDialog);
		follow(WelcomeActivity.class);
		assertFailedAfterFullDownload(updating);
		// After the failed check, no downloaded package is left on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "freeAd.apk").exists());
	}

	@Test
	public void personalTabSaysLatestThenItsFailedUpdateClosesTheDialog() {
		loggedIn(registeredUser());
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.radio_own).performClick();
		idleUntil(() -> main.findViewById(R.id.fragment_personal_ll_version) != null);
		main.findViewById(R.id.fragment_personal_ll_version).performClick();
		awaitAlert("当前已经是最新版本,无需更新!");

		// The version is raised only after the first check, so the same tab shows both answers.
		// The first alert can still be the latest one, so awaitAlert waits for the other message.
		ApiServer.setVersion("2.0");
		main.findViewById(R.id.fragment_personal_ll_version).performClick();
		Dialog updating = accept(awaitAlert("发现最新版本，是否立即更新？"));
		assertTrue(updating instanceof UpdatingDialog);
		awaitToast("更新失败!");
		assertFailedAfterFullDownload(updating);
		assertFalse(main.isFinishing());
	}

	@Test
	public void failedDownloadThrows() {
		File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.apk");
		DownLoadFileTask task = new DownLoadFileTask(new Handler(Looper.getMainLooper()));
		// The host is under the reserved .example domain, so the request cannot complete and
		// getFile must pass that failure on as an IOException.
		assertThrows(IOException.class, () -> task.getFile("http://files.example/data/app/none.apk", dest));
	}

	private static AlertDialog awaitAlert(String message) {
		// Polls until the newest alert carries exactly this message. String.valueOf turns the
		// CharSequence, or a null one, into text for the comparison.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Dialog accept(AlertDialog offer) {
		// Idling the main looper runs the work the click posted, so the newest dialog afterwards
		// is the one the click opened.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void assertFailedAfterFullDownload(Dialog updating) {
		// A progress of 100 and the "100%" label show that the failure came after the whole file
		// was read, not while connecting.
		idleUntil(() -> !updating.isShowing());
		assertTrue(lastToast(), ShadowToast.showedToast("更新失败!"));
		assertEquals(100, ((ProgressBar) updating.findViewById(R.id.status_progressBar)).getProgress());
		assertEquals("100%", ((TextView) updating.findViewById(R.id.dialog_status_edittext)).getText().toString());
	}
}
