/*
 * Shows the signed-in user's profile and draws their level as rows of icons worked out from
 * Basic.LJPJ. The icons are drawn once in onCreate and again in refreshLevels. On every resume, a
 * user with no ID is sent to LoginActivity; otherwise the stored login is checked again on a
 * background thread. MyHandler takes the JSON reply back to the main thread, fills the text views,
 * and redraws the icons. The logout button clears the shared login fields in Basic and reopens the
 * login flow.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	public Context context;
	public Button mButton;
	/**
	 * Holds the "userInfo" preferences; onResume must set it before checkNameAndPwd reads the
	 * stored login from it.
	 */
	private SharedPreferences sp;
	public TextView mNameTxtView;
	public TextView mPhoneTxtView;
	public TextView mCodeTxtView;
	public TextView mMailTxtView;
	public TextView mLJPJTextView;
	public LinearLayout mLevelLinearLayout;
	public ImageView mLevelImageView;
	public TextView mJYZTTextView;
	/**
	 * Non-null while a login check is running, so a second check cannot start; MyHandler sets it
	 * back to null when the reply arrives.
	 */
	public Thread thread;
	/**
	 * Built while the activity is being constructed on the main thread, so its messages are
	 * handled there and it may touch the views.
	 */
	public MyHandler mHandler = new MyHandler(this);
	public Button mLoginRegisterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_setting);

		this.context = this;

		mNameTxtView = (TextView) findViewById(R.id.mNameTxtView);
		mPhoneTxtView = (TextView) findViewById(R.id.mPhoneTxtView);
		mCodeTxtView = (TextView) findViewById(R.id.mCodeTxtView);
		mMailTxtView = (TextView) findViewById(R.id.mMailTxtView);
		mLJPJTextView = (TextView) findViewById(R.id.mSDFGHJKLTextView);
		mLevelLinearLayout = (LinearLayout) findViewById(R.id.mLevelLinearLayout);
		mJYZTTextView = (TextView) findViewById(R.id.mMMMMMTextView);

		// Concatenating with "" turns the int into the text shown.
		mLJPJTextView.setText(Basic.LJPJ + "");
		// Clears any icons already in the row, so drawing again replaces them instead of adding
		// more.
		mLevelLinearLayout.removeAllViews();

		
		
		// Each guan stands for 27 points, each zhuan for 9 and each xing for 3; any remainder
		// below 3 is not drawn. For example, LJPJ = 40 gives 40/27 = 1 guan, (40-27)/9 = 1 zhuan
		// and (40-27-9)/3 = 1 xing, and the last point is dropped.
		if (Basic.LJPJ >= 27) {
			// 创建冠
			int gcount = Basic.LJPJ / 27;
			for (int i = 0; i < gcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.guan);
				mLevelLinearLayout.addView(view);
			}
			// 创建专
			int zcount = (Basic.LJPJ - gcount * 27) / 9;
			for (int i = 0; i < zcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.zhuan);
				mLevelLinearLayout.addView(view);
			}
			// 创建星
			int xcount = (Basic.LJPJ - gcount * 27 - zcount * 9) / 3;
			for (int i = 0; i < xcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.xing);
				mLevelLinearLayout.addView(view);
			}
		} else if (Basic.LJPJ >= 9 && Basic.LJPJ < 27) {
			// 创建专
			int count = Basic.LJPJ / 9;
			for (int i = 0; i < count; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.zhuan);
				mLevelLinearLayout.addView(view);
			}
			// 创建星
			int xcount = (Basic.LJPJ - count * 9) / 3;
			for (int i = 0; i < xcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.xing);
				mLevelLinearLayout.addView(view);
			}
		} else if (Basic.LJPJ >= 3 && Basic.LJPJ < 9) {
			// 创建星
			int count = Basic.LJPJ / 3;
			for (int i = 0; i < count; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.xing);
				mLevelLinearLayout.addView(view);
			}
		}

		mLoginRegisterButton = (Button)findViewById(R.id.mLoginRegisterButton);
		mLoginRegisterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout wipes the shared login state that other screens read from Basic. onResume
				// treats an empty UserID as signed out.
				Basic.UserID = "";
				Basic.UserInfo = "";
				Basic.LoginType = "";
				finish();
				// LoginActivity is started last, so it opens above the new MainActivity.
				startActivity(new Intent().setClass(SettingActivity.this,MainActivity.class));
				startActivity(new Intent().setClass(SettingActivity.this,LoginActivity.class));
			}
		});
		
	}

	/**
	 * Starts at most one login check at a time. It reads the stored name, password and login type
	 * from sp, calls BasicIndex.CheckLogin off the main thread, and hands the result string to
	 * mHandler as message 0.
	 */
	public void checkNameAndPwd() {
		if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";
					try {
						String loginName = sp.getString("USER_NAME", "");
						// If no password is stored, Basic.LoginPwd is used in its place.
						String loginPwd = sp.getString("PASSWORD", Basic.LoginPwd);
						String LoginType = sp.getString("LoginType", "");
						result = BasicIndex.CheckLogin(loginName, loginPwd,
								LoginType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The message is sent even when CheckLogin threw; result is then "", which
					// fails JSON parsing in the handler and only gets logged.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Holds the activity through a WeakReference, so a reply that comes in after the screen is
	 * gone does not keep it alive and is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<SettingActivity> mActivity;

		public MyHandler(SettingActivity activity) {
			mActivity = new WeakReference<SettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SettingActivity activity = mActivity.get();
			if (activity == null) // the screen is gone
				return;
			String result = msg.obj.toString();
			// Clearing the guard here lets the next onResume start a new check.
			activity.thread = null;
			try {
				JSONObject object = new JSONObject(result);
				String state = object.getString("state");
				if ("yes".equals(state)) {
					// LJPJ is only replaced when the reply carries a non-null value; otherwise the
					// current level stays.
					if (!object.isNull("LJPJ"))
						Basic.LJPJ = object.getInt("LJPJ");

					// getString throws on a missing key; the catch below then logs it, and the
					// fields set before that key keep their new text.
					activity.mNameTxtView.setText(object.getString("NAME"));
					activity.mPhoneTxtView
							.setText(object.getString("MOBILE"));
					activity.mCodeTxtView.setText(object.getString("CODE"));
					activity.mMailTxtView.setText(object.getString("EMAIL"));

					activity.mLJPJTextView.setText(Basic.LJPJ + "");
					activity.mJYZTTextView.setText(object.getString("JYZT"));
					
					// 刷新等级
					activity.refreshLevels();
				}
			} catch (Exception e) {
				Log.i("mlog", "denglu 异常：" + e.getMessage());
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Draws the icon row from Basic.LJPJ with the same 27/9/3 split as onCreate. MyHandler calls
	 * it after a reply may have changed the value.
	 */
	private void refreshLevels() {

		// 刷新等级
		mLevelLinearLayout.removeAllViews();
		if (Basic.LJPJ >= 27) {
			// 创建冠
			int gcount = Basic.LJPJ / 27;
			for (int i = 0; i < gcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.guan);
				mLevelLinearLayout.addView(view);
			}
			// 创建专
			int zcount = (Basic.LJPJ - gcount * 27) / 9;
			for (int i = 0; i < zcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.zhuan);
				mLevelLinearLayout.addView(view);
			}
			// 创建星
			int xcount = (Basic.LJPJ - gcount * 27 - zcount * 9) / 3;
			for (int i = 0; i < xcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.xing);
				mLevelLinearLayout.addView(view);
			}
		} else if (Basic.LJPJ >= 9 && Basic.LJPJ < 27) {
			// 创建专
			int count = Basic.LJPJ / 9;
			for (int i = 0; i < count; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.zhuan);
				mLevelLinearLayout.addView(view);
			}
			// 创建星
			int xcount = (Basic.LJPJ - count * 9) / 3;
			for (int i = 0; i < xcount; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.xing);
				mLevelLinearLayout.addView(view);
			}
		} else if (Basic.LJPJ >= 3 && Basic.LJPJ < 9) {
			// 创建星
			int count = Basic.LJPJ / 3;
			for (int i = 0; i < count; i++) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.level, null);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.mLevelImageView);
				mImageView.setImageResource(R.drawable.xing);
				mLevelLinearLayout.addView(view);
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the profile is checked again each time it becomes
		// visible.
		if (Basic.UserID == "") {
			startActivity(new Intent().setClass(SettingActivity.this,
					LoginActivity.class));
		} else {
			try {
				// Assigned before checkNameAndPwd, whose thread reads from sp.
				sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				checkNameAndPwd();
			} catch (Exception e) {
				Log.i("mlog", "异常：" + e.getMessage());
			}
		}

		super.onResume();
	}
}
