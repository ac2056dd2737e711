/*
 * Menu screen with four query entries. The first three go through open, which sends a user without
 * a login to LoginActivity and a logged-in user to that entry's personal or unit screen. The
 * fourth opens HallTeamActivity directly, with no login check, and the back icon closes the
 * screen.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.quaranix.android.data.Basic;

/**
 * 信息查询Activity
 *
 */
public class SearchInformationActivity extends Activity implements OnClickListener {

	public ImageView mBackImageView;
	public ImageView mImageView01;		//维修单位
	public ImageView mImageView02;		//参保单位
	public ImageView mImageView03;		//工伤单位
	public ImageView mImageView04;		//网点名录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_search_information);
		init();
	}

	private void init() {
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mImageView01 = (ImageView)findViewById(R.id.mImageView01);
		mImageView01.setOnClickListener(this);
		mImageView02 = (ImageView)findViewById(R.id.mImageView02);
		mImageView02.setOnClickListener(this);
		mImageView03 = (ImageView)findViewById(R.id.mImageView03);
		mImageView03.setOnClickListener(this);
		mImageView04 = (ImageView)findViewById(R.id.mImageView04);
		mImageView04.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mImageView01:
			open(1, RepairActivity.class, RepairCompanyActivity.class);
			break;
		case R.id.mImageView02:
			open(2, PaymentActivity.class, PaymentCompanyActivity.class);
			break;
		case R.id.mImageView03:
			open(3, IllnessPayActivity.class, IllnessPayCompanyActivity.class);
			break;
		case R.id.mImageView04:
			startActivity(new Intent().setClass(SearchInformationActivity.this, HallTeamActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Without a login, LoginActivity opens the query screen of Basic.IntentIndex after the login.
	 */
	private void open(int index, Class<?> personal, Class<?> unit) {
		// An empty Basic.UserID counts as no login, and the entry number goes into
		// Basic.IntentIndex; otherwise IntentIndex is reset to 0. Example: tapping mImageView02
		// while logged out sets it to 2 and opens LoginActivity.
		Basic.IntentIndex = "".equals(Basic.UserID) ? index : 0;
		// When logged in, a Basic.LoginType of "100" picks the personal class and any other value
		// picks the unit class.
		startActivity(new Intent().setClass(this, "".equals(Basic.UserID) ? LoginActivity.class
				: "100".equals(Basic.LoginType) ? personal : unit));
	}
}
