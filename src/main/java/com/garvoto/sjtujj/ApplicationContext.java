/*
 * Keeps the running Application as a static instance, which is set in onCreate and is null before
 * that. It also keeps a list of activities that callers add and remove, so that clearActivity can
 * finish them together.
 */
package com.garvoto.sjtujj;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存注册、培训流程中打开的页面，流程结束时一起关闭
 */
public class ApplicationContext extends Application {

	private static ApplicationContext instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ApplicationContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every activity held. */
	public void clearActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is emptied after finishing, so the finished activities are no longer held.
		activities.clear();
	}
}
