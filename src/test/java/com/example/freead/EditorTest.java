/*
 * Tests the article editor AdEditActivity, which opens from the PreviewActivity built by
 * PreviewTest.preview, together with the AdPreviewActivity it saves to. The editor's page never
 * runs. Instead, last reads the javascript: URL the editor last loaded to see its latest call into
 * the page, and fromPage plays the page's side by calling the getContent bridge from a thread of
 * its own. An insert is chosen in AdChoosePicActivity and confirmed in AdContentActivity or
 * AdMp3Activity. The tests check the editor's next call only after a pause and resume of the
 * editor.
 */
package com.example.freead;

import static com.example.freead.PreviewTest.*;
import static com.example.freead.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.example.freead.ui.AdChoosePicActivity;
import com.example.freead.ui.AdContentActivity;
import com.example.freead.ui.AdEditActivity;
import com.example.freead.ui.AdMp3Activity;
import com.example.freead.ui.AdPreviewActivity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.PhotoActivity;
import com.example.freead.ui.PreviewActivity;
import com.example.freead.util.AppHolder;

/** The article editor and the saved-article preview (the audio and picture are inserted once). */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	/**
	 * Clicks the preview's edit button and returns the controller of the AdEditActivity that the
	 * click started.
	 */
	static ActivityController<AdEditActivity> editor(ActivityController<PreviewActivity> p) {
		p.get().findViewById(R.id.activity_preview_center_edit).performClick();
		return next(AdEditActivity.class);
	}

	/**
	 * The editor drives its page by loading javascript: URLs, so the last loaded URL is its most
	 * recent call into the page.
	 */
	static String last(AdEditActivity e) {
		return shadowOf((WebView) e.findViewById(R.id.edit_ad_web)).getLastLoadedUrl();
	}

	/**
	 * Returns the object the editor registered on its WebView under the name getContent. The cast
	 * fails if an object of another type was registered.
	 */
	static AdEditActivity.getContent bridge(AdEditActivity e) {
		return (AdEditActivity.getContent) shadowOf((WebView) e.findViewById(R.id.edit_ad_web)).getJavascriptInterface("getContent");
	}

	/** The page's script calls the bridge on a thread of the WebView's own, not on the main one. */
	static void fromPage(Runnable call) throws InterruptedException {
		Thread page = new Thread(call);
		page.start();
		// join returns only after the bridge method has returned, so the test goes on from a
		// finished call.
		page.join();
	}

	/** The page hands its title and HTML to getContent.getHtml, as its getHtml() does after "下一步". */
	static AdPreviewActivity save(AdEditActivity e, String title, String html) throws InterruptedException {
		e.findViewById(R.id.edit_ad_next).performClick();
		// Next must first ask the page for its content by loading javascript:getHtml(). The page's
		// answer is then delivered through the bridge.
		assertEquals("javascript:getHtml()", last(e));
		fromPage(() -> bridge(e).getHtml(title, html));
		return follow(AdPreviewActivity.class);
	}

	@Test
	public void insertAnAdChangeThePictureAndSave() throws Exception {
		ActivityController<AdEditActivity> ec = editor(preview());
		AdEditActivity e = ec.get();
		// The editor opens on the UserArticle/textview page of the app host.
		assertTrue(last(e).startsWith("http://app3.freead.example/index.php?s=/Api/UserArticle/textview&"));
		e.findViewById(R.id.edit_ad_add_ad).performClick();
		pickAd(follow(AdChoosePicActivity.class), "二手房免费估价");
		AdContentActivity content = follow(AdContentActivity.class);
		content.findViewById(R.id.activity_content_ad_commit).performClick();
		idleUntil(content::isFinishing);
		// The insert is looked for only after the editor has been paused and resumed.
		ec.pause().resume();
		String insert = last(e);
		assertTrue(insert, insert.startsWith("javascript:insertHtml(") && insert.contains("javascript:redirect("));
		// The 22-character prefix "javascript:insertHtml(" and the closing parenthesis are cut
		// away. The remaining argument list is wrapped in brackets and parsed as a JSON array, and
		// element 0 is the ad markup.
		String ad = new JSONArray("[" + insert.substring(22, insert.length() - 1) + "]").getString(0);

		// The page asks for a picture through uploadImg. Once a dialog is showing, a 400 x 300
		// gallery image is picked, which opens PhotoActivity.
		fromPage(() -> bridge(e).uploadImg());
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		gallery(e, 400, 300);
		PhotoActivity photo = follow(PhotoActivity.class);
		View crop = photo.findViewById(R.id.cropimage);
		long t = SystemClock.uptimeMillis();
		// the 80 x 80 frame asked for, enlarged to its 160 minimum, is centred: a finger grabs it near its top left corner
		assertTrue(crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, crop.getWidth() / 2f - 75, crop.getHeight() / 2f - 75, 0)));
		// The finger lands 5 px inside the corner of the 160 frame, since half of 160 is 80 and
		// the offset is 75. Confirming hands the picture to the editor, which then passes it to
		// the page as base64 PNG data through setImg.
		photo.findViewById(R.id.phote_ok_btn).performClick();
		ec.pause().resume();
		assertTrue(last(e).startsWith("javascript:setImg('iVBOR"));
		// The centre back button makes the editor ask the page to undo, and afterwards
		// AppHolder.LOGOFILE must be null.
		e.findViewById(R.id.edit_ad_center_back).performClick();
		ec.pause().resume();
		assertEquals("javascript:undo()", last(e));
		assertNull(AppHolder.LOGOFILE);

		// The saved HTML holds the inserted ad markup, so the page stored on the server can be
		// checked for it.
		AdPreviewActivity saved = save(e, "我的春游文章", "<p>踏青赏花</p>" + ad);
		String id = saved.getIntent().getStringExtra("id");
		assertEquals("http://app3.adhost.example/_uaid=" + id, shadowOf((WebView) saved.findViewById(R.id.activity_look_article_webview)).getLastLoadedUrl());
		assertTrue(saved.getIntent().getStringExtra("img").startsWith("/Uploads/"));
		String page = get("http://127.0.0.1/_uaid=" + id);
		assertTrue(page, page.contains("我的春游文章") && page.contains("踏青赏花") && page.contains(ad) && page.contains(saved.getIntent().getStringExtra("img")));
	}

	@Test
	public void savedArticleSharedAndDone() throws Exception {
		ActivityController<PreviewActivity> p = preview();
		AdEditActivity e = editor(p).get();
		AdPreviewActivity saved = save(e, "分享的文章", "<p>正文</p>");
		// The saved preview's client dials tel: links the same way the detail page's client does.
		DetailTest.dialsFrom(saved.findViewById(R.id.activity_look_article_webview), "tel:02088886666", "02088886666");
		Robolectric.buildActivity(AdPreviewActivity.class).setup().pause();

		saved.findViewById(R.id.activity_look_aeticle_share).performClick();
		// This share dialog hides its second row. Its QQ entry leads to an alert that reports
		// success, and the alert's positive button starts MainActivity.
		assertEquals(android.view.View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.share_layout2_ll).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_layout_qq).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享成功", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(MainActivity.class);

		// The one-tap share brings up another alert. Its negative button only closes the alert,
		// and the saved page stays open.
		saved.findViewById(R.id.activity_look_aeticle_one_share).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != done);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		advance(10);
		assertFalse(again.isShowing());
		assertFalse(saved.isFinishing());

		// Finish must close the saved page, the editor and the preview that opened the editor.
		saved.findViewById(R.id.activity_preview_center_finsh).performClick();
		assertTrue(saved.isFinishing());
		assertTrue(e.isFinishing());
		assertTrue(p.get().isFinishing());
	}

	/** The audio is inserted once; after the chooser is gone, an ad edited from the ad tab inserts nothing. */
	@Test
	public void insertsAreUsedOnceAndTheChooserIsForgotten() {
		// Committing the audio in AdMp3Activity finishes both it and the chooser. The chooser is
		// then destroyed, so no chooser exists when the ad tab is used later.
		ActivityController<PreviewActivity> p = preview();
		ActivityController<AdEditActivity> ec = editor(p);
		AdEditActivity e = ec.get();
		e.findViewById(R.id.edit_ad_add_ad).performClick();
		ActivityController<AdChoosePicActivity> choose = next(AdChoosePicActivity.class);
		pickAd(choose.get(), "英语晨读音频");
		AdMp3Activity mp3 = follow(AdMp3Activity.class);
		mp3.findViewById(R.id.activity_content_ad_commit).performClick();
		assertTrue(mp3.isFinishing() && choose.get().isFinishing());
		choose.pause().stop().destroy();
		ec.pause().resume();
		// The audio goes to the page as an insertHtml call carrying the file URL and two '4'
		// arguments.
		assertEquals("javascript:insertHtml('http://files.example/data/audio/morning.mp3','4','4')", last(e));
		e.findViewById(R.id.edit_ad_center_back).performClick();
		ec.pause().resume();
		assertEquals("javascript:undo()", last(e));

		// An ad picked from the main screen's ad tab must leave AppHolder.MIDDLE_URL empty. A new
		// editor opened afterwards loads its usual app-host page, not an insert.
		MainActivity main = launch(MainActivity.class);
		((RadioButton) main.findViewById(R.id.radio_ad)).setChecked(true);
		pickAd(main, "二手房免费估价");
		AdContentActivity content = follow(AdContentActivity.class);
		content.findViewById(R.id.activity_content_ad_commit).performClick();
		idleUntil(content::isFinishing);
		assertEquals("", AppHolder.MIDDLE_URL);
		assertTrue(last(editor(p).get()).startsWith("http://app3.freead.example/"));
	}
}
