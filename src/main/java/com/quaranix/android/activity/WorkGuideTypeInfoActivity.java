/*
 * Shows the detail page of one work-guide entry in a WebView. onCreate opens the loading screen,
 * and Init reads the id and title extras, puts the title with a suffix in the header and calls
 * LoadData. The thread only posts an empty message; MyHandler, on the main thread, loads a servlet
 * page whose query carries the screen width and the id, then closes the loading screen a second
 * later.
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
import android.widget.TextView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.utility.AndroidUtility;

import java.lang.ref.WeakReference;

public class WorkGuideTypeInfoActivity extends Activity implements View.OnClickListener{
	
	public Context context;
	public Thread thread;
	public TextView mTitleTextView;
	public ImageView mBackImageView;	
	public WebView mWebView;
	public int ScreenWidth;
	
	public MyHandler mHandler=new MyHandler(this);
	/**
	 * Static with a weak reference, so a pending message does not hold the activity.
	 */
	static class MyHandler extends Handler {
        WeakReference<WorkGuideTypeInfoActivity> mActivity;
        MyHandler(WorkGuideTypeInfoActivity activity) {
            mActivity = new WeakReference<WorkGuideTypeInfoActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        	final WorkGuideTypeInfoActivity activity = mActivity.get();
        	activity.mWebView=(WebView) activity. findViewById(R.id.mWebView);
    		// The query joins the measured screen width and the entry id, both set in Init before
    		// LoadData runs.
    		String URL="http://portal.example:6808/web/WorkguidServlet?IWIDTH="+activity.ScreenWidth+"&CODEID="+activity.id+"&TYPE=1";
    	  	
    		activity.mWebView.loadUrl(URL);
    		
            // Clearing the reference lets a later LoadData start again.
            activity.stopThread();
   	        // Closes the loading screen started with request code 0 in onCreate.
   	        activity.mHandler.postDelayed(new Runnable(){
      	          @Override
                    public void run() {
      	        	  activity.finishActivity(0);
                    }
   	      }, 1000);
            super.handleMessage(msg);
        }
    }
	
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_info);
		context=this;
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		Init();
	}
	
	private void Init(){
		// Measured first, because the page address built in MyHandler needs it.
		ScreenWidth=AndroidUtility.getScreenWidth(this,context);
		mBackImageView=(ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mTitleTextView=(TextView) findViewById(R.id.mTitleTextView);
		Bundle bundle = WorkGuideTypeInfoActivity.this.getIntent().getExtras();
		id = bundle.getString("id");
		String title=bundle.getString("title");
		mTitleTextView.setText(title+"明细");
		LoadData();
	}
	
	private void LoadData(){
		
		if (thread==null) {		
			thread=new Thread(new Runnable()
			{
				
				@Override
				  public void run() {
					// No data is fetched here; the page itself is loaded on the main thread when
					// the message is handled.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) thread.start();
		}
		
		}
	private void stopThread(){
		
		if (thread!=null)
		 thread=null;
	}
	
	@Override
	protected void onPause() {
		stopThread();
		super.onPause();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBackImageView:
			finish();
			break;

		default:
			break;
		}
	}

}
