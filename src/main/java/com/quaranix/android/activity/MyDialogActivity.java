/*
 * Shows a title-less screen with the text from the launching intent's "msg" extra.
 * MoreActivity.ErrorMsg starts it with request code 0 and closes it a second later with
 * finishActivity.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyDialogActivity extends Activity {
	public TextView textView = null;
	public RelativeLayout mRelativeLayout;
	public ImageView mImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_dialog);
		Init();
	}
	
	private void Init()
	{
		Intent intent = getIntent();
		if(intent != null){
	          textView = (TextView) this.findViewById(R.id.loadingMsg);
	          // If the layout has no loadingMsg view, the message is skipped instead of failing.
	          if(textView != null){
	              textView.setText(intent.getStringExtra("msg"));
	          }
	    }
		mRelativeLayout =(RelativeLayout) findViewById(R.id.relativeLoading);
		mImageView = (ImageView) findViewById(R.id.mImageView);
	}
}
