/*
 * Keeps one static stack of activities in registration order. addActivity pushes, finishActivity
 * removes and finishes one, the two lookups scan from the newest entry by simple class name, and
 * finishAllActivity finishes every entry and empties the stack.
 */
package com.norsaza.luckmomdoctor.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 记录打开的Activity，用于按名字查找和退出时全部关闭
 */
public class AppManager {

	private static Stack<Activity> mActivityStack;
	private static AppManager mInstance;

	private AppManager() {
	}

	/**
	 * The stack is created together with the instance, so it exists whenever an instance method
	 * can be called.
	 */
	public static AppManager getAppManager() {
		if (mInstance == null) {
			mInstance = new AppManager();
			mActivityStack = new Stack<Activity>();
		}
		return mInstance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	/**
	 * 从堆栈移除并结束Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			mActivityStack.remove(activity);
			// Skips finish for an activity that is already finishing, so a call made from its own
			// teardown does not finish it twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 按类名（不含包名）找最近加入的 BaseActivity，没有时为 null
	 */
	public BaseActivity getActivityByName(String name) {
		for (int i = mActivityStack.size() - 1; i >= 0; i--) {
			Activity lActivity = mActivityStack.get(i);
			// Example: "PayActivity" matches an open PayActivity; a match that is not a
			// BaseActivity is skipped.
			if (lActivity instanceof BaseActivity && lActivity.getClass().getSimpleName().equals(name)) {
				return (BaseActivity) lActivity;
			}
		}
		return null;
	}

	/**
	 * 按类名（不含包名）找最近加入的 BaseFrameActivity，没有时为 null
	 */
	public BaseFrameActivity getActivityByFrameName(String name) {
		for (int i = mActivityStack.size() - 1; i >= 0; i--) {
			Activity lActivity = mActivityStack.get(i);
			if (lActivity instanceof BaseFrameActivity && lActivity.getClass().getSimpleName().equals(name)) {
				return (BaseFrameActivity) lActivity;
			}
		}
		return null;
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// 结束时 onDestroy 会调用 finishActivity 修改堆栈，所以遍历一个副本
		for (Activity lActivity : new ArrayList<Activity>(mActivityStack)) {
			if (!lActivity.isFinishing()) {
				lActivity.finish();
			}
		}
		// Cleared afterwards because the copy loop never removes entries itself.
		mActivityStack.clear();
	}
}
