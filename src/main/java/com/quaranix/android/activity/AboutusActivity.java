/*
 * Shows a web page sized to the screen width, with a loading screen over it while it starts.
 * onCreate opens LoadingActivity under request code 0, then Init reads the screen width and calls
 * LoadData. LoadData starts a thread that only posts an empty message to MyHandler. On the main
 * thread, the handler finds the web view and loads the page with the width in the query. It then
 * clears the thread reference and closes the loading screen a second later. The back image
 * finishes the activity.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.utility.AndroidUtility;

import java.lang.ref.WeakReference;

public class AboutusActivity extends Activity implements View.OnClickListener {

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the weak
	 * reference keeps the handler from holding the activity alive.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private Thread thread;

	WebView mWebView;
	ImageView mBackImageView;
	
	private Context context;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutus);
		context = this;

		Intent intent = new Intent();
		intent.setClass(AboutusActivity.this, LoadingActivity.class);
		startActivityForResult(intent, 0);

		Init();
	}

	/**
	 * Set in Init before LoadData runs, and read by the handler for the IWIDTH parameter.
	 */
	private int ScreenWidth;

	private void Init() {
		ScreenWidth = AndroidUtility.getScreenWidth(this, context);

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		LoadData();
	}

	private void LoadData() {
		// A new thread starts only while none is recorded; the handler clears the field, after
		// which a later call could load again.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}
	
	protected void onPause() {
		stopThread();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		}
	}

	static class MyHandler extends Handler {
		WeakReference<AboutusActivity> mActivity;

		MyHandler(AboutusActivity activity) {
			mActivity = new WeakReference<AboutusActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final AboutusActivity activity = mActivity.get();
			// The web view is looked up here rather than in Init, so mWebView stays null until the
			// first message arrives.
			activity.mWebView = (WebView)activity.findViewById(R.id.mWebView);
			// The width goes into the query; a 1080-pixel-wide screen sends IWIDTH=1080.
			String url = "http://service.example:6808/web/WorkguidServlet?IWIDTH="+ activity.ScreenWidth +"&CODEID=0&TYPE=4";
			activity.mWebView.loadUrl(url);
			
			activity.stopThread();
			// Close the loading screen after a second
			activity.mHandler.postDelayed(new Runnable() {
				public void run() {
					activity.finishActivity(0);
				}
			}, 1000);
			

			super.handleMessage(msg);
		}
	}

}
