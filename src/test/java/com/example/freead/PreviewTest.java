/*
 * Robolectric tests of the link preview screen and the photo crop screen. preview() goes from a
 * logged-in home tab, with LINK typed in, to PreviewActivity and keeps its ActivityController so
 * that slot can pause and resume the screen after an ad is picked through AdChoosePicActivity,
 * AdContentActivity and pickAd. crop() opens the picture dialog from the ad tab, answers the
 * gallery request with a generated PNG through gallery and png, and follows to PhotoActivity.
 * Results are read from AppHolder's static URLs, view drawables, toasts, started intents and the
 * saved crop file.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.freead.ui.AdChoosePicActivity;
import com.example.freead.ui.AdContentActivity;
import com.example.freead.ui.AdEditActivity;
import com.example.freead.ui.AdUserContentActivity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.PhotoActivity;
import com.example.freead.ui.PreviewActivity;
import com.example.freead.util.AppHolder;
import com.example.freead.view.CropImageView;
import com.example.freead.view.HorizontalListView;

/** The link preview (top and bottom ads, edit, share); the crop rule PhotoActivity rests on. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	/**
	 * The later checks expect article id 1 in the editor URL and in the share intent, matching
	 * this link's _aid.
	 */
	static final String LINK = "http://api.adserver.example/index.php?s=/Api/Article/detail&_aid=1";

	@BeforeClass
	public static void server() {
		startServer();
	}

	/** The screen the app starts, with its controller (to come back to it). */
	static <T extends Activity> ActivityController<T> next(Class<T> type) {
		// Unlike follow, this returns the controller, so the caller can pause and resume the
		// screen later.
		Intent i = waitForNext();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	static MainActivity main() {
		loggedIn(registeredUser());
		return launch(MainActivity.class);
	}

	/** A logged-in user types a library link on the home tab: SendAdFragment asks get_url_info and opens the preview. */
	static ActivityController<PreviewActivity> preview() {
		MainActivity main = main();
		((TextView) main.findViewById(R.id.frament_sendad_adurl)).setText(LINK);
		// The press starts a request, and next waits until the screen that follows it is started.
		main.findViewById(R.id.fragment_send_ad_ok).performClick();
		return next(PreviewActivity.class);
	}

	/** In an AdFragment: the class tab "全部", then the ad with this text. */
	static void pickAd(Activity a, String text) {
		// One-element arrays let the lambdas store what they find, since a lambda can only capture
		// effectively final locals.
		HorizontalListView[] tabs = new HorizontalListView[1];
		// Waits until the tab list has an adapter with more than one entry, since position 1 is
		// clicked next.
		idleUntil(() -> (tabs[0] = a.findViewById(R.id.horizontallistview)) != null && tabs[0].getAdapter() != null && tabs[0].getAdapter().getCount() > 1);
		// Clicks position 1, id 1, with no row view.
		tabs[0].performItemClick(null, 1, 1);
		ListView list = a.findViewById(R.id.ad_list);
		View[] row = new View[1];
		// Scans only the rows laid out as children, so the wanted ad must be among the visible
		// rows.
		idleUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (((TextView) list.getChildAt(i).findViewById(R.id.ad_grid_title)).getText().toString().equals(text)) row[0] = list.getChildAt(i);
			return row[0] != null;
		});
		row[0].findViewById(R.id.ad_list_left).performClick();
	}

	/** Picks an ad for a slot of the preview through AdChoosePicActivity and AdContentActivity, back on the preview. */
	static void slot(ActivityController<PreviewActivity> p, int edit, String ad) {
		p.get().findViewById(edit).performClick();
		pickAd(follow(AdChoosePicActivity.class), ad);
		AdContentActivity content = follow(AdContentActivity.class);
		content.findViewById(R.id.activity_content_ad_commit).performClick();
		// Pausing and resuming the preview runs its lifecycle as a return to it would, before the
		// slot's picture is checked.
		idleUntil(content::isFinishing);
		p.pause().resume();
	}

	static File png(int w, int h) throws Exception {
		// The same file name is used on each call, so each call overwrites the last picture.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank ARGB_8888 bitmap of w x h; PNG is lossless, so the quality value 100 has no
			// effect.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Answers the gallery the latest dialog's "相册" entry opened with a picture of w x h. */
	static void gallery(Activity host, int w, int h) throws Exception {
		// The "相册" entry starts a chooser for a result; the request is taken to answer it, and the
		// started-activity queue is then drained and checked to be the chooser.
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_tv3).performClick();
		Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, waitForNext().getAction());
		// Answers with RESULT_OK and a file Uri to the generated picture.
		shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(w, h))));
	}

	@Test
	public void chooseTopAndBottomAdsDeleteOneEditAndShare() {
		ActivityController<PreviewActivity> p = preview();
		PreviewActivity preview = p.get();
		ImageView top = preview.findViewById(R.id.activity_preview_top_ad), bottom = preview.findViewById(R.id.activity_preview_bottom_ad);
		slot(p, R.id.activity_preview_top_edit, "江景新房 首付二十万起");
		slot(p, R.id.activity_preview_bottom_edit, "夜宵外卖 免费配送");
		// After both picks the two slot URLs in AppHolder point at PNG images.
		assertTrue(AppHolder.ABOVE_URL.endsWith(".png") && AppHolder.BELOW_URL.endsWith(".png"));
		// The slot images arrive asynchronously, so the test waits for both drawables.
		idleUntil(() -> top.getDrawable() != null && bottom.getDrawable() != null);

		preview.findViewById(R.id.activity_preview_top_del).performClick();
		// Deleting the top ad must empty ABOVE_URL and its image while the bottom one stays.
		assertEquals("", AppHolder.ABOVE_URL);
		assertNull(top.getDrawable());
		assertNotNull(bottom.getDrawable());

		preview.findViewById(R.id.activity_preview_center_edit).performClick();
		AdEditActivity editor = follow(AdEditActivity.class);
		// The editor URL carries an empty id and article id 1.
		assertTrue(shadowOf((WebView) editor.findViewById(R.id.edit_ad_web)).getLastLoadedUrl().contains("&id=&articleId=1&"));

		preview.findViewById(R.id.activity_preview_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_layout2_ll).getVisibility());
		share.findViewById(R.id.share_layout_wechat).performClick();
		awaitToast("分享成功");
		// Clearing the toast record makes the second awaitToast need a new "分享成功" toast, not the
		// first one.
		ShadowToast.reset();
		preview.findViewById(R.id.activity_preview_one_share).performClick();
		awaitToast("分享成功");

		preview.findViewById(R.id.activity_preview_share).performClick();
		// The dialog's second share entry must open the editor with the article id as an extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_layout2_share).performClick();
		Intent edit = waitForNext();
		assertEquals(AdEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("articleId"));
	}

	static PhotoActivity crop() throws Exception {
		MainActivity main = main();
		((RadioButton) main.findViewById(R.id.radio_ad)).setChecked(true);
		main.findViewById(R.id.common_titlebar_btn_right).performClick();
		// A 400 x 300 picture is fed to the crop screen.
		gallery(main, 400, 300);
		return follow(PhotoActivity.class);
	}

	@Test
	public void cropThatCantBeSavedSaysSoAndCloses() throws Exception {
		PhotoActivity photo = crop();
		File taken = new File(Environment.getExternalStorageDirectory(), "faceImage.png");
		// A non-empty directory named faceImage.png takes the path, so no file of that name can be
		// written there.
		assertTrue(new File(taken, "inside").mkdirs());
		photo.findViewById(R.id.phote_ok_btn).performClick();
		assertEquals("截图失败，请重试", lastToast());
		assertTrue(photo.isFinishing());
	}

	@Test
	public void cropReturnsTheFramedSize() throws Exception {
		PhotoActivity photo = crop();
		CropImageView crop = photo.findViewById(R.id.cropimage);
		// The view has no size until layout, and the touch points below are measured from its
		// centre.
		idleUntil(() -> crop.getWidth() > 0);
		// The drag starts 120 px right of and 80 px below the view's centre and moves 40 px right
		// and 20 px down; the saved crop is then expected to be 280 x 180.
		float x = crop.getWidth() / 2f + 120, y = crop.getHeight() / 2f + 80;
		long t = SystemClock.uptimeMillis();
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 40, y + 20, 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 40, y + 20, 0));
		photo.findViewById(R.id.phote_ok_btn).performClick();
		// The next screen gets the saved crop as a File in the "myAd" extra, and that file is
		// decoded to check its size.
		File f = (File) follow(AdUserContentActivity.class).getIntent().getSerializableExtra("myAd");
		Bitmap saved = BitmapFactory.decodeFile(f.getPath());
		assertEquals(280, saved.getWidth());
		assertEquals(180, saved.getHeight());
	}
}
