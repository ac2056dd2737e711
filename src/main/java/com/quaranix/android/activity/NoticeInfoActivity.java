/*
 * Shows one notice as a web page. onCreate opens the loading screen under request code 0, and Init
 * reads the notice id from the "id" extra. The worker in LoadData fetches nothing; it only posts
 * message 0. The main-thread handler then builds the page address from the screen width and the
 * encoded id, and loads it in the WebView with JavaScript on. It closes the loading screen a
 * second later.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.utility.AndroidUtility;

public class NoticeInfoActivity extends Activity implements  View.OnClickListener  {
	public Context context;// 上下文
	public Thread thread; // 线程
	public int ScreenWidth;// 屏幕宽度
	public ImageView mBackImageView;// 返回
	public WebView mWebView;// 内容
	private String id;// ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_info);
		context = this;
		Intent intent = new Intent();
		intent.setClass(NoticeInfoActivity.this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		Init();
	}

	/*
	 * 其他控件初始化
	 */
	private void Init() {
		// Measured before loading, because the width goes into the page address.
		ScreenWidth = AndroidUtility.getScreenWidth(this, context);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// Put here by NoticeActivity from the tapped row; it is URL-encoded when the query string
		// is built.
		id = bundle.getString("id");
		LoadData();
	}

	/*
	 * 加载内容信息
	 */
	private void LoadData() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/*
	 * 停止线程
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	@Override
	protected void onPause() {
		stopThread();
		super.onPause();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 加载内容
			mWebView = (WebView) findViewById(R.id.mWebView);
			mWebView.getSettings().setJavaScriptEnabled(true);
			String url = "http://notice.example:6808/web/WorkguidServlet?IWIDTH=" + ScreenWidth + "&CODEID=" + Uri.encode(id)
					+ "&TYPE=2";
			mWebView.loadUrl(url);
			// Clearing the reference after the page is requested lets LoadData start a new worker.
			stopThread();
			handler.postDelayed(new Runnable() {
				public void run() {
					finishActivity(0);
				}
			}, 1 * 1000);
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBackImageView://返回
			finish();
			break;
		default:
			break;
		}
	}
}
