/*
 * Robolectric tests that drive the personal tab of MainActivity and the screens it opens, checking
 * each one against the local API server. Each test makes its own user through TestSupport or
 * scoredUser, opens the tab with personalTab, presses views with click and takes each started
 * screen with follow. Screens that show web pages are checked by the last URL their WebView was
 * asked to load, and that URL is then fetched with get to check the server's page. The app learns
 * who is logged in from the "User" and "freeAd" SharedPreferences that loggedIn writes, and some
 * tests read those preferences back.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.freead.ui.FeedBackActivity;
import com.example.freead.ui.HelpActivity;
import com.example.freead.ui.LoginActivity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.MyCollectionActivity;
import com.example.freead.ui.MyNewsActivity;
import com.example.freead.ui.MyPointActivity;
import com.example.freead.ui.ProtocolActivity;
import com.example.freead.ui.RegisterActivity;
import com.example.freead.ui.ServersCenterActivitry;
import com.example.freead.ui.StatisticsActivity;
import com.example.freead.ui.UserSettingActivity;
import com.example.freead.util.ACache;

/** Profile, personal tab, points, messages, statistics, agreement, collection tabs, feedback, help. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	@BeforeClass
	public static void server() {
		// Started once per class, before any test, since every test registers users and calls the
		// API over HTTP.
		startServer();
	}

	@Test
	public void profileShownFromTheApiSavedAndShownOfflineFromTheCache() throws Exception {
		// The phone number is also the username, so the setting screen is expected to show it in
		// its username field.
		String phone = registeredUser();
		String uid = loggedIn(phone).getString("uid");
		MainActivity main = personalTab();
		click(main, R.id.fragment_personal_btn_user_setting);
		UserSettingActivity first = follow(UserSettingActivity.class);
		// Waits until the loaded profile shows the phone, so the edits below go into a form that
		// has already been filled.
		idleUntil(() -> phone.equals(text(first, R.id.user_setting_activity_edt_username)));
		((EditText) first.findViewById(R.id.user_setting_activity_edt_nikename)).setText("阿牛");
		((EditText) first.findViewById(R.id.user_setting_activity_edt_email)).setText("aniu@mail.example");
		click(first, R.id.user_setting_activity_btn_commit);
		awaitToast("修改成功");
		// Reads the profile straight from the server, so the check does not depend on what the
		// screen or a cache holds.
		JSONObject info = api("User/get_user_info", "uid", uid);
		assertEquals("阿牛", info.getString("nickname"));
		assertEquals("aniu@mail.example", info.getString("email"));

		// A second visit while online must show the new nickname; the offline visit below expects
		// these same values, so this one comes first.
		click(main, R.id.fragment_personal_btn_user_setting);
		UserSettingActivity online = follow(UserSettingActivity.class);
		idleUntil(() -> "阿牛".equals(text(online, R.id.user_setting_activity_edt_nikename)));

		// Inside offline the shared client's requests fail at once, so the screen must show the
		// failure toast and still fill all three fields from what it kept earlier.
		offline(() -> {
			click(main, R.id.fragment_personal_btn_user_setting);
			UserSettingActivity offline = follow(UserSettingActivity.class);
			awaitToast("网络链接失败，请检查网络!");
			assertEquals(phone, text(offline, R.id.user_setting_activity_edt_username));
			assertEquals("阿牛", text(offline, R.id.user_setting_activity_edt_nikename));
			assertEquals("aniu@mail.example", text(offline, R.id.user_setting_activity_edt_email));
		});
	}

	@Test
	public void cacheEntryExpiresAfterItsSeconds() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// The last argument is the entry's lifetime in seconds, here 1.
		cache.put("user", "{\"nickname\":\"阿牛\"}", 1);
		assertEquals("{\"nickname\":\"阿牛\"}", cache.getAsString("user"));
		// A real sleep of 1.1 s, 100 ms past the 1 s lifetime, after which the entry must read as
		// absent.
		Thread.sleep(1100);
		assertNull(cache.getAsString("user"));
	}

	@Test
	public void personalTabShowsPhoneAndPointsAndKeepsBothSwitches() {
		// scoredUser leaves exactly one point, so the points label must read "1".
		String phone = scoredUser();
		MainActivity main = personalTab();
		assertEquals(phone, text(main, R.id.fragment_personal_tv_phone));
		assertEquals("1", text(main, R.id.fragment_personal_tv_points));

		click(main, R.id.fragment_personal_share_switchview);
		// Pressing the share switch must change the user on the server; a fresh login is polled
		// until its "share" is "1", then the app's own copy in "User" must match.
		idleUntil(() -> "1".equals(api("Public/login", "username", phone, "password", "123456").optString("share")));
		assertEquals("1", prefs("User").getString("share", null));

		// The defaults passed to getBoolean are the opposite of the expected value, so a missing
		// key fails each check as well as a wrong one.
		click(main, R.id.fragment_personal_switchview);
		assertTrue(prefs("SwitchView").getBoolean("isOpen", false));
		click(main, R.id.fragment_personal_switchview);
		assertFalse(prefs("SwitchView").getBoolean("isOpen", true));
	}

	@Test
	public void pointsMessagesAndStatisticsAreLoadedForThisUser() throws Exception {
		scoredUser();
		// scoredUser ends with loggedIn, which stored the uid here; it is needed to check the page
		// URLs below.
		String uid = prefs("User").getString("uid", null);
		MainActivity main = personalTab();
		click(main, R.id.fragment_personal_ll_point);
		MyPointActivity points = follow(MyPointActivity.class);
		assertEquals("我的积分", title(points));
		idleUntil(() -> "1".equals(text(points, R.id.activity_my_point_tv_point)));

		click(main, R.id.fragment_personal_ll_news);
		MyNewsActivity news = follow(MyNewsActivity.class);
		assertEquals("我的消息", title(news));
		String url = loaded(news, R.id.activity_my_news_webview);
		// The "&" after the uid keeps a longer uid from matching: for uid 12, "uid=123&" would not
		// contain "uid=12&".
		assertTrue(url, url.contains("Info/Index/index&uid=" + uid + "&"));
		// The WebView shadow does not render pages, so the URL is fetched directly from the local
		// server to check its content.
		assertTrue(get(url).contains("积分规则"));

		click(main, R.id.fragment_personal_ll_datas);
		StatisticsActivity stats = follow(StatisticsActivity.class);
		assertEquals("数据统计", title(stats));
		url = loaded(stats, R.id.activity_datas_webview);
		assertTrue(url, url.contains("Info/Stat/index&uid=" + uid + "&"));
		// The statistics page must list the one point that scoredUser earned.
		assertTrue(get(url).contains("<td>积分</td><td>1</td>"));
	}

	@Test
	public void agreementPageFromRegister() throws Exception {
		// Runs without a logged-in user: the agreement is reached from the login screen through
		// registration.
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.activity_login_btn_res);
		RegisterActivity register = follow(RegisterActivity.class);
		click(register, R.id.tv_agreement);
		ProtocolActivity protocol = follow(ProtocolActivity.class);
		assertEquals("青禾协议", title(protocol));
		// The agreement screen's WebView uses the same id as the message screen's.
		String url = loaded(protocol, R.id.activity_my_news_webview);
		assertTrue(url, url.endsWith("Info/Index/protocol"));
		assertTrue(get(url).contains("<title>服务协议</title>"));
	}

	@Test
	public void collectionTabsSwitch() {
		// A plain logged-in user is enough here, since no points are needed.
		loggedIn(registeredUser());
		MainActivity main = personalTab();
		click(main, R.id.fragment_personal_ll_collect);
		MyCollectionActivity collection = follow(MyCollectionActivity.class);
		assertEquals("我的收藏", title(collection));
		TextView ad = collection.findViewById(R.id.activity_my_collect_tv_ad), article = collection.findViewById(R.id.activity_my_collect_tv_article);
		// After each press the pressed tab turns white, the other takes 0xFFE92655, and the
		// pressed tab's background resource id tells which drawable it was given.
		ad.performClick();
		assertEquals(0xFFFFFFFF, ad.getCurrentTextColor());
		assertEquals(0xFFE92655, article.getCurrentTextColor());
		assertEquals(R.drawable.nav_right0, shadowOf(ad.getBackground()).getCreatedFromResId());
		article.performClick();
		assertEquals(0xFFFFFFFF, article.getCurrentTextColor());
		assertEquals(0xFFE92655, ad.getCurrentTextColor());
		assertEquals(R.drawable.nav_left0, shadowOf(article.getBackground()).getCreatedFromResId());
	}

	@Test
	public void feedbackSentAndListedEmptyRefusedHelpAndServiceCentre() throws Exception {
		String uid = loggedIn(registeredUser()).getString("uid");
		MainActivity main = personalTab();
		click(main, R.id.fragment_personal_ll_feed_back);
		FeedBackActivity feedback = follow(FeedBackActivity.class);
		// The empty submission is checked with lastToast right after click, with no waiting: the
		// refusal must come while the looper idles, before any request.
		click(feedback, R.id.feedback_btn_commit);
		assertEquals("反馈内容不能为空!", lastToast());
		((EditText) feedback.findViewById(R.id.activity_feedback_edt_content)).setText("希望增加夜间模式");
		click(feedback, R.id.feedback_btn_commit);
		awaitToast("感谢您的反馈");
		// A sent feedback must also close the feedback screen.
		assertTrue(feedback.isFinishing());
		// The message page for this uid lists what the server recorded for the user.
		String messages = get("http://127.0.0.1/index.php?s=/Info/Index/index&uid=" + uid);
		// Splitting on the marker and taking one less than the piece count counts how often it
		// occurs: "a您的反馈已收到b" gives 2 pieces, so one feedback.
		assertEquals(1, messages.split("您的反馈已收到").length - 1);
		assertTrue(messages.contains("您的反馈已收到：希望增加夜间模式"));

		click(main, R.id.fragment_personal_ll_center);
		// The "center" entry of the personal tab opens the help screen.
		assertEquals("帮助中心", title(follow(HelpActivity.class)));

		// The service centre screen is launched directly; its feedback entry must start
		// FeedBackActivity, which follow asserts.
		click(launch(ServersCenterActivitry.class), R.id.center_ll_feedback);
		follow(FeedBackActivity.class);
	}

	/** A logged-in user with one point: an own ad, clicked once. */
	private static String scoredUser() {
		// Registers, logs in through the API only, posts an ad for the user and fetches its
		// forward URL once; a fresh login must then report score "1".
		String phone = registeredUser();
		String uid = api("Public/login", "username", phone, "password", "123456").optString("uid");
		String ad = api("UserAd/post_update", "uid", uid, "text", "本店开业").optString("id");
		try {
			get("http://127.0.0.1/index.php?s=/Api/AppAd/forward&id=" + ad);
		} catch (Exception e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		// loggedIn here also stores the user, score included, in the app's preferences.
		assertEquals("1", loggedIn(phone).optString("score"));
		return phone;
	}

	private static MainActivity personalTab() {
		MainActivity main = launch(MainActivity.class);
		// Switching to the own tab creates the personal fragment; waiting until its phone view
		// exists means its views can be looked up.
		click(main, R.id.radio_own);
		idleUntil(() -> main.findViewById(R.id.fragment_personal_tv_phone) != null);
		return main;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs the handlers the press posted; replies from the network
		// still need idleUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		return text(a, R.id.common_titlebar_tv_title);
	}

	private static String loaded(Activity a, int webView) {
		// The Robolectric shadow records the URL passed to the last load call.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
