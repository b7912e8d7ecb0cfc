/*
 * Shows a short toast centered on screen whose whole view is one of two layouts, one for a newly
 * collected item and one for an item just removed. Both public methods go through the same private
 * helper.
 */
package com.example.freead.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.example.freead.R;

/**
 * 收藏 / 取消收藏后短暂显示新状态
 */
public class CollectDialog {

	public static void showCollectionUI(Activity activity) {
		show(activity, R.layout.custom_collection);
	}

	public static void showUncollectionUI(Activity activity) {
		show(activity, R.layout.custom_uncollection);
	}

	private static void show(Activity activity, int layout) {
		Toast toast = new Toast(activity);
		toast.setView(activity.getLayoutInflater().inflate(layout, null));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
