/*
 * Shows a menu with three image buttons and a back button. Each of the three opens a screen only
 * for a logged-in user whose login type is "100". Every menu case runs the same three-way check.
 * The UserID test sends the user to IsLoginActivity, any other login type gets a timed dialog
 * through ErrorMsg, and otherwise the matching screen starts. The checks only read the static
 * login state in Basic and never change it.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quaranix.android.data.Basic;

public class NewModelActivity extends Activity implements View.OnClickListener {
	public ImageView mBackImageView;// 返回
	public ImageView mImageView01;// 专业分类
	public ImageView mImageView02;// 创新购物车
	public ImageView mImageView03;// 项目验收

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_model);
		init();
		
	}

	private void init() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mImageView01 = (ImageView) findViewById(R.id.mImageView01);
		mImageView01.setOnClickListener(this);

		mImageView02 = (ImageView) findViewById(R.id.mImageView02);
		mImageView02.setOnClickListener(this);

		mImageView03 = (ImageView) findViewById(R.id.mImageView03);
		mImageView03.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// One Intent is built up front and aimed at a class only in the branch taken; the back
		// case leaves it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mBackImageView:// 返回
			finish();
			break;
		case R.id.mImageView01:// 专业分类
			// The checks run in order, login first and then login type, so a user who is not
			// logged in is sent to log in before the type is ever checked.
			if (Basic.UserID == "") {
				intent.setClass(NewModelActivity.this, IsLoginActivity.class);
				startActivity(intent);
			} else if (!Basic.LoginType.equals("100")) {
				ErrorMsg("请用个人用户登录");
			} else {
				intent.setClass(NewModelActivity.this, SkillTypeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mImageView02:// 创新购物车
			if (Basic.UserID == "") {
				intent.setClass(NewModelActivity.this, IsLoginActivity.class);
				startActivity(intent);
			} else if (!Basic.LoginType.equals("100")) {
				ErrorMsg("请用个人用户登录");
			} else {
				intent.setClass(NewModelActivity.this,SkillMyShopCarActivity.class);
				startActivity(intent);
				
			}
			break;
		case R.id.mImageView03:// 项目验收
			if (Basic.UserID == "") {
				intent.setClass(NewModelActivity.this, IsLoginActivity.class);
				startActivity(intent);
			} else if (!Basic.LoginType.equals("100")) {
				ErrorMsg("请用个人用户登录");
			} else {
				intent.setClass(NewModelActivity.this,SkillEvaluationActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 弹出框
	 * 
	 * @param msg要显示的提示语
	 */
	public void ErrorMsg(String msg) {
		// Opens MyDialogActivity with the message under "msg" and request code 0. A second later
		// finishActivity(0) closes every activity this one started with code 0, so the dialog
		// dismisses itself.
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(NewModelActivity.this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				finishActivity(0);
			}
		}, 1 * 1000);
	}
}
