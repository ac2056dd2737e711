/*
 * Shows a course's name and image taken from the launching intent, and collects six star ratings
 * plus a remark. Tapping the add button sends them to BasicIndex.ADD_course_pj on a background
 * thread. That thread then posts message 0 to MyHandler on the main thread. The handler reads
 * Basic.errorMsg to choose between an error dialog and a success path. The success path broadcasts
 * a refresh and closes the screen. The thread field is shared state: while it is non-null, further
 * submissions are ignored.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.utility.ImageLoader;

import java.lang.ref.WeakReference;

public class SkillEvaluationInfoActivity extends Activity implements View.OnClickListener 
{
	public Button mAddButton;
	public ImageView mBackImageView;
	public RatingBar mRatingBar_01;
	public RatingBar mRatingBar_02;
	public RatingBar mRatingBar_03;
	public RatingBar mRatingBar_04;
	public RatingBar mRatingBar_05;
	public RatingBar mRatingBar_06;
	public EditText mReamrkEditText;
	public ImageView mImageView;
	/**
	 * Stays empty unless the launching intent carries extras; it is then replaced by the "id"
	 * extra.
	 */
	public String id="";
	public TextView mTextView;
	public ImageLoader mImageLoader=null;
	public Context context;
	public Thread thread=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_skill_evaluation_info);
		mReamrkEditText=(EditText)findViewById(R.id.mReamrkEditText);
		mAddButton=(Button)findViewById(R.id.mAddButton);
		mAddButton.setOnClickListener(this);
		mRatingBar_01=(RatingBar)findViewById(R.id.mRatingBar_01);
		mRatingBar_02=(RatingBar)findViewById(R.id.mRatingBar_02);
		mRatingBar_03=(RatingBar)findViewById(R.id.mRatingBar_03);
		mRatingBar_04=(RatingBar)findViewById(R.id.mRatingBar_04);
		mRatingBar_05=(RatingBar)findViewById(R.id.mRatingBar_05);
		mRatingBar_06=(RatingBar)findViewById(R.id.mRatingBar_06);
		mBackImageView=(ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mImageView=(ImageView)findViewById(R.id.mImageView);
		mTextView=(TextView)findViewById(R.id.mTextView);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			mTextView.setText(bundle.getString("name"));
			id=bundle.getString("id");
			//加载图片
			if(mImageLoader==null)
			{
				// The loader is created lazily, only when extras exist, because the image URL
				// comes from them.
				mImageLoader=new ImageLoader(this);
			}
			mImageLoader.DisplayImage(bundle.getString("img"), mImageView, false);
		}
		
	}
	
	
	/**
	 * 提交评价
	 */
	private void ADD_course_pj()
	{
		// A tap while a submission is pending does nothing; the guard is cleared only by
		// stopThread.
		if(thread==null)
		{
			thread=new Thread(new Runnable()
			{
				public void run() 
				{
					try
					{
						Log.i("mlog", "id:"+id);
						// Each rating is truncated to an int before becoming a string, so 3.5
						// stars is sent as "3". Values go in bar order 01 to 06, followed by the
						// remark text.
						BasicIndex.ADD_course_pj(id, String.valueOf((int)mRatingBar_01.getRating()),
								String.valueOf((int)mRatingBar_02.getRating()),
								String.valueOf((int)mRatingBar_03.getRating()),
								String.valueOf((int)mRatingBar_04.getRating()),
								String.valueOf((int)mRatingBar_05.getRating()),
								String.valueOf((int)mRatingBar_06.getRating()),mReamrkEditText.getText().toString());
					}
					catch(Exception e)
					{
						
					}
					// Sent even when the call throws, so the handler always runs; the outcome is
					// judged from Basic.errorMsg, not from the exception.
					mHandler.sendEmptyMessage(0);
				}
			});
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	
	/***
	 * 关闭线程
	 */
	private void stopThread()
	{
		if(thread!=null)
		{
			// Only drops the reference so a later tap can create a new thread; a thread already
			// running keeps going.
			thread=null;
		}
	}

	/**
	 * Clearing the guard on pause lets the user submit again after returning.
	 */
	protected void onPause() 
	{
		stopThread();
		super.onPause();
	}
	
	/**
	 * 显示错误信息
	 * @param msg
	 */
	public void ErrorMsg(String msg)
	{
		Intent intent=new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		// Request code 0 lets finishActivity(0) close this dialog after 1000 ms.
		this.startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				SkillEvaluationInfoActivity.this.finishActivity(0);
			}
		}, 1000);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mAddButton:
			ADD_course_pj();
			break;
		}
		
	}
	
	
	
	/**
	 * Created on the main thread during construction, so messages sent from the worker are handled
	 * on the UI thread. The weak reference keeps the handler from holding the activity alive.
	 */
	private MyHandler mHandler=new MyHandler(this);
	static class MyHandler extends Handler
	{
		WeakReference<SkillEvaluationInfoActivity> mActivity;

		MyHandler(SkillEvaluationInfoActivity activity)
		{
			mActivity = new WeakReference<SkillEvaluationInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			final SkillEvaluationInfoActivity activity = mActivity.get();
			// Closes any dialog opened with request code 0 and clears the guard before showing the
			// new result.
			activity.finishActivity(0);
			activity.stopThread();
            switch (msg.what)
            {
            case 0:
            	// An empty error message is treated as success.
            	if(!Basic.errorMsg.equals(""))
            	{
            		activity.ErrorMsg(Basic.errorMsg);
            	}
            	else
            	{
            		Intent intent=new Intent();
            		intent.putExtra("msg", "评价成功");
            		intent.setClass(activity, MyDialogActivity.class);
            		activity.startActivityForResult(intent, 0);
            		
            		//发送广播，刷新列表
            		activity.sendBroadcast(new Intent("action.refresh"));
            		new Handler().postDelayed(new Runnable() {
            			
            			@Override
            			public void run() 
            			{
            				activity.finishActivity(0);
            				//关闭当前窗口
            				activity.finish();
            			}
            		}, 1000);
            	}
            	break;
            }
			super.handleMessage(msg);
		}
	}
	


}
