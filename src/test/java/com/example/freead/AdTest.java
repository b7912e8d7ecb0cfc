/*
 * Exercises the ad features end to end under Robolectric: the ad tab's class bar, paging with
 * pull-to-load, collect and delete, creating text and picture ads, editing own, shared and audio
 * ads, and the audio player. Tests set up data through the API, open screens with adTab or launch,
 * and drive them with synthetic touch events built by touch, drag, tap and choose. Results are
 * read back from the server with ads, then located with ad by id or byText by text. Tests set
 * static AppHolder fields before opening screens and read MP3_URL back afterwards, and adTab
 * resets RENOVATE and AdChoosePicActivity.APA so each test starts from the same state. Time is
 * moved with advance and idleUntil so posted work, loads and scroll animations finish before
 * checks.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.example.freead.adapter.AdListAdapter;
import com.example.freead.ui.AdChoosePicActivity;
import com.example.freead.ui.AdContentActivity;
import com.example.freead.ui.AdMp3Activity;
import com.example.freead.ui.AdUserContentActivity;
import com.example.freead.ui.AdUserTextContentActivity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.PhotoActivity;
import com.example.freead.ui.TestZApplication;
import com.example.freead.util.AppHolder;
import com.example.freead.view.HorizontalListView;
import com.example.freead.view.WheelView;
import com.loopj.android.http.AsyncHttpClient;

/** The ad tab (classes, pages, collect, delete), new text and picture ads, editing each ad type. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	/**
	 * Registered with ShadowMediaPlayer as the audio ad's source, and expected inside the
	 * JavaScript an audio ad inserts into an article.
	 */
	static final String MP3 = "http://files.example/data/audio/morning.mp3";

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void adTabShowsClassesPagesCollectsAndDeletesOwnAd() throws Exception {
		JSONObject login = loggedIn(registeredUser());
		// Twenty-one own ads fill the first page of 20 and leave one for the next page; the list
		// shows the newest first, so 我的广告21 heads it.
		for (int i = 1; i <= 21; i++) api("UserAd/post_update", "uid", login.getString("uid"), "text", "我的广告" + i, "adType", "1");
		MainActivity main = adTab();
		ListView list = (ListView) main.findViewById(R.id.ad_list);
		idleUntil(() -> list.getCount() == 20 && list.getChildCount() > 0);
		assertEquals("我的广告21", title(list.getChildAt(0)));
		ImageView noPicture = list.getChildAt(0).findViewById(R.id.ad_gridlist_adimg);
		// An ad posted without img shows the default_pic drawable.
		assertEquals(R.drawable.default_pic, shadowOf(noPicture.getDrawable()).getCreatedFromResId());
		HorizontalListView classes = (HorizontalListView) main.findViewById(R.id.horizontallistview);
		assertEquals(5, classes.getAdapter().getCount());
		// Scrolling to row 19, the last on the first page, puts the list where an upward pull on
		// the refresh view loads more.
		list.setSelection(19);
		idleUntil(() -> list.getLastVisiblePosition() == 19);
		// While offline the pull must end in the network-failure toast and load nothing; the drag
		// from y 400 up to y 100 is a pull up from the bottom.
		offline(() -> {
			drag(main.findViewById(R.id.refresh_view), 10, 400, 10, 100, true);
			awaitToast("网络链接失败，请检查网络!");
		});
		// Lets the refresh view settle before the list is scrolled to its end again and the load
		// is retried online, which brings in the 21st row.
		advance(1000);
		list.setSelection(19);
		idleUntil(() -> list.getLastVisiblePosition() == 19);
		drag(main.findViewById(R.id.refresh_view), 10, 400, 10, 100, true);
		idleUntil(() -> list.getCount() == 21);

		// Class 2 shows two ads, one of which is the shared noodle-shop ad.
		tap(classes, 2);
		idleUntil(() -> list.getCount() == 2 && row(list, "老街牛肉面 满三十减五") != null);
		// Set after the class switch so the adapter that handles collect requests exists when its
		// client is replaced.
		requestsHere(list);
		Button collect = (Button) row(list, "老街牛肉面 满三十减五").findViewById(R.id.ad_list_del);
		assertEquals("收藏", collect.getText().toString());
		// The collect button reacts to a bare ACTION_DOWN, so no click is sent.
		touch(collect, MotionEvent.ACTION_DOWN);
		idleUntil(() -> "已收藏".equals(collect.getText().toString()));
		assertEquals("1", ad(ads(login, "1"), "1").optString("favor"));
		touch(collect, MotionEvent.ACTION_DOWN);
		idleUntil(() -> "收藏".equals(collect.getText().toString()));
		// Collecting stores favor "1" on the server; undoing it leaves favor null rather than "0".
		assertTrue(ad(ads(login, "1"), "1").isNull("favor"));

		tap(classes, 0);
		idleUntil(() -> list.getCount() == 20 && row(list, "我的广告21") != null);
		requestsHere(list);
		View mine = row(list, "我的广告21");
		// A leftward drag from x 300 to x 20, lifted, swipes the row open so its delete button
		// shows; scrollX above zero confirms it opened.
		drag(mine, 300, 10, 20, 10, true);
		advance(1000);
		assertTrue(mine.getScrollX() > 0);
		touch(mine.findViewById(R.id.ad_list_del), MotionEvent.ACTION_DOWN);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除该广告吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		confirm.findViewById(R.id.positiveButton).performClick();
		awaitToast("删除成功");
		// Only the deleted ad is gone from the user's ads: 21 minus one leaves 20.
		assertEquals(20, ads(login, "-1").length());
		assertNull(byText(ads(login, "-1"), "我的广告21"));
		// The next row must not be left swiped open after the delete.
		assertEquals(0, row(list, "我的广告20").getScrollX());
	}

	@Test
	public void newTextAdThroughPicDialogIsSaved() throws Exception {
		JSONObject login = loggedIn(registeredUser());
		MainActivity main = adTab();
		// A new user has no ads, so the error view appears once the list has loaded; the test
		// waits for it before opening the new-ad dialog.
		idleUntil(() -> main.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.common_titlebar_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_tv1).performClick();
		AdUserTextContentActivity editor = follow(AdUserTextContentActivity.class);
		editor.findViewById(R.id.activity_content_ad_commit).performClick();
		awaitToast("广告内容不能为空");
		assertFalse(editor.isFinishing());
		((EditText) editor.findViewById(R.id.writeText_et)).setText("新店开业 全场八折");
		((EditText) editor.findViewById(R.id.content_ad_user_phone)).setText("02012345678");
		// The preview mirrors the typed content.
		assertEquals("新店开业 全场八折", ((TextView) editor.findViewById(R.id.writeText_text)).getText().toString());
		editor.findViewById(R.id.activity_content_ad_commit).performClick();
		// Commit is clicked twice; the count of 1 below shows the second click posts no duplicate
		// ad.
		editor.findViewById(R.id.activity_content_ad_commit).performClick();
		idleUntil(editor::isFinishing);
		assertEquals(1, ads(login, "-1").length());
		JSONObject ad = byText(ads(login, "-1"), "新店开业 全场八折");
		assertEquals("1", ad.getString("adType"));
		assertEquals("02012345678", ad.getString("phone"));
	}

	@Test
	public void newPictureAdWithTextOverlayIsSaved() throws Exception {
		JSONObject login = loggedIn(registeredUser());
		MainActivity main = adTab();
		main.findViewById(R.id.common_titlebar_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_tv3).performClick();
		// The picture option first fires a chooser intent, which waitForNext returns.
		Intent chooser = waitForNext();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A blank 480x320 PNG in the cache directory stands for the picked image, and is
			// handed back to MainActivity as the chooser's result.
			Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		PhotoActivity crop = follow(PhotoActivity.class);
		crop.findViewById(R.id.phote_ok_btn).performClick();
		AdUserContentActivity editor = follow(AdUserContentActivity.class);
		((EditText) editor.findViewById(R.id.writeText_et)).setText("招牌红烧肉");
		TextView overlay = overlay(editor, "招牌红烧肉");
		editor.findViewById(R.id.ad_content_class).performClick();
		// Opening the style panel needs a moment of layout before the wheels have a height that
		// choose can measure.
		advance(100);
		android.graphics.Typeface before = overlay.getTypeface();
		choose(editor.findViewById(R.id.ad_class_font), 2);
		choose(editor.findViewById(R.id.ad_class_size), 6);
		// Font item 2, size item 6 and color item 5 are chosen; the checks expect a new typeface,
		// 24 px text and #ff0000.
		choose(editor.findViewById(R.id.ad_class_color), 5);
		assertNotSame(before, overlay.getTypeface());
		assertEquals(24f, overlay.getTextSize(), 0.5f);
		assertEquals(Color.parseColor("#ff0000"), overlay.getCurrentTextColor());
		editor.findViewById(R.id.ok_btn).performClick();
		idleUntil(editor::isFinishing);
		JSONObject ad = byText(ads(login, "-1"), "招牌红烧肉");
		assertEquals("2", ad.getString("adType"));
		// Although the picked file is a PNG, the stored image name ends in .jpg.
		assertTrue(ad.getString("img"), ad.getString("img").endsWith(".jpg"));
	}

	@Test
	public void ownTextAndPictureAdsAreEditedInTheirScreens() throws Exception {
		JSONObject login = loggedIn(registeredUser());
		String uid = login.getString("uid");
		// A text ad posted with fontSize 3 and fontColor 4 is expected to open with 16 px red
		// preview text.
		String text = api("UserAd/post_update", "uid", uid, "text", "旧文字广告", "adType", "1", "fontSize", "3", "fontColor", "4").getString("id");
		String pic = api("UserAd/post_update", "uid", uid, "text", "图片广告", "adType", "2", "img", "/Application/User/Static/images/nopicture.png").getString("id");
		// The third ad points to an image under /Uploads that this test never uploaded.
		api("UserAd/post_update", "uid", uid, "text", "丢图广告", "adType", "2", "img", "/Uploads/gone.png");
		MainActivity main = adTab();
		ListView list = (ListView) main.findViewById(R.id.ad_list);
		idleUntil(() -> row(list, "旧文字广告") != null && row(list, "图片广告") != null);

		row(list, "丢图广告").findViewById(R.id.ad_list_left).performClick();
		AdUserContentActivity lost = follow(AdUserContentActivity.class);
		// Opening that ad must still end with the save listener attached and no dialog left
		// showing.
		idleUntil(() -> shadowOf((Button) lost.findViewById(R.id.ok_btn)).getOnClickListener() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		row(list, "旧文字广告").findViewById(R.id.ad_list_left).performClick();
		AdUserTextContentActivity textEditor = follow(AdUserTextContentActivity.class);
		EditText content = (EditText) textEditor.findViewById(R.id.writeText_et);
		TextView preview = (TextView) textEditor.findViewById(R.id.writeText_text);
		assertEquals("旧文字广告", content.getText().toString());
		assertEquals(16f, preview.getTextSize(), 0.5f);
		assertEquals(Color.parseColor("#ff0000"), preview.getCurrentTextColor());
		content.setText("新文字广告");
		textEditor.findViewById(R.id.activity_content_ad_commit).performClick();
		idleUntil(textEditor::isFinishing);
		assertEquals("新文字广告", ad(ads(login, "-1"), text).getString("text"));

		row(list, "图片广告").findViewById(R.id.ad_list_left).performClick();
		AdUserContentActivity picEditor = follow(AdUserContentActivity.class);
		Button ok = (Button) picEditor.findViewById(R.id.ok_btn);
		// The save listener is attached after the editor finishes loading, so clicking earlier
		// would do nothing; the test waits for it.
		idleUntil(() -> shadowOf(ok).getOnClickListener() != null);
		((EditText) picEditor.findViewById(R.id.content_ad_user_phone)).setText("02099998888");
		ok.performClick();
		idleUntil(picEditor::isFinishing);
		JSONObject saved = ad(ads(login, "-1"), pic);
		assertEquals("02099998888", saved.getString("phone"));
		// Saving without a new picture keeps the stored image path.
		assertTrue(saved.getString("img").endsWith("/Application/User/Static/images/nopicture.png"));
		// Both edits changed existing ads; the user still has exactly 3.
		assertEquals(3, ads(login, "-1").length());
	}

	@Test
	public void sharedPictureAndAudioAdsAreEditedInTheirScreens() throws Exception {
		JSONObject login = loggedIn(registeredUser());
		MainActivity main = adTab();
		ListView list = (ListView) main.findViewById(R.id.ad_list);
		HorizontalListView classes = (HorizontalListView) main.findViewById(R.id.horizontallistview);
		// Waits for all five classes and for the empty own-ad list to finish loading before
		// switching class.
		idleUntil(() -> classes.getChildCount() == 5 && main.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
		tap(classes, 2);
		idleUntil(() -> row(list, "老街牛肉面 满三十减五") != null);
		row(list, "老街牛肉面 满三十减五").findViewById(R.id.ad_list_left).performClick();
		AdContentActivity editor = follow(AdContentActivity.class);
		assertEquals("王师傅", ((EditText) editor.findViewById(R.id.content_ad_user)).getText().toString());
		((EditText) editor.findViewById(R.id.content_ad_content)).setText("老街牛肉面 新品上市");
		editor.findViewById(R.id.activity_content_ad_commit).performClick();
		idleUntil(editor::isFinishing);
		JSONObject copy = byText(ads(login, "-1"), "老街牛肉面 新品上市");
		// Saving a shared ad stores a copy among the user's own ads, linked by adId to the shared
		// ad and carrying its phone.
		assertEquals("1", copy.getString("adId"));
		assertEquals("02088886666", copy.getString("phone"));
		row(list, "夜宵外卖 免费配送").findViewById(R.id.ad_list_left).performClick();
		AdContentActivity fixed = follow(AdContentActivity.class);
		// This shared ad hides its content field, yet committing still saves a copy, with adId 2.
		assertFalse(fixed.findViewById(R.id.content_ad_content).isShown());
		fixed.findViewById(R.id.activity_content_ad_commit).performClick();
		idleUntil(fixed::isFinishing);
		assertEquals("2", byText(ads(login, "-1"), "夜宵外卖 免费配送").getString("adId"));

		tap(classes, 3);
		idleUntil(() -> row(list, "英语晨读音频") != null);
		// Cleared first so the check at the end shows that saving from the ad tab inserts nothing
		// into an article.
		AppHolder.MP3_URL = "";
		row(list, "英语晨读音频").findViewById(R.id.ad_list_left).performClick();
		AdMp3Activity player = follow(AdMp3Activity.class);
		// Duration 60000 ms and preparation delay 0, so playback can start within the short
		// advance below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new ShadowMediaPlayer.MediaInfo(60000, 0));
		player.findViewById(R.id.start_mp3).performClick();
		advance(100);
		ShadowMediaPlayer media = Shadow.extract(player.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
		assertEquals(View.VISIBLE, player.findViewById(R.id.stop_mp3).getVisibility());
		player.findViewById(R.id.stop_mp3).performClick();
		// Stop pauses rather than releasing the player, and the start button shows again.
		assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
		assertEquals(View.VISIBLE, player.findViewById(R.id.start_mp3).getVisibility());
		player.findViewById(R.id.activity_content_ad_commit).performClick();
		assertTrue(player.isFinishing());
		assertEquals("", AppHolder.MP3_URL);
	}

	@Test
	public void audioAdChosenInTheEditorsAdListIsInsertedIntoTheArticle() throws Exception {
		loggedIn(registeredUser());
		// With these values set, the chooser is launched directly as the article editor would open
		// it.
		AppHolder.RENOVATE = "1";
		AppHolder.AD_POSITION = "5";
		AdChoosePicActivity chooser = launch(AdChoosePicActivity.class);
		ListView list = (ListView) chooser.findViewById(R.id.ad_list);
		HorizontalListView classes = (HorizontalListView) chooser.findViewById(R.id.horizontallistview);
		idleUntil(() -> classes.getChildCount() == 5 && chooser.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
		tap(classes, 3);
		idleUntil(() -> row(list, "英语晨读音频") != null);
		row(list, "英语晨读音频").findViewById(R.id.ad_list_left).performClick();
		AdMp3Activity player = follow(AdMp3Activity.class);
		player.findViewById(R.id.activity_content_ad_commit).performClick();
		assertTrue(chooser.isFinishing());
		assertTrue(player.isFinishing());
		// Committing from the chooser's flow closes both screens and leaves the insert script
		// holding the audio URL.
		assertEquals("javascript:insertHtml('" + MP3 + "','4','4')", AppHolder.MP3_URL);
	}

	@Test
	public void classTappedWhileTheClassesReloadIsShown() throws Exception {
		loggedIn(registeredUser());
		MainActivity main = adTab();
		HorizontalListView classes = (HorizontalListView) main.findViewById(R.id.horizontallistview);
		ListView list = (ListView) main.findViewById(R.id.ad_list);
		idleUntil(() -> classes.getChildCount() == 5);
		// RENOVATE "0" followed by a manual onResume makes the fragment reload while the tap below
		// arrives; the class must still show its ads.
		AppHolder.RENOVATE = "0";
		main.getFragmentManager().findFragmentById(R.id.main_viewgroup).onResume();
		classes.performItemClick(classes.getChildAt(2), 2, 2);
		idleUntil(() -> row(list, "老街牛肉面 满三十减五") != null);
	}

	@Test
	public void audioBuffersWithoutHoldingTheScreenAndStopsWithIt() {
		// A 3000 ms preparation delay makes buffering slow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new ShadowMediaPlayer.MediaInfo(60000, 3000));
		ActivityController<AdMp3Activity> c = Robolectric.buildActivity(AdMp3Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdMp3Activity.class).putExtra("adUrlView", MP3).putExtra("Id", "4")).setup();
		ShadowMediaPlayer media = Shadow.extract(c.get().mediaPlayer);
		long before = SystemClock.uptimeMillis();
		c.get().findViewById(R.id.start_mp3).performClick();
		// The click returning in under 3000 ms of uptime shows preparation does not block the UI
		// thread.
		assertTrue(SystemClock.uptimeMillis() - before < 3000);
		advance(3000);
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
		c.pause().stop().destroy();
		// Tearing the activity down takes the player to END, meaning it was released.
		assertEquals(ShadowMediaPlayer.State.END, media.getState());
	}

	@Test
	public void wheelReportsTheItemWhereItIsReleased() {
		loggedIn(registeredUser());
		// AD_TYPE "1" opens the text editor.
		AppHolder.AD_TYPE = "1";
		AdUserTextContentActivity editor = launch(AdUserTextContentActivity.class);
		TextView preview = (TextView) editor.findViewById(R.id.writeText_text);
		editor.findViewById(R.id.ad_content_class).performClick();
		advance(100);
		WheelView size = editor.findViewById(R.id.ad_class_size);
		float start = preview.getTextSize();
		// h is one row of the three-row wheel; the finger goes from 2h up four rows, a third of a
		// row more and the touch slop, e.g. height 150 and slop 8 give h 50 and y 100 - 200 - 16 -
		// 8 = -124.
		int h = size.getHeight() / 3, y = 2 * h - 4 * h - h / 3 - slop();
		long t = drag(size, 10, 2 * h, 10, y, false);
		advance(1000);
		// While the finger is held, the text size must not change.
		assertEquals(start, preview.getTextSize(), 0.1f);
		size.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 10, y, 0));
		advance(1000);
		// Only the lift chooses, and the row under the middle at release is expected to give 18 px
		// text.
		assertEquals(18f, preview.getTextSize(), 0.5f);
	}

	// ---- helpers

	/** The ad tab as a fresh start shows it (no reload asked for, no article editor open). */
	static MainActivity adTab() {
		// RENOVATE "1" and a null APA give the tab's fresh-start path; the short advance lets the
		// tab switch finish.
		AppHolder.RENOVATE = "1";
		AdChoosePicActivity.APA = null;
		MainActivity main = launch(MainActivity.class);
		((RadioButton) main.findViewById(R.id.radio_ad)).performClick();
		advance(100);
		return main;
	}

	/** The ad list's own AsyncHttpClient runs its requests on this thread, as TestZApplication has the app's do. */
	static void requestsHere(ListView list) throws Exception {
		// mClient is private, so it is reached by reflection; the adapter must already be set on
		// the list.
		Field client = AdListAdapter.class.getDeclaredField("mClient");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(list.getAdapter())).setThreadPool(TestZApplication.SAME_THREAD);
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.ad_grid_title)).getText().toString();
	}

	static View row(ListView list, String title) {
		// Searches only the rows currently laid out, so an off-screen title gives null; idleUntil
		// loops use that until the row appears.
		for (int i = 0; i < list.getChildCount(); i++)
			if (title.equals(title(list.getChildAt(i)))) return list.getChildAt(i);
		return null;
	}

	static TextView overlay(AdUserContentActivity editor, String text) {
		ViewGroup box = editor.findViewById(R.id.writeText_img_rl);
		// The text overlays are TextView children of the picture box; the one whose text matches
		// is returned, and a miss fails the test.
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof TextView && text.equals(((TextView) box.getChildAt(i)).getText().toString())) return (TextView) box.getChildAt(i);
		throw new AssertionError("no overlay " + text);
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single event at (1,1) whose down time equals its event time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/** A finger put down at (x1,y1), moved in steps to (x2,y2), held there, then (if lift) lifted; returns its down time. */
	static long drag(View v, float x1, float y1, float x2, float y2, boolean lift) {
		// Ten moves 20 ms apart cover the distance evenly, e.g. y 400 to 100 moves 30 px per step;
		// the last move comes 1000 ms later at the same point, so the finger is still before the
		// lift at 1300 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x2, y2, 0));
		if (lift) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x2, y2, 0));
		advance(100);
		return t;
	}

	static int slop() {
		// The distance a touch must move before it counts as a drag; choose and the wheel test add
		// it so their drags pass that threshold.
		return ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledTouchSlop();
	}

	/** Drags a wheel so that item i (0-based) sits in its middle row, and lets go. */
	static void choose(View wheel, int i) {
		// A third of the wheel height is one row; the drag starts at 2h and rises i rows plus the
		// slop, e.g. height 150, i 2, slop 8 go from y 100 to -8.
		int h = wheel.getHeight() / 3;
		drag(wheel, 10, 2 * h, 10, 2 * h - i * h - slop(), true);
		// Gives the wheel time to finish scrolling after the lift.
		advance(1000);
	}

	/** A finger tap on item i of the class bar. */
	static void tap(HorizontalListView bar, int i) {
		// The wait lets the bar settle first; then a down and an up 50 ms apart at the middle of
		// item i form a tap near the top edge.
		advance(500);
		View item = bar.getChildAt(i);
		float x = (item.getLeft() + item.getRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		advance(100);
	}

	static JSONArray ads(JSONObject login, String cls) throws Exception {
		// Tests pass "-1" for the user's own ads and a class number otherwise; pageSize 100
		// fetches every ad at once.
		return new JSONArray(post("http://127.0.0.1/index.php?s=/Api/Ad/get_ad_list", "uid", login.getString("uid"), "adClassId", cls, "pageSize", "100"));
	}

	static JSONObject ad(JSONArray ads, String id) {
		// Matches by id; a missing ad fails the test and prints the whole list.
		for (int i = 0; i < ads.length(); i++)
			if (id.equals(ads.optJSONObject(i).optString("id"))) return ads.optJSONObject(i);
		throw new AssertionError("no ad " + id + " in " + ads);
	}

	static JSONObject byText(JSONArray ads, String text) {
		// Matches by text and gives null when none matches, so tests can assert absence.
		for (int i = 0; i < ads.length(); i++)
			if (text.equals(ads.optJSONObject(i).optString("text"))) return ads.optJSONObject(i);
		return null;
	}
}
