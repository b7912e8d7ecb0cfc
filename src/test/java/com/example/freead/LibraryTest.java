/*
 * Tests the library tab of MainActivity: its class bar, its article list inside a pull-to-refresh
 * and load-more view, and the swipe menu of each row. It also tests the search screen that the
 * library and ad tabs share. touch, move and drag send raw events to one view. finger, tap and
 * swipeOpen instead send events to the root view at the view's window position, so the window
 * routes them. tab sets the fields user, c and main, and the other helpers of the same test use
 * them. Expected lists are read from the article API the app itself calls.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

import com.example.freead.ui.MainActivity;
import com.example.freead.ui.PreviewActivity;
import com.example.freead.ui.SeachActivity;
import com.example.freead.util.AppHolder;

/** The library tab (classes, pages, pull to refresh, load more), search, collect and delete. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Holds the login reply of the current test's user. Its uid identifies the user's own articles
	 * and collections.
	 */
	JSONObject user;
	/**
	 * Holds the controller of main, so openSearch can pause the activity and find can resume it.
	 */
	ActivityController<MainActivity> c;
	MainActivity main;

	@BeforeClass
	public static void server() {
		startServer();
	}

	/** A logged-in user's MainActivity on the given tab. */
	ListView tab(int radio, int list) {
		user = loggedIn(registeredUser());
		AppHolder.USER_ID = user.optString("uid");
		c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		// After the radio is clicked, 100 ms of looper time pass before the list is looked up by
		// id.
		main.findViewById(radio).performClick();
		advance(100);
		return main.findViewById(list);
	}

	ListView library() {
		ListView l = tab(R.id.radio_library, R.id.content_view);
		// The first page holds 20 of the server's articles. Waiting for a laid-out child as well
		// lets tests use getChildAt(0).
		idleUntil(() -> l.getCount() == 20 && l.getChildCount() > 0);
		return l;
	}

	/**
	 * Reads view id from every row through getView, so rows that are off screen are included.
	 */
	static List<String> texts(ListView list, int id) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			t.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return t;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static JSONArray articles(String... keysAndValues) throws Exception {
		return new JSONArray(post("http://127.0.0.1/index.php?s=/Api/Article/get_article_list", keysAndValues));
	}

	/**
	 * Sends one event at (x, y) in v's own coordinates, with both the down time and the event time
	 * set to now.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void move(View v, float from, float to) {
		for (int i = 1; i <= 5; i++) {
			// Sends five MOVE events at x 100, spaced evenly. For a move from 250 to 50 the y
			// values are 210, 170, 130, 90 and 50.
			touch(v, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5);
		}
	}

	/**
	 * Performs a complete gesture along x = 100: DOWN at from, five moves, then UP at to.
	 */
	static void drag(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, 100, from);
		move(v, from, to);
		touch(v, MotionEvent.ACTION_UP, 100, to);
	}

	/** Taps a class in the class bar. */
	void tapClass(int i) {
		ViewGroup bar = main.findViewById(R.id.horizontallistview);
		// Waits until all five classes are in the bar, then sends DOWN and UP to the bar itself at
		// the centre x of child i and y 10.
		idleUntil(() -> bar.getChildCount() == 5);
		float x = (bar.getChildAt(i).getLeft() + bar.getChildAt(i).getRight()) / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, x, 10);
		touch(bar, MotionEvent.ACTION_UP, x, 10);
	}

	void toEnd(ListView l) {
		// Selecting the last row scrolls the list to its end, where an upward pull asks for more.
		l.setSelection(l.getCount() - 1);
		advance(100);
	}

	/** Lets the app run half a second of real time (what must not happen has had its chance). */
	static void settle() throws InterruptedException {
		// Alternates 10 ms of looper time with 10 ms of real sleep, 50 times, so both posted work
		// and other threads get time.
		for (int i = 0; i < 50; i++) {
			advance(10);
			Thread.sleep(10);
		}
	}

	SeachActivity openSearch() {
		main.findViewById(R.id.common_titlebar_tv_seach).performClick();
		// main is paused while the search screen covers it, and find resumes it.
		c.pause();
		return follow(SeachActivity.class);
	}

	void find(SeachActivity s, String word) {
		// A null word keeps the box's text as it is, which is used after a history entry has been
		// picked.
		if (word != null) {
			((EditText) s.findViewById(R.id.common_titlebar_tv_title)).setText(word);
		}
		s.findViewById(R.id.common_titlebar_btn_right).performClick();
		// The right button must finish the search screen, and only then is main resumed.
		assertTrue(s.isFinishing());
		c.resume();
	}

	static List<String> titles(JSONArray a) throws Exception {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			t.add(a.getJSONObject(i).getString("title"));
		}
		return t;
	}

	String favor(String id) throws Exception {
		// Looks the id up among up to 99 articles in the user's view and returns favor as text, or
		// null if the id is absent. The collect test expects "1" when collected and "null" when
		// not.
		JSONArray a = articles("uid", user.getString("uid"), "articleClassId", "0", "pageSize", "99");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("id").equals(id)) {
				return a.getJSONObject(i).optString("favor");
			}
		}
		return null;
	}

	/** The toast of CollectDialog shows the drawable, at its 80dp (the toast's view has no layout params). */
	static void assertCollectToast(int drawable) {
		ImageView v = (ImageView) ShadowToast.getLatestToast().getView();
		assertEquals(drawable, shadowOf(v.getDrawable()).getCreatedFromResId());
		// The view is measured with no constraints because it has no layout params. Its width must
		// equal 80dp in pixels, for example 160 at density 2.0.
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(Math.round(80 * v.getResources().getDisplayMetrics().density), v.getMeasuredWidth());
	}

	/** A finger event at (x, y) from the top left of v where it shows, sent to the window as the screen sends it. */
	static void finger(View v, int action, long down, float x, float y) {
		int[] at = new int[2];
		// getLocationInWindow gives v's top left corner in the window, so adding x and y turns
		// view coordinates into the root view's coordinates.
		v.getLocationInWindow(at);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0));
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up use the same down time at the centre of v, then 100 ms of looper time let
		// the click run.
		finger(v, MotionEvent.ACTION_DOWN, t, v.getWidth() / 2f, v.getHeight() / 2f);
		finger(v, MotionEvent.ACTION_UP, t, v.getWidth() / 2f, v.getHeight() / 2f);
		advance(100);
	}

	/** A finger swipes the row from its right edge to its left one; then a frame is drawn (the row's scroll ends in it). */
	static void swipeOpen(View row) {
		long t = SystemClock.uptimeMillis();
		// The swipe starts 10 px short of the right edge, and ten moves end at x 10. On a row 400
		// px wide, x goes 390, 352, 314 and on down to 10.
		float y = row.getHeight() / 2f, from = row.getWidth() - 10;
		finger(row, MotionEvent.ACTION_DOWN, t, from, y);
		for (int i = 1; i <= 10; i++) {
			finger(row, MotionEvent.ACTION_MOVE, t, from - (from - 10) * i / 10, y);
		}
		finger(row, MotionEvent.ACTION_UP, t, 10, y);
		advance(1000);
		View screen = row.getRootView();
		// A frame is drawn into a throwaway bitmap the size of the screen.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void classesPagesRefreshAndLoadMore() throws Exception {
		ListView l = library();
		ViewGroup bar = main.findViewById(R.id.horizontallistview);
		View pull = main.findViewById(R.id.refresh_view);
		idleUntil(() -> bar.getChildCount() == 5);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			names.add(text(bar.getChildAt(i), R.id.resource_class_item_tv_name));
		}
		// The bar shows these five names in this order, with 我的文章 first.
		assertEquals(List.of("我的文章", "全部", "生活", "科技", "美食"), names);
		List<String> all = titles(articles("articleClassId", "0", "pageSize", "99"));
		// The server holds 22 articles, so the first page shows 20 and a single load-more brings
		// the last 2.
		assertEquals(22, all.size());
		assertEquals(all.subList(0, 20), texts(l, R.id.resource_list_tv_title));

		toEnd(l);
		// At the end of the list, an upward drag from y 250 to 50 loads more. The footer must read
		// 加载成功 and the list must grow to all 22 in server order.
		drag(pull, 250, 50);
		idleUntil(() -> l.getCount() == 22);
		assertEquals("加载成功", text(pull, R.id.loadstate_tv));
		toEnd(l);
		assertEquals(all.get(21), text(l.getChildAt(l.getChildCount() - 1), R.id.resource_list_tv_title));
		assertEquals(all, texts(l, R.id.resource_list_tv_title));

		advance(1000);
		l.setSelection(0);
		advance(100);
		// From the top, a downward drag shows 正在刷新... at once. The refresh ends with 刷新成功 and the
		// list back at the first 20.
		drag(pull, 50, 250);
		assertEquals("正在刷新...", text(pull, R.id.state_tv));
		idleUntil(() -> l.getCount() == 20 && text(pull, R.id.state_tv).equals("刷新成功"));
		assertEquals(all.get(0), text(l.getChildAt(0), R.id.resource_list_tv_title));

		advance(1000);
		// Index 2 of the bar is 生活, and its rows must equal the server's list for articleClassId
		// 1.
		tapClass(2);
		List<String> life = titles(articles("articleClassId", "1"));
		idleUntil(() -> l.getCount() == life.size());
		assertEquals(life, texts(l, R.id.resource_list_tv_title));
	}

	@Test
	public void firstStartOfflineShowsAnEmptyLibrary() throws Exception {
		loggedIn(registeredUser());
		// With the server unreachable, the library shows the network toast and stays empty, with
		// no rows and no classes in the bar.
		offline(() -> {
			main = launch(MainActivity.class);
			main.findViewById(R.id.radio_library).performClick();
			awaitToast("网络链接失败，请检查网络!");
			advance(100);
			assertEquals(0, ((ListView) main.findViewById(R.id.content_view)).getCount());
			assertEquals(0, ((ViewGroup) main.findViewById(R.id.horizontallistview)).getChildCount());
		});
	}

	@Test
	public void refreshRefusedByTheServerEnds() throws Exception {
		loggedIn(registeredUser());
		// a session the server does not know: "我的文章" is refused
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("uid", "0").commit();
		main = launch(MainActivity.class);
		main.findViewById(R.id.radio_library).performClick();
		advance(100);
		ListView l = main.findViewById(R.id.content_view);
		idleUntil(() -> l.getCount() == 20);
		// Class 0 is 我的文章. The server refuses that unknown uid with 请先登录, and a refresh afterwards
		// must end with 刷新失败.
		tapClass(0);
		awaitToast("请先登录");
		View pull = main.findViewById(R.id.refresh_view);
		drag(pull, 50, 250);
		assertEquals("正在刷新...", text(pull, R.id.state_tv));
		idleUntil(() -> text(pull, R.id.state_tv).equals("刷新失败"));
	}

	@Test
	public void pullShortOfTheHeaderOrFooterLoadsNothing() throws Exception {
		ListView l = library();
		View pull = main.findViewById(R.id.refresh_view);
		// A pull from 50 to 200 reads 释放立即刷新. Moving back to 100 reverts it to 下拉刷新, so releasing
		// there must start nothing.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 50);
		move(pull, 50, 200);
		assertEquals("释放立即刷新", text(pull, R.id.state_tv));
		move(pull, 200, 100);
		assertEquals("下拉刷新", text(pull, R.id.state_tv));
		touch(pull, MotionEvent.ACTION_UP, 100, 100);
		assertEquals("下拉刷新", text(pull, R.id.state_tv));
		// If the adapter is still the same object after half a second, no reload has replaced it.
		Object adapter = l.getAdapter();
		settle();
		assertSame(adapter, l.getAdapter());

		toEnd(l);
		// At the end of the list, a pull of only 80 px, from 250 to 170, keeps 上拉加载更多 and leaves
		// the list at 20 rows.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 250);
		move(pull, 250, 170);
		assertEquals("上拉加载更多", text(pull, R.id.loadstate_tv));
		touch(pull, MotionEvent.ACTION_UP, 100, 170);
		assertEquals("上拉加载更多", text(pull, R.id.loadstate_tv));
		settle();
		assertEquals(20, l.getCount());
	}

	@Test
	public void searchTheLibraryWithHistory() throws Exception {
		ListView l = library();
		// Class 3, 科技, has 7 rows. Searching 泡菜 must replace them with the server's one match in
		// class 0.
		tapClass(3);
		idleUntil(() -> l.getCount() == 7);
		SeachActivity s = openSearch();
		// The first search starts with an empty history, and afterwards the history lists words
		// newest first.
		assertEquals(0, ((ListView) s.findViewById(R.id.seachHistoryList)).getCount());
		find(s, "泡菜");
		idleUntil(() -> l.getCount() == 1);
		assertEquals(titles(articles("articleClassId", "0", "keywords", "泡菜")), texts(l, R.id.resource_list_tv_title));

		s = openSearch();
		assertEquals(List.of("泡菜"), texts(s.findViewById(R.id.seachHistoryList), R.id.seach_history));
		find(s, "周末");
		idleUntil(() -> texts(l, R.id.resource_list_tv_title).equals(List.of("周末在家做一顿早午餐")));
		assertEquals(List.of("周末", "泡菜"), texts(openSearch().findViewById(R.id.seachHistoryList), R.id.seach_history));
	}

	@Test
	public void searchTheAdsByPositionWithHistory() {
		// The test waits for the ad tab's error view before it searches. On this tab the search
		// screen shows its top row of buttons.
		ListView l = tab(R.id.radio_ad, R.id.ad_list);
		idleUntil(() -> main.findViewById(R.id.view_error).isShown());
		SeachActivity s = openSearch();
		assertEquals(View.VISIBLE, s.findViewById(R.id.seach_top).getVisibility());
		s.findViewById(R.id.seach_btn_all).performClick();
		find(s, "免费");
		List<String> both = List.of("二手房免费估价", "夜宵外卖 免费配送");
		// With seach_btn_all selected, 免费 matches the two ads in this order.
		idleUntil(() -> l.getCount() == 2 && texts(l, R.id.ad_grid_title).equals(both));

		s = openSearch();
		ListView history = s.findViewById(R.id.seachHistoryList);
		assertEquals(List.of("免费"), texts(history, R.id.seach_history));
		// Picking a history entry puts its word back in the box. With seach_btn_right selected,
		// the same word then leaves one ad.
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("免费", ((EditText) s.findViewById(R.id.common_titlebar_tv_title)).getText().toString());
		s.findViewById(R.id.seach_btn_right).performClick();
		find(s, null);
		idleUntil(() -> l.getCount() == 1 && texts(l, R.id.ad_grid_title).equals(List.of("夜宵外卖 免费配送")));
	}

	@Test
	public void tapOpensThePreviewSwipeCollectsAndUncollects() throws Exception {
		ListView l = library();
		View row = l.getChildAt(0);
		TextView collect = row.findViewById(R.id.resource_list_right_collect);
		String id = text(row, R.id.resource_list_tv_id);
		// Tapping the row opens its preview with _aid and type add. Swiping it open reveals the
		// collect action.
		tap(row);
		PreviewActivity preview = follow(PreviewActivity.class);
		assertTrue(preview.getIntent().getStringExtra("url").contains("&_aid=" + id + "&"));
		assertEquals("add", preview.getIntent().getStringExtra("type"));

		swipeOpen(row);
		assertEquals("收藏", collect.getText().toString());
		// Each tap on collect flips its label and shows the matching large icon in a toast. It
		// also sets the server's favor to "1" or back to "null".
		tap(collect);
		idleUntil(() -> collect.getText().toString().equals("已收藏"));
		assertCollectToast(R.drawable.collection_big);
		assertEquals("1", favor(id));

		tap(collect);
		idleUntil(() -> collect.getText().toString().equals("收藏"));
		assertCollectToast(R.drawable.uncollection_big);
		assertEquals("null", favor(id));
	}

	@Test
	public void swipeEditsAndDeletesOwnArticleTheNextRowShowsClosed() throws Exception {
		ListView l = library();
		String uid = user.getString("uid");
		for (String title : new String[] { "我的读书笔记", "我的旅行笔记" }) {
			// Two own articles are created through the API with base64 HTML content. 我的文章 lists
			// the newer one, 我的旅行笔记, first.
			api("UserArticle/post_update_2", "uid", uid, "title", title, "content", Base64.getEncoder().encodeToString("<p>游记</p>".getBytes("UTF-8")));
		}
		tapClass(0);
		idleUntil(() -> l.getCount() == 2 && l.getChildCount() == 2);
		View row = l.getChildAt(0);
		assertEquals("我的旅行笔记", text(row, R.id.resource_list_tv_title));
		// Own rows hide collect, leaving edit, which opens the preview with type pushDate, and
		// delete.
		assertEquals(View.GONE, row.findViewById(R.id.resource_list_right_collect).getVisibility());
		swipeOpen(row);
		tap(row.findViewById(R.id.resource_list_right_edit));
		assertEquals("pushDate", follow(PreviewActivity.class).getIntent().getStringExtra("type"));

		// Delete asks for confirmation and, once confirmed, removes the article both on the server
		// and in the list. The row that moves up must show closed, with scrollX 0.
		tap(row.findViewById(R.id.resource_list_right_del));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除该文章吗？", ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.positiveButton).performClick();
		awaitToast("删除成功");
		idleUntil(() -> l.getCount() == 1 && l.getChildCount() == 1);
		assertEquals(List.of("我的读书笔记"), titles(articles("uid", uid, "articleClassId", "-1")));
		assertEquals("我的读书笔记", text(l.getChildAt(0), R.id.resource_list_tv_title));
		assertEquals(0, l.getChildAt(0).getScrollX());
	}

	@Test
	public void twoDeletesBeforeTheirRepliesRemoveTheirOwnRows() throws Exception {
		ListView l = library();
		for (String title : new String[] { "笔记一", "笔记二", "笔记三" }) {
			api("UserArticle/post_update_2", "uid", user.getString("uid"), "title", title, "content", "");
		}
		tapClass(0);
		idleUntil(() -> l.getCount() == 3 && l.getChildCount() == 3);
		// A DOWN on each of the first two rows' delete buttons opens two dialogs before either is
		// confirmed, so both requests are sent before any reply. Rows 0 and 1 hold 笔记三 and 笔记二, so
		// only 笔记一 may remain in the list and on the server.
		touch(l.getChildAt(0).findViewById(R.id.resource_list_right_del), MotionEvent.ACTION_DOWN, 1, 1);
		Dialog first = ShadowDialog.getLatestDialog();
		touch(l.getChildAt(1).findViewById(R.id.resource_list_right_del), MotionEvent.ACTION_DOWN, 1, 1);
		first.findViewById(R.id.positiveButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idleUntil(() -> l.getCount() == 1);
		assertEquals(List.of("笔记一"), texts(l, R.id.resource_list_tv_title));
		assertEquals(List.of("笔记一"), titles(articles("uid", user.getString("uid"), "articleClassId", "-1")));
	}
}
