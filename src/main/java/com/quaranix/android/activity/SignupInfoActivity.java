/*
 * Shows a detail page for the item whose id and title arrive in the launching intent, and routes
 * the user to sign up or to view sign-ups. onCreate opens a loading screen, and Init starts a
 * thread that only posts an empty message. The handler then loads a page, built from the screen
 * width and the id, into the WebView and closes the loading screen a second later. Both action
 * buttons record a Basic.IntentIndex, send users without a UserID to the login screen, and reject
 * any login type other than "101". Otherwise they open the next activity with the id under the key
 * "ID".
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.utility.AndroidUtility;

/*
 * 报名
 */
public class SignupInfoActivity extends Activity implements OnClickListener {
	public Button mButton01;
	public Button mButton02;
	public ImageView mBackImageView;
	public TextView mTextView;
	public WebView mWebView;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup_info);
		context = this;
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		Init();
	}

	public Thread thread;
	/**
	 * Created on the main thread, so the WebView load runs on the UI thread even though a worker
	 * thread sends the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mWebView = (WebView) findViewById(R.id.mWebView);
			// The request carries the measured screen width and the item id, with TYPE fixed at 5.
			String url = "http://portal.example:6808/web/WorkguidServlet?IWIDTH="
					+ ScreenWidth + "&CODEID=" + id + "&TYPE=5";
			mWebView.loadUrl(url);
			stopThread();
			// Closes the loading screen, started under request code 0, one second after the load
			// begins.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishActivity(0);
				}
			}, 1000);
			super.handleMessage(msg);
		}
	};

	public int ScreenWidth;
	private String id;

	private void Init() {
		mButton01 = (Button) findViewById(R.id.mButton01);
		mButton01.setOnClickListener(this);
		mButton02 = (Button) findViewById(R.id.mButton02);
		mButton02.setOnClickListener(this);
		ScreenWidth = AndroidUtility.getScreenWidth(this, context);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mTextView = (TextView) findViewById(R.id.mTextView);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Read here under the lower-case key "id", while onClick passes it on under "ID", the key
		// that SignupAddActivity and SignupListActivity read.
		id = bundle.getString("id");
		mTextView.setText(bundle.getString("title"));
		// 初始化数据
		LoadData();
	}

	private void LoadData() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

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

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Built before the switch so that both action buttons forward the same id.
		bundle.putString("ID", id);
		intent.putExtras(bundle);

		switch (v.getId()) {
		case R.id.mButton02:
			// Recorded before the login check, so it is already set when the login screen opens.
			Basic.IntentIndex = 6;
			if (Basic.UserID == "") {
				startActivity(new Intent().setClass(this,
						IsLoginActivity.class));
				return;
			}
			if (!Basic.LoginType.equals("101")) {
				ErrorMsg("只有单位用户可以报名");
				return;
			}

			startActivity(intent.setClass(this, SignupAddActivity.class));
			break;
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mButton01:

			Basic.IntentIndex = 5;
			if (Basic.UserID == "") {
				startActivity(new Intent().setClass(this,
						IsLoginActivity.class));
				return;
			}

			if (!Basic.LoginType.equals("101")) {
				ErrorMsg("只有单位用户可以查看报名");
				return;
			}
			// No break follows, so control falls into the empty default case.
			startActivity(intent.setClass(this, SignupListActivity.class));

		default:
			break;
		}
	}

	/*
	 * 提示
	 */
	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		// Closes the dialog, started under request code 0, after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}

}
