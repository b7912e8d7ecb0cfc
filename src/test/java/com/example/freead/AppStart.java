package com.example.freead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/**
 * The app's start, not a test: Robolectric is the app's host here. Starts the API server replacement, launches the
 * manifest's launcher Activity, runs the main looper through the splash and prints each screen and toast.
 * Run by the README's start command; surefire's default run leaves it out (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app, launchers.get(0).activityInfo.name);
		int toasts = 0;
		for (int step = 0; step < 100 && intent != null; step++) {
			show(intent);
			intent = null;
			// about 10 s of the app's time for this screen, or until it starts the next one
			for (int i = 0; i < 100 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				if (ShadowToast.shownToastCount() > toasts) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				}
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	private static void show(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		TextView title = activity.findViewById(R.id.common_titlebar_tv_title);
		System.out.println("screen: " + type.getSimpleName() + (title == null ? "" : " (" + title.getText() + ")"));
	}
}
