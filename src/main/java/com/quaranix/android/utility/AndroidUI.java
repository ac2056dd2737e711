/*
 * Keeps one AndroidUI in a static field, created on the first getInstance call and returned after
 * that.
 */
package com.quaranix.android.utility;

import android.app.Activity;

public class AndroidUI extends Activity {

	private static AndroidUI mAndroidUI = null;

	public static AndroidUI getInstance() {
		if (mAndroidUI == null) {
			mAndroidUI = new AndroidUI();
		}
		return mAndroidUI;
	}

}
