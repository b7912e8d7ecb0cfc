/*
 * Tests where SplashActivity leads. On a first run it goes to WelcomeActivity, whose start button
 * leads to LoginActivity and clears "isFirstIn" in "freeAd". A later start goes straight to login,
 * and with a login saved by loggedIn the splash leads to StartActivity and then MainActivity.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.freead.ui.LoginActivity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.SplashActivity;
import com.example.freead.ui.StartActivity;
import com.example.freead.ui.WelcomeActivity;

/** The start, the welcome pages on a first run, the auto-login with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void firstRunShowsWelcomeThenLoginAndNextStartGoesToLogin() {
		launch(SplashActivity.class);
		WelcomeActivity welcome = follow(WelcomeActivity.class);
		((Button) welcome.findViewById(R.id.welcome_three_btn_start)).performClick();
		follow(LoginActivity.class);
		// The default of true makes a missing key fail the check as well as a wrong value.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("freeAd", 0).getBoolean("isFirstIn", true));

		// The second start in the same test keeps the preferences the first run wrote, so the
		// welcome pages are skipped.
		launch(SplashActivity.class);
		follow(LoginActivity.class);
	}

	@Test
	public void savedLoginLogsInAndOpensTheHomeTab() {
		String phone = registeredUser();
		// loggedIn stores the login and sets "isFirstIn" to false, so the splash takes the
		// saved-login path.
		loggedIn(phone);
		launch(SplashActivity.class);
		follow(StartActivity.class);
		MainActivity main = follow(MainActivity.class);
		assertEquals(phone, RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).getString("username", null));
		assertEquals(main.getClass(), MainActivity.class);
	}
}
