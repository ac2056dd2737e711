/*
 * Shows a full-screen loading view whose text comes from an optional "msg" extra; nothing here
 * closes it, so the caller ends it, as WorkOrganizationListActivity does with finishActivity.
 */
package com.quaranix.android.activity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quaranix.android.activity.R;

public class LoadingActivity extends Activity {
	public static int STATE_SUCCESS = 100;
	public static int STATE_ERROR = 101;
	public TextView mLoadingMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_loading);
		init();
	}

	private void init() {
		String msg = "";
		// getExtras gives null for an intent with no extras, hence the check below.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String _msg = bundle.getString("msg", "");
			// An empty or absent "msg" leaves the text blank.
			if (!_msg.equals("")) {
				msg = _msg;
			}
		}
		mLoadingMsg = (TextView) this.findViewById(R.id.mLoadingMsg);
		mLoadingMsg.setText(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
