/*
 * Asks the user to confirm a phone call to the number passed in the "phoneNum" extra. Both buttons
 * close the dialog, and only mExitButton also starts the call intent built by
 * AndroidUtility.CallPhone.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaranix.android.utility.AndroidUtility;

public class DialogActivity extends Activity implements View.OnClickListener{

	TextView mTitleTextView;
	TextView mMsgTextView;
	Button mExitButton;
	Button mCancalButton;
	String phoneNum;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		init();
	}
	
	private void init() {
		mTitleTextView = (TextView)findViewById(R.id.mTitleTextView);
		mTitleTextView.setText("提示");
		mMsgTextView = (TextView)findViewById(R.id.mMsgTextView);
		mMsgTextView.setText("确定要打电话吗?");
		// The starting intent must carry extras with "phoneNum".
		phoneNum = this.getIntent().getExtras().getString("phoneNum");
		mExitButton = (Button)findViewById(R.id.mExitButton);
		mExitButton.setOnClickListener(this);
		mCancalButton = (Button)findViewById(R.id.mCancalButton);
		mCancalButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// finish only marks the activity to close, so the call intent below still starts for the
		// confirm button.
		finish();
		switch(v.getId()) {
		case R.id.mExitButton:
			startActivity(AndroidUtility.CallPhone(phoneNum));
			break;
		}
	}
	
}
