/*
 * Shows a title-less menu of two entries: one opens WorkOrganizationActivity and the other
 * MedicalInstitutionActivity, and the back image finishes this screen. All three views share
 * onClick, which dispatches on view id.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NetworkNavigatorActivity extends Activity implements OnClickListener{
	public ImageView mBackImageView;
	public LinearLayout mLinearLayout,mLinearLayout_01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_network_navigator);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
		mLinearLayout.setOnClickListener(this);
		mLinearLayout_01 = (LinearLayout) findViewById(R.id.mLinearLayout_01);
		mLinearLayout_01.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Ids without a case fall through the switch and do nothing. Each entry starts a new
		// activity and leaves this one on the back stack.
		switch(v.getId())
		{
			case R.id.mBackImageView:
				finish();
				break;
			case R.id.mLinearLayout:
				startActivity(new Intent().setClass(this, WorkOrganizationActivity.class));
				break;
			case R.id.mLinearLayout_01:
				startActivity(new Intent().setClass(this, MedicalInstitutionActivity.class));
				break;

		}
	}
}
