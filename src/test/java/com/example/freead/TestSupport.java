package com.example.freead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.example.freead.ui.ZApplication;
import com.loopj.android.http.AsyncHttpClient;

import apiserver.ApiServer;

/** What the tests share: the API server replacement (started once per run), the looper, the next screen. */
public final class TestSupport {
	private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 100000000L);

	private TestSupport() {
	}

	public static void startServer() {
		try {
			ApiServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * loopj posts its callbacks to the main looper: run it, its clock going on with real time, until the condition
	 * holds (max ~10 s).
	 */
	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			advance(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out waiting for the app");
		}
	}

	/** An action run while the app's requests fail at once (its shared client goes through a closed port). */
	public interface Offline {
		void run() throws Exception;
	}

	public static void offline(Offline action) throws Exception {
		AsyncHttpClient client = ZApplication.getHttpClient();
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		client.setProxy("127.0.0.1", closed);
		client.setMaxRetriesAndTimeout(0, 0);
		try {
			action.run();
		} finally {
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			client.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
		}
	}

	/** Lets the app's clock run on (animations, delayed messages). */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits until the app starts its next screen, checks that it is the expected one, and starts it. */
	public static <T extends Activity> T follow(Class<T> type) {
		Intent next = waitForNext();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return launch(type, next);
	}

	public static Intent waitForNext() {
		Intent[] next = new Intent[1];
		idleUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	public static void awaitToast(String text) {
		idleUntil(() -> ShadowToast.showedToast(text));
	}

	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** A call to the API server replacement, as the app makes it; returns its JSON answer. */
	public static JSONObject api(String path, String... keysAndValues) {
		try {
			return new JSONObject(post("http://127.0.0.1/index.php?s=/Api/" + path, keysAndValues));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String post(String url, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return read(c.getInputStream());
	}

	public static String get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Registers a new user on the API server replacement and returns its phone (the password is "123456"). */
	public static String registeredUser() {
		String phone = newPhone();
		JSONObject answer = api("Public/register", "username", phone, "password", "123456", "repassword", "123456");
		assertEquals(answer.toString(), 1, answer.optInt("status"));
		return phone;
	}

	/** A user logged in the way LoginActivity leaves the app (its SharedPreferences), past the welcome pages. */
	public static JSONObject loggedIn(String phone) {
		JSONObject login = api("Public/login", "username", phone, "password", "123456", "channelId", "1234567890123456789", "deviceType", "1");
		assertNotNull(login.optString("uid", null));
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("User", 0).edit().putString("uid", login.optString("uid")).putString("username", phone)
				.putString("publicId", login.optString("publicId")).putString("channelId", "1234567890123456789")
				.putString("share", login.optString("share")).putString("score", login.optString("score")).commit();
		app.getSharedPreferences("freeAd", 0).edit().putString("uid", login.optString("uid")).putString("username", phone)
				.putString("publicId", login.optString("publicId")).putString("password", "123456").putString("channelId", "1234567890123456789")
				.putBoolean("Login_success", true).putBoolean("isFirstIn", false).commit();
		return login;
	}
}
