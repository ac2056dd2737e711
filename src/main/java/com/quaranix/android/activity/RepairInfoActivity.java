/*
 * Shows the detail page of one repair record in a WebView. onCreate opens LoadingActivity under
 * request code 0, then Init reads the "id" extra and the screen width and calls LoadData, whose
 * thread only posts message 0. MyHandler handles that message on the main thread: it loads a page
 * whose address carries the width and id, clears the thread reference, and closes the loading
 * screen a second later.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.utility.AndroidUtility;

import java.lang.ref.WeakReference;

public class RepairInfoActivity extends Activity implements OnClickListener {

	public Context context;
	
	public WebView mWebView;
	public int ScreenWidth;
	
	public Thread thread;
	
	public ImageView mBackImageView;
	
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_repair_info);
		context = this;

		Intent intent = new Intent();
		intent.setClass(RepairInfoActivity.this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		
		Init();
	}
	
	private void Init(){
		
		Bundle bundle = getIntent().getExtras();
		// Set by RepairCompanyActivity from the tapped row.
		id = bundle.getString("id");
		
		ScreenWidth = AndroidUtility.getScreenWidth(this, context);
		
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		LoadData();
	}
	
	private void LoadData() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Nothing is fetched on this thread; the page load happens on the main thread
					// in the handler.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * 停止当前线程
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

	public MyHandler mHandler = new MyHandler(this);
	
	static class MyHandler extends Handler {
		WeakReference<RepairInfoActivity> mActivity;

	    public MyHandler(RepairInfoActivity activity) {
	    	mActivity = new WeakReference<RepairInfoActivity>(activity);
	    }
		
		@Override
		public void handleMessage(Message msg) {
			RepairInfoActivity activity = mActivity.get();
			activity.mWebView = (WebView)activity.findViewById(R.id.mWebView);
			// The address takes the screen width and the record id as query parameters.
			String url = "http://portal.example:6808/web/ConsumeDetails?IWIDTH="+activity.ScreenWidth+"&CODEID="+activity.id;
			activity.mWebView.loadUrl(url);
			activity.stopThread();
			activity.mHandler.postDelayed(new Runnable() {
				public void run() {
					// Closes the loading screen opened in onCreate, one second after the page load
					// starts.
					activity.finishActivity(0);
				}
			}, 1000);
			super.handleMessage(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		default:
			break;
		}
	}
}
