/*
 * Asks the user to confirm logging in. Either button closes the prompt, and the confirm button
 * also opens LoginActivity.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class IsLoginActivity extends Activity implements OnClickListener {

	/** 控件 */
	public TextView mTitleTextView;
	public TextView mMsgTextView;
	public Button mExitButton;
	public Button mCancalButton;

	public String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);

		init();
	}

	private void init() {
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		mTitleTextView.setText("提示");

		mMsgTextView = (TextView) findViewById(R.id.mMsgTextView);
		mMsgTextView.setText("确定要登录吗?");

		mExitButton = (Button) findViewById(R.id.mExitButton);
		mExitButton.setOnClickListener(this);

		mCancalButton = (Button) findViewById(R.id.mCancalButton);
		mCancalButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// finish runs first for both buttons; it only marks this screen to close, so the
		// startActivity below still opens the login screen in its place.
		finish();
		switch (v.getId()) {
		case R.id.mExitButton:
			startActivity(new Intent().setClass(this, LoginActivity.class));
			break;
		case R.id.mCancalButton:

			break;
		}
	}
}
