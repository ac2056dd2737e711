/*
 * Submits a card number and a name for the record whose ID arrives in the launching intent. A
 * click on the search button first checks that both fields are non-empty. It then opens a loading
 * screen under request code 1 and starts a worker thread that calls BasicIndex.addTrain. The
 * thread posts the raw reply string to MyHandler, which on the main thread clears the thread
 * reference, closes the loading screen and parses the reply as JSON. Every outcome is shown
 * through ErrorMsg, a dialog that closes itself after one second.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.data.BasicIndex;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 报名
 */
public class SignupAddActivity extends Activity implements OnClickListener {
	public Button mSearchButton;
	public ImageView mBackImageView;
	public EditText mCardEditText;
	public EditText mNameEditText;

	/**
	 * Non-null while a submission is pending; add() starts nothing while it is set, so repeated
	 * clicks send no second request until MyHandler or onPause clears it.
	 */
	public Thread thread;
	public MyHandler mHandler = new MyHandler(this);

	public String Card, Name,ID;

	// 内存泄露
	static class MyHandler extends Handler {
		/**
		 * A weak reference keeps a queued reply from holding the activity in memory after it
		 * closes.
		 */
		WeakReference<SignupAddActivity> mActivity;

		public MyHandler(SignupAddActivity activity) {
			mActivity = new WeakReference<SignupAddActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			SignupAddActivity activity = mActivity.get();

			activity.stopThread();
			String result = msg.obj.toString();
			// Closes the loading screen opened under request code 1 before any result dialog
			// appears.
			activity.finishActivity(1);

			try {
				// A reply whose state is "yes" clears both inputs and reports success, and any
				// other state shows the reply's errorMsg text; if addTrain threw, the empty reply
				// cannot parse and the catch reports failure.
				JSONObject jsonObject = new JSONObject(result);
				String state = jsonObject.getString("state");
				if ("yes".equals(state)) {
					activity.mCardEditText.setText("");
					activity.mNameEditText.setText("");
					activity.ErrorMsg("报名成功");
				} else {
					activity.ErrorMsg(jsonObject.getString("errorMsg"));
				}

			} catch (Exception e) {
				activity.ErrorMsg("报名失败");
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup_add);
		init();
	}

	private void init() {
		mSearchButton = (Button) findViewById(R.id.mSearchButton);
		mSearchButton.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mCardEditText = (EditText) findViewById(R.id.mCardEditText);
		mNameEditText = (EditText) findViewById(R.id.mNameEditText);
		
		
		Intent intent = getIntent();
		// The activity must be started with extras; this ID is sent with every submission.
		ID=intent.getExtras().getString("ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mSearchButton:

			if (mCardEditText != null) {
				Card = mCardEditText.getText().toString();
			}
			if (mNameEditText != null) {
				Name = mNameEditText.getText().toString();
			}

			// The card field is checked before the name, and each empty field stops the click with
			// its own message before any loading screen opens.
			if (Card.length() == 0) {
				ErrorMsg("证件号不能为空");
				break;
			}
			if (Name.length() == 0) {
				ErrorMsg("姓名不能为空");
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("msg", "正在登录...");
			intent.setClass(this, LoadingActivity.class);
			// Request code 1 keeps the loading screen apart from the dialog's code 0, so each can
			// be closed on its own.
			startActivityForResult(intent, 1);
			add();
			break;

		default:
			break;
		}
	}

	/*
	 * 加载数据
	 */
	public void add() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result="";
					try {
						result=BasicIndex.addTrain(ID,Name,Card);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.obj = result;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	private void stopThread() {
		if (thread != null) {
			// Only drops the reference; a running thread still finishes and posts its reply.
			thread = null;
		}
	}

	@Override
	protected void onPause() {
		stopThread();
		super.onPause();
	}

	/*
	 * 提示
	 */
	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		// The dialog was started under request code 0, so finishActivity(0) closes it after 1000
		// ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}
}
