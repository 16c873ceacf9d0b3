/*
 * Keeps a process-wide list of activities that register themselves in onCreate, so that exit can
 * finish each one, empty the list and then kill the app's own process.
 */
package com.dg.jspxcx.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开的界面，退出时全部关闭
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * 关闭所有界面并结束进程
	 */
	public void exit() {
		for (Activity activity : mList) {
			activity.finish();
		}
		mList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
