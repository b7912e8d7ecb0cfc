/*
 * Process-wide singleton list of activities. Screens register themselves in onCreate, and exit
 * finishes every registered one and then empties the list.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Activity管理栈, 退出时关闭所有Activity */
public class ExitApplication {

	private static final ExitApplication instance = new ExitApplication();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being listed twice if it registers again.
		if (!activities.contains(activity)) activities.add(activity);
	}

	public void exit(Context context) {
		for (Activity activity : activities) activity.finish();
		activities.clear();
	}
}
