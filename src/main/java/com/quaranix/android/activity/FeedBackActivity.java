/*
 * Collects feedback text and submits it off the main thread, showing the outcome in a short-lived
 * message dialog. A submit tap needs non-empty text and a network connection. It then opens
 * LoadingActivity under request code 1 and AddFeedBack runs BasicIndex.AddFeedBack on a worker
 * thread. The reply string goes through MyHandler to the main thread, which closes the loading
 * screen, reads the JSON state and reports the result through ErrorMsg. The thread field keeps
 * submissions from overlapping until the handler or onPause clears it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.utility.AndroidUtility;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {

	private Context context;

	private MyHandler mHandler = new MyHandler(this);

	private Thread thread;

	EditText mEditText;

	Button mSubmitButton;

	ImageView mBackImageView;
	
	

	static class MyHandler extends Handler {
		WeakReference<FeedBackActivity> mActiviy;

		MyHandler(FeedBackActivity activity) {
			mActiviy = new WeakReference<FeedBackActivity>(activity);
		}

		public void handleMessage(Message msg) {
			FeedBackActivity activity = mActiviy.get();
			// Clearing the field lets a later submit start a new thread, and request code 1 closes
			// only the loading screen.
			activity.stopThread();
			activity.finishActivity(1);
			try {
				// msg.obj is the raw response text; if it is not a JSON object (no reply), the catch
				// tells the user.
				JSONObject json = new JSONObject(msg.obj.toString());
				// Only the "yes" state counts as success and clears the text box. Any other state
				// shows the server's errorMsg, and a missing key throws into the catch below.
				if ("yes".equals(json.getString("state"))) {
					activity.mEditText.setText("");
					activity.ErrorMsg("提交成功");
				} else {
					activity.ErrorMsg(json.getString("errorMsg"));
				}
			} catch (Exception e) {
				activity.ErrorMsg("网络连接异常");
			}
			super.handleMessage(msg);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);
		context = this;
		init();
	}
	
	private void init() {
		mEditText = (EditText) findViewById(R.id.mEditText);
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mSubmitButton = (Button) findViewById(R.id.mSubmitButton);
		mSubmitButton.setOnClickListener(this);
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
		case R.id.mSubmitButton:
			// Only the exact empty string is rejected, so text of spaces alone is still sent.
			if (mEditText.getText().toString().equals(""))
				ErrorMsg("请输入意见反馈信息");
			else {
				// Without a network, the user gets the message and no loading screen opens.
				if (AndroidUtility.checkNetworkState(context)) {
					Intent intent = new Intent();
					intent.putExtra("msg", "正在提交");
					intent.setClass(FeedBackActivity.this, LoadingActivity.class);
					startActivityForResult(intent, 1);
					AddFeedBack();
				} else {
					ErrorMsg("网络连接异常");
				}
			}
			break;
		}
	}
	
	private void AddFeedBack() {
		// While a submission is still in flight, another tap starts no second request.
		if (thread == null) {
			thread = new Thread(new Runnable() {

				// Stays "" when the call throws; "" is not JSON, so the handler shows the network
				// error.
				String result = "";

				@Override
				public void run() {
					try {
						// The text is read on the worker thread at the moment the request is made.
						result = BasicIndex.AddFeedBack(mEditText.getText().toString());
					} catch (Exception e) {
					}
					Message message = new Message();
					message.obj = result;
					mHandler.sendMessage(message);

				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	

	/**
	 * Used for success messages as well as errors.
	 */
	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(FeedBackActivity.this, MyDialogActivity.class);
		// Request code 0 keeps this dialog apart from the loading screen (1), so the delayed
		// finishActivity(0) closes only this dialog.
		startActivityForResult(intent, 0);
		// Close the message dialog after a second
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}

}
