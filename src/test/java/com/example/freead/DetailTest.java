/*
 * Tests the article detail page (ResourceDetailActivity) and the relay page (RelayActivity) under
 * Robolectric. The server is started once for the class, and most tests register and log in a
 * fresh user. A page is launched with extras copied from the first item of a list, which first
 * reads from the local API. The tests then check the URL the page's WebView last loaded against
 * HOST and fetch that URL back with get to check its content. They also work the share dialog or
 * popup, the error view, the tel-link handling and the back buttons. EditorTest reuses dialsFrom.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.freead.ui.AdEditActivity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.RelayActivity;
import com.example.freead.ui.ResourceDetailActivity;

/** The article detail page and its share, the relay page and its share popup, back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * Every expected WebView URL begins with this prefix, and the page path is appended after
	 * "s=". For an article with id 7 the expected URL is HOST + "/User/Index/index/&id=7".
	 */
	private static final String HOST = "http://app3.freead.example/index.php?s=";

	/**
	 * JUnit runs this once, before any test of the class.
	 */
	@BeforeClass
	public static void server() {
		startServer();
	}

	private static JSONObject first(String path, String classKey) throws Exception {
		return new JSONArray(post("http://127.0.0.1/index.php?s=/Api/" + path, classKey, "0", "pageNumber", "1")).getJSONObject(0);
	}

	/**
	 * The extras come from the JSON item through optString, so a missing key arrives as an empty
	 * string. img is always passed empty.
	 */
	private static ResourceDetailActivity detail(JSONObject a) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class).putExtra("id", a.optString("id"))
				.putExtra("title", a.optString("title")).putExtra("img", "").putExtra("articleClassId", a.optString("articleClassId"));
		return launch(ResourceDetailActivity.class, i);
	}

	/**
	 * The relay page gets the ad's id as forward_id and the ad's text field as forward_title.
	 */
	private static RelayActivity relay(JSONObject ad) {
		return launch(RelayActivity.class, new Intent(RuntimeEnvironment.getApplication(), RelayActivity.class)
				.putExtra("forward_id", ad.optString("id")).putExtra("forward_title", ad.optString("text")));
	}

	static void dialsFrom(WebView web, String link, String number) {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getData().toString());
	}

	@Test
	public void articleDetailShowsThePageAndSharesIt() throws Exception {
		loggedIn(registeredUser());
		JSONObject a = first("Article/get_article_list", "articleClassId");
		ResourceDetailActivity page = detail(a);
		assertEquals(a.getString("title"), ((TextView) page.findViewById(R.id.common_titlebar_tv_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.activity_resource_detail_webview)).getLastLoadedUrl();
		// The detail page loads the User/Index/index page with the item's id and carries no user
		// fields.
		assertEquals(HOST + "/User/Index/index/&id=" + a.getString("id"), url);
		// Fetching the same URL from the server must show the item's title as an h2 heading.
		assertTrue(get(url).contains("<h2>" + a.getString("title") + "</h2>"));

		// Share opens a dialog. Its WeChat entry closes the dialog, and a success toast is
		// expected afterwards.
		page.findViewById(R.id.activity_resource_detail_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.share_layout_wechat).performClick();
		assertFalse(share.isShowing());
		awaitToast("分享成功");

		page.findViewById(R.id.common_titlebar_btn_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void articleDetailErrorRetryDialCloseAndInsertRow() throws Exception {
		loggedIn(registeredUser());
		ResourceDetailActivity page = detail(first("Article/get_article_list", "articleClassId"));
		WebView web = page.findViewById(R.id.activity_resource_detail_webview);
		View error = page.findViewById(R.id.activity_resource_view_error);
		// Hands a connection error for the current URL straight to the client, as a failed load
		// would. The page must then hide the WebView and show its error view.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
		// The reload count is taken before retry, so the check needs exactly one more reload
		// whatever loads came before.
		int reloads = shadowOf(web).getReloadInvocations();
		page.findViewById(R.id.load_retry).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

		// Both the http and the https wrapping of tel: must dial. An ordinary API link on HOST
		// must be left to the WebView, so the client returns false.
		dialsFrom(web, "http://tel:02088886666", "02088886666");
		dialsFrom(web, "https://tel:02088886666", "02088886666");
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "/Api/AppAd/forward&id=1"));

		page.findViewById(R.id.activity_resource_detail_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// On this page the share dialog shows its second row. That row's share entry starts
		// AdEditActivity and closes the dialog.
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_layout2_ll).getVisibility());
		share.findViewById(R.id.share_layout2_share).performClick();
		assertEquals(AdEditActivity.class.getName(), waitForNext().getComponent().getClassName());
		assertFalse(share.isShowing());

		page.findViewById(R.id.activity_resource_detail_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void relayShowsTheAdPageForThisUserAndSharesIt() throws Exception {
		// The phone number is kept because the relay URL carries it as username.
		String phone = registeredUser();
		JSONObject login = loggedIn(phone);
		JSONObject ad = first("Ad/get_ad_list", "adClassId");
		RelayActivity page = relay(ad);
		String url = shadowOf((WebView) page.findViewById(R.id.activity_relay_webview)).getLastLoadedUrl();
		// The relay URL carries the ad id, then the uid from the login reply, the phone number and
		// the publicId from the login reply, in that order.
		assertEquals(HOST + "/Api/AppAd/forward&id=" + ad.getString("id") + "&uid=" + login.getString("uid") + "&username=" + phone
				+ "&publicId=" + login.getString("publicId"), url);
		// The served relay page must show the ad's text as an h3 heading.
		assertTrue(get(url).contains("<h3>" + ad.getString("text") + "</h3>"));

		page.findViewById(R.id.activity_relay_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.share_gridview);
		// The popup's grid offers six targets. The first target's label colour must differ from
		// the popup's background colour.
		assertEquals(6, grid.getAdapter().getCount());
		TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.share_title);
		assertNotEquals(((ColorDrawable) popup.getContentView().getBackground()).getColor(), name.getCurrentTextColor());
		// Clicking the first target closes the popup, and a success toast is expected.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertFalse(popup.isShowing());
		awaitToast("分享成功");
	}

	@Test
	public void relayCancelDialAndBack() throws Exception {
		loggedIn(registeredUser());
		RelayActivity page = relay(first("Ad/get_ad_list", "adClassId"));
		page.findViewById(R.id.activity_relay_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// After cancel closes the popup, 500 ms of looper time must pass with no toast at all, so
		// cancelling reports nothing.
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());
		advance(500);
		assertEquals(0, ShadowToast.shownToastCount());

		WebView web = page.findViewById(R.id.activity_relay_webview);
		// The relay page's client also dials a bare tel: link. An outside http page stays in the
		// WebView.
		dialsFrom(web, "tel:02088886666", "02088886666");
		dialsFrom(web, "http://tel:02088886666", "02088886666");
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/"));

		page.findViewById(R.id.activity_relay_back).performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * Sends a full back press, key down then key up, and then runs 10 ms of looper time before the
	 * toast is read.
	 */
	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		advance(10);
	}

	/** A second press within 2 s ends the process (System.exit): not taken here. */
	@Test
	public void backOnMainAsksForASecondPressAgainAfterTwoSeconds() throws Exception {
		loggedIn(registeredUser());
		MainActivity main = launch(MainActivity.class);
		// With the count taken before the first press, each press can be checked to add exactly
		// one toast.
		int toasts = ShadowToast.shownToastCount();
		back(main);
		assertEquals("再按一次退出牛皮皮", lastToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// Sleeps 2.5 s of real time, past the 2 s window, so the next press counts as a first
		// press again and must toast again.
		Thread.sleep(2500);
		back(main);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("再按一次退出牛皮皮", lastToast());
		assertFalse(main.isFinishing());
		Thread.sleep(2500);
	}
}
