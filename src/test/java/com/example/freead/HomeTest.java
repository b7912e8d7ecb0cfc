/*
 * Tests the home tab of MainActivity: the link box with its paste and OK buttons, the list of the
 * latest library articles with its more button, and a picture picked from a chooser and then
 * cropped. home registers and logs in a fresh user, copies the uid into AppHolder.USER_ID, builds
 * MainActivity and waits until the article list has rows. The login reply stays in user for later
 * checks. Expected server data is read back through articles, which calls the same list API the
 * app uses.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.example.freead.fragment.ResourcesFragment;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.PhotoActivity;
import com.example.freead.ui.PreviewActivity;
import com.example.freead.util.AppHolder;

/** The home tab's link, its latest library articles, its picture. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String LINK = "app3.api.example/index.php?s=/Api/Info/Index/protocol";
	JSONObject user;

	@BeforeClass
	public static void server() {
		startServer();
	}

	/** A logged-in user on the home tab, its five latest articles loaded. */
	ActivityController<MainActivity> home() {
		user = loggedIn(registeredUser());
		AppHolder.USER_ID = user.optString("uid");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = c.get().findViewById(R.id.send_ad_list);
		// Waits until the list has an adapter with at least one row, so every test starts from a
		// loaded list.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return c;
	}

	/**
	 * Types url into the link box and presses OK, which is the path a typed link takes.
	 */
	void ok(Activity main, String url) {
		((EditText) main.findViewById(R.id.frament_sendad_adurl)).setText(url);
		main.findViewById(R.id.fragment_send_ad_ok).performClick();
	}

	/**
	 * Returns the server's article list for the given key and value pairs. Passing uid with
	 * articleClassId -1 reads the user's own articles.
	 */
	static JSONArray articles(String... keysAndValues) throws Exception {
		return new JSONArray(post("http://127.0.0.1/index.php?s=/Api/Article/get_article_list", keysAndValues));
	}

	/**
	 * Builds row i through the adapter, so a row does not need to be on screen for its title to be
	 * read.
	 */
	String title(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.resource_list_tv_title)).getText().toString();
	}

	@Test
	public void pastedOrTypedLinkOpensItsPreview() throws Exception {
		MainActivity main = home().get();
		((ClipboardManager) main.getSystemService(Activity.CLIPBOARD_SERVICE)).setText("http://" + LINK);
		main.findViewById(R.id.fragment_ad_btn_paste).performClick();
		assertEquals("http://" + LINK, ((EditText) main.findViewById(R.id.frament_sendad_adurl)).getText().toString());
		main.findViewById(R.id.fragment_send_ad_ok).performClick();
		// Opening the link creates exactly one own article for the user, titled 服务协议. The preview
		// loads that article's detail page with _uaid set to its id, type pushDate and the article
		// as JSON in ads.
		PreviewActivity preview = follow(PreviewActivity.class);
		JSONArray own = articles("uid", user.getString("uid"), "articleClassId", "-1");
		assertEquals(1, own.length());
		assertEquals("服务协议", own.getJSONObject(0).getString("title"));
		String url = shadowOf((android.webkit.WebView) preview.findViewById(R.id.preview_webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("Article/detail&_uaid=" + own.getJSONObject(0).getString("id") + "&"));
		assertEquals("pushDate", preview.getIntent().getStringExtra("type"));
		assertEquals("服务协议", new JSONObject(preview.getIntent().getStringExtra("ads")).getString("title"));

		ok(main, LINK);
		assertEquals(url, follow(PreviewActivity.class).getIntent().getStringExtra("url"));
		assertEquals(1, articles("uid", user.getString("uid"), "articleClassId", "-1").length());
	}

	@Test
	public void shortEmptyOrUnreadableLinkIsRefused() {
		MainActivity main = home().get();
		// An empty box and the link "a.cn/x" are refused at once by toast. A well-formed link the
		// server cannot read is refused with a toast after the request, and no activity is
		// started.
		ok(main, "");
		assertEquals("网址不允许为空", lastToast());
		ok(main, "a.cn/x");
		assertEquals("网址输入错误", lastToast());
		ok(main, "http://app3.api.example/nothing-here");
		awaitToast("无法读取该网址");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((ClipboardManager) main.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(" x ");
		main.findViewById(R.id.fragment_ad_btn_paste).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("网址不允许为空", ((TextView) d.findViewById(R.id.txt_content)).getText().toString());
		d.findViewById(R.id.btn_goto_resources).performClick();
		advance(100);
		assertFalse(d.isShowing());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_library)).isChecked());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_viewgroup) instanceof ResourcesFragment);
	}

	@Test
	public void latestLibraryArticlesOpenInPreviewAndMoreOpensTheLibrary() throws Exception {
		MainActivity main = home().get();
		ListView list = main.findViewById(R.id.send_ad_list);
		// The tab shows five rows, in the order the server returns for articleClassId 0 with
		// pageSize 5.
		assertEquals(5, list.getAdapter().getCount());
		JSONArray latest = articles("articleClassId", "0", "pageSize", "5");
		for (int i = 0; i < 5; i++) {
			assertEquals(latest.getJSONObject(i).getString("title"), title(list, i));
		}
		// Looper time runs before the click because getChildAt needs rows that have been laid out.
		advance(100);
		// A library article opens in preview with _aid, not the _uaid of an own article, and with
		// type add.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PreviewActivity preview = follow(PreviewActivity.class);
		String url = preview.getIntent().getStringExtra("url");
		assertTrue(url, url.contains("_aid=" + latest.getJSONObject(0).getString("id") + "&"));
		assertEquals("add", preview.getIntent().getStringExtra("type"));
		assertEquals(title(list, 0), new JSONObject(preview.getIntent().getStringExtra("ads")).getString("title"));

		main.findViewById(R.id.send_ad_more).performClick();
		advance(100);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_library)).isChecked());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_viewgroup) instanceof ResourcesFragment);
	}

	@Test
	public void offlineStartClosesTheLatestArticlesProgress() throws Exception {
		loggedIn(registeredUser());
		// With the server unreachable, launching must show the network failure toast, and the
		// latest dialog, which is the progress dialog, must be closed.
		offline(() -> {
			launch(MainActivity.class);
			awaitToast("网络链接失败，请检查网络!");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void galleryPictureCroppedShowsOnTheHomeTab() throws Exception {
		ActivityController<MainActivity> c = home();
		MainActivity main = c.get();
		main.findViewById(R.id.sendad_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_tv3).performClick();
		Intent chooser = waitForNext();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// A 300 x 200 PNG filled with green is written to the cache dir, and its file URI is
		// returned as the chooser's result.
		File png = new File(main.getCacheDir(), "pick.png");
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// MainActivity is paused while PhotoActivity is in front and resumed after the crop is
		// confirmed.
		c.pause();
		PhotoActivity photo = follow(PhotoActivity.class);
		photo.findViewById(R.id.phote_ok_btn).performClick();
		assertTrue(photo.isFinishing());
		c.resume();
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.sendad_img)).getDrawable()).getBitmap();
		// Any crop of an image that is all green is green at its centre, so this check holds
		// whatever frame the crop used. LOGOFILE must be null afterwards.
		assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertNull(AppHolder.LOGOFILE);
	}
}
