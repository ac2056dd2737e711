/*
 * Initializes the Baidu map SDK once, when the application object is created, before any activity
 * runs.
 */
package com.quaranix.android.activity;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}
}
