/*
 * Keeps a process-wide list of activities; adding the same activity twice lists it twice.
 */
package com.mohuan.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存应用打开的 Activity
 */
public class ActivityContainer {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity){
		activities.add(activity);
	}
}
