/*
 * Registration screen: the user fills in a form, picks a registration type, household location and
 * employment status from wheel dialogs, and submits. VailReg checks the fields for the chosen
 * type, opens a loading screen and calls AddReg, which runs BasicIndex.Reg on a background thread
 * and posts the reply string to MyHandler. MyHandler works on the main thread: it closes the
 * loading screen, parses the JSON, and on success saves the login data to the "userInfo"
 * preferences and closes this screen. LoginType ("100" or "101") decides which fields are required
 * and, through showHideCard, which rows are shown.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.ArrayWheelAdapter;
import com.quaranix.android.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back image, the registration type button and the submit button; the two
 * picker fields use their own listeners.
 */
public class RegActivity extends Activity implements OnClickListener {
	// 用户注册界面
	private SharedPreferences sp;

	public Context context;
	public ImageView mBackImageView;
	public Button mLoginButton, mWorkGuideType;
	public EditText mPhone, mCode, mLoginName, mPwd, mCard, mMail, mHJSZDEdit,
			mLXDZEdit, mJYZTEdit;
	public TextView mTypeTextView, mCardTitle;
	public LinearLayout mLinearLayout_01, mLinearLayout_02, mLinearLayout_03,
			mLinearLayout_04;
	/**
	 * Position in strlist last confirmed in the type picker; the picker opens at this row.
	 */
	public int index = 0;
	/**
	 * strlist and idlist are parallel: the label at position i goes with the ID at position i, so
	 * "个人" gives "100" and "单位" gives "101".
	 */
	public ArrayList<String> strlist = new ArrayList<String>();
	public ArrayList<String> idlist = new ArrayList<String>();
	/**
	 * Starts as "100", matching position 0 of idlist and the "个人" text set on mWorkGuideType in
	 * init.
	 */
	public String LoginType = "100";

	/**
	 * Non-null while a registration request is pending; AddReg starts a new request only when it
	 * is null, and stopThread clears it.
	 */
	public Thread thread;

	/**
	 * Built at field initialisation on the main thread, so its messages are handled there.
	 */
	public MyHandler mHandler = new MyHandler(this);

	public int HJSZDindex = 0;// 当前选中户籍所在地的下标
	public String HJSZDID = "";// 当前选中的户籍所在地的ID
	public ArrayList<String> HJSZDlist = new ArrayList<String>();// 保存户籍所在地的String数组
	public ArrayList<String> HJSZDIDlist = new ArrayList<String>();// 保存户籍所在地的ID的String数组

	public int JYZTindex = 0;// 当前选中就业状态的下标
	public String JYZTID = "";// 当前选中的就业状态的ID
	public ArrayList<String> JYZTlist = new ArrayList<String>();// 保存就业状态的String数组
	public ArrayList<String> JYZTIDlist = new ArrayList<String>();// 保存就业状态的ID的String数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		context = this;
		init();
	}

	private void init() {

		// Private preferences store written by MyHandler after a successful registration.
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);

		mLinearLayout_01 = (LinearLayout) findViewById(R.id.mLinearLayout_01);
		mLinearLayout_02 = (LinearLayout) findViewById(R.id.mLinearLayout_02);
		mLinearLayout_03 = (LinearLayout) findViewById(R.id.mLinearLayout_03);
		mLinearLayout_04 = (LinearLayout) findViewById(R.id.mLinearLayout_04);

		HJSZDlist.add("狮山街道");
		HJSZDlist.add("镇湖街道");
		HJSZDlist.add("枫桥镇");
		HJSZDlist.add("通安镇");
		HJSZDlist.add("东渚镇");
		HJSZDlist.add("浒关镇");
		HJSZDlist.add("浒关开发区");
		HJSZDlist.add("横塘街道");

		// IDs match HJSZDlist by position, e.g. picking row 2 ("枫桥镇") sets HJSZDID to "903"; the
		// two lists must stay the same length.
		HJSZDIDlist.add("901");
		HJSZDIDlist.add("902");
		HJSZDIDlist.add("903");
		HJSZDIDlist.add("904");
		HJSZDIDlist.add("905");
		HJSZDIDlist.add("906");
		HJSZDIDlist.add("907");
		HJSZDIDlist.add("908");

		JYZTlist.add("失业");
		JYZTlist.add("在职");

		// "失业" maps to "1" and "在职" to "2"; JYZTID stays "" until a status is picked.
		JYZTIDlist.add("1");
		JYZTIDlist.add("2");

		strlist.add("个人");
		strlist.add("单位");

		idlist.add("100");
		idlist.add("101");

		mCardTitle = (TextView) findViewById(R.id.mCardTitle);
		mTypeTextView = (TextView) findViewById(R.id.mTypeTextView);
		mPhone = (EditText) findViewById(R.id.mPhone);
		mCard = (EditText) findViewById(R.id.mCard);
		mCode = (EditText) findViewById(R.id.mCode);
		mMail = (EditText) findViewById(R.id.mMail);
		mLoginName = (EditText) findViewById(R.id.mLoginName);
		mPwd = (EditText) findViewById(R.id.mPwd);

		// This field and mJYZTEdit cannot take focus or typed text. They change only through their
		// pickers, which keeps their text paired with HJSZDID and JYZTID.
		mHJSZDEdit = (EditText) findViewById(R.id.mEditText_07);
		mHJSZDEdit.setCursorVisible(false);// 设置输入框中的光标不可见
		mHJSZDEdit.setFocusable(false);// 无焦点
		mHJSZDEdit.setFocusableInTouchMode(false);// 触摸时也得不到焦点
		mHJSZDEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHJSZDDialog(context);
			}
		});

		mLXDZEdit = (EditText) findViewById(R.id.mEditText_08);

		mJYZTEdit = (EditText) findViewById(R.id.mEditText_09);
		mJYZTEdit.setCursorVisible(false);// 设置输入框中的光标不可见
		mJYZTEdit.setFocusable(false);// 无焦点
		mJYZTEdit.setFocusableInTouchMode(false);// 触摸时也得不到焦点
		mJYZTEdit.setOnClickListener(new OnClickListener() {// 显示就业状态选择
			@Override
			public void onClick(View v) {
				showJYZTDialog(context);
			}
		});

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mWorkGuideType = (Button) findViewById(R.id.mWorkGuideType);
		mWorkGuideType.setOnClickListener(this);
		// Shows the label for the default LoginType "100" before any pick.
		mWorkGuideType.setText("个人");
		mLoginButton = (Button) findViewById(R.id.mLoginButton);
		mLoginButton.setOnClickListener(this);
	}

	/**
	 * "100" shows the ID card field and rows 02 to 04 and hides the type text and row 01; any
	 * other value does the reverse. Only the pickers' OK handlers call it, so the code applies
	 * these states only after a pick.
	 */
	private void showHideCard() {// 根据注册类型，切换界面控件
		if (LoginType.equals("100")) {
			mCard.setVisibility(View.VISIBLE);
			mCardTitle.setText("身份证号");
			mTypeTextView.setVisibility(View.GONE);
			mLinearLayout_01.setVisibility(View.GONE);
			mLinearLayout_02.setVisibility(View.VISIBLE);
			mLinearLayout_03.setVisibility(View.VISIBLE);
			mLinearLayout_04.setVisibility(View.VISIBLE);
		} else {
			mCard.setVisibility(View.GONE);
			mCardTitle.setText("注册类型");
			mTypeTextView.setVisibility(View.VISIBLE);
			mLinearLayout_01.setVisibility(View.VISIBLE);
			mLinearLayout_02.setVisibility(View.GONE);
			mLinearLayout_03.setVisibility(View.GONE);
			mLinearLayout_04.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens MyDialogActivity under request code 0 and closes it through finishActivity(0) about
	 * 1000 ms later. The Handler is tied to the calling thread's looper, so this must run on the
	 * main thread.
	 */
	public void ErrorMsg(String msg) {// 显示自定义提示框
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		this.startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}

	/**
	 * Wheel showing 5 rows that does not wrap, starting at index, in a full-width dialog. Back and
	 * taps outside close it without changes; OK commits the wheel position.
	 */
	private void showSelectDialog(Context context) {// 创建注册身份类型选择提示框
		View view = getLayoutInflater().inflate(R.layout.select_dialog, null);
		final WheelView mWheelView = (WheelView) view
				.findViewById(R.id.mWheelView);
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(strlist));
		mWheelView.setCurrentItem(index);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Uses the screen width in pixels as the window's vertical offset.
		wl.y = AndroidUtility.getScreenWidthPixels(this);
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView mTitle = (TextView) view.findViewById(R.id.mTitle);
		mTitle.setText("请选择注册身份类型");
		ImageView mBack = (ImageView) view.findViewById(R.id.mBack);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageView mOK = (ImageView) view.findViewById(R.id.mOk);
		mOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoginType must be set before showHideCard, which reads it to choose the visible
				// fields.
				index = mWheelView.getCurrentItem();
				mWorkGuideType.setText(strlist.get(index));
				LoginType = idlist.get(index);
				showHideCard();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same layout as the type picker, but it works on HJSZDlist and HJSZDindex. OK writes the
	 * label into mHJSZDEdit and the matching ID into HJSZDID.
	 */
	private void showHJSZDDialog(Context context) {// 创建户籍所在地选择提示框
		View view = getLayoutInflater().inflate(R.layout.select_dialog, null);
		final WheelView mWheelView = (WheelView) view
				.findViewById(R.id.mWheelView);
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(HJSZDlist));
		mWheelView.setCurrentItem(HJSZDindex);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = AndroidUtility.getScreenWidthPixels(this);
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView mTitle = (TextView) view.findViewById(R.id.mTitle);
		mTitle.setText("请选择户籍所在地");
		ImageView mBack = (ImageView) view.findViewById(R.id.mBack);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageView mOK = (ImageView) view.findViewById(R.id.mOk);
		mOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HJSZDindex = mWheelView.getCurrentItem();
				mHJSZDEdit.setText(HJSZDlist.get(HJSZDindex));
				HJSZDID = HJSZDIDlist.get(HJSZDindex);
				// LoginType is unchanged here, so this re-applies the current visibility.
				showHideCard();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same pattern for employment status: OK stores the position in JYZTindex, the label in
	 * mJYZTEdit and the ID in JYZTID.
	 */
	private void showJYZTDialog(Context context) {// 创建就业状态选择提示框
		View view = getLayoutInflater().inflate(R.layout.select_dialog, null);
		final WheelView mWheelView = (WheelView) view
				.findViewById(R.id.mWheelView);
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(JYZTlist));
		mWheelView.setCurrentItem(JYZTindex);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = AndroidUtility.getScreenWidthPixels(this);
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView mTitle = (TextView) view.findViewById(R.id.mTitle);
		mTitle.setText("请选择就业状态");
		ImageView mBack = (ImageView) view.findViewById(R.id.mBack);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageView mOK = (ImageView) view.findViewById(R.id.mOk);
		mOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JYZTindex = mWheelView.getCurrentItem();
				mJYZTEdit.setText(JYZTlist.get(JYZTindex));
				JYZTID = JYZTIDlist.get(JYZTindex);
				showHideCard();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Only drops the reference and does not interrupt the thread, so a request already running
	 * still posts its result to mHandler.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/*
	 * 界面停顿
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Once the reference is dropped, AddReg can start a new request after the screen returns.
		stopThread();// 界面停顿时，释放注册线程的引用
		super.onPause();
	}

	/**
	 * On a press, the keyboard is hidden when AndroidUtility.isShouldHideInput approves it for the
	 * focused view, and the event then goes through normal dispatch. Other actions go to the
	 * window first and fall back to onTouchEvent when the window does not consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (AndroidUtility.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = onTouchEvent(ev);
			}
		}
		return ret;
	}

	/**
	 * 创建Handler类，接收返回信息。
	 * 
	 */
	static class MyHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep a closed screen in memory.
		 */
		WeakReference<RegActivity> mActivity;

		public MyHandler(RegActivity activity) {
			mActivity = new WeakReference<RegActivity>(activity);
		}

		/**
		 * Runs on the main thread with the string AddReg posted. The loading screen (request code
		 * 1) is closed before parsing, so it goes away even when the reply is empty or not JSON.
		 * An empty reply, left after a JSONException, makes the JSONObject constructor throw, and
		 * the user is told the request failed.
		 */
		@Override
		public void handleMessage(Message msg) {
			RegActivity activity = mActivity.get();
			// Clears thread so another submit can start a new request.
			activity.stopThread();// 停止线程
			activity.finishActivity(1);
			try {

				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// On "yes", the text of mCode (the 10-character personal number) is stored as
				// Basic.UserID and under USER_NAME in "userInfo", together with the password it
				// logs in with (the ID card for "100"), LoginType and the card, and
				// then the screen closes. Any other state shows errorMsg and leaves the form open.
				if ("yes".equals(jsonObject.getString("state"))) {// 写入登录人信息
					Basic.UserID = activity.mCode.getText().toString();
					Basic.LoginType = activity.LoginType;
					Editor editor = activity.sp.edit();
					editor.putString("USER_NAME", activity.mCode.getText()
							.toString());
					editor.putString("PASSWORD", ("100".equals(activity.LoginType) ? activity.mCard : activity.mPwd)
							.getText().toString());
					editor.putString("LoginType", activity.LoginType);
					editor.putString("CARD", activity.mCard.getText().toString());
					editor.commit();
					activity.finish();
				} else {
					// A reply whose state is not "yes" and that has no "errorMsg" key makes
					// getString throw, and the catch below shows the network error instead.
					activity.ErrorMsg(jsonObject.getString("errorMsg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.ErrorMsg("网络连接异常");
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes this screen and opens LoginActivity. Submit validates only when
		// AndroidUtility.checkNetworkState reports a connection.
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.mWorkGuideType:
			showSelectDialog(context);
			break;
		case R.id.mLoginButton:
			if (AndroidUtility.checkNetworkState(context)) {
				VailReg();
			} else {
				ErrorMsg("网络连接异常");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. For example, a 10-character
	 * phone number passes the empty check and stops at "手机号码为11位". Only lengths are checked, not
	 * the characters.
	 */
	private void VailReg() {
		if ("".equals(mPhone.getText().toString())) {
			ErrorMsg("手机号码不能为空");
		} else if (mPhone.getText().toString().length() != 11) {
			ErrorMsg("手机号码为11位");
		} else if (LoginType.length() == 0) {
			ErrorMsg("请选择注册身份类型");
		} else if (LoginType.equals("100")
				&& "".equals(mCard.getText().toString())) {
			ErrorMsg("身份证号不能为空");
		} else if ("".equals(mCode.getText().toString())) {
			ErrorMsg("个人编号不能为空");
		} else if (mCode.getText().toString().length() != 10) {
			ErrorMsg("个人编号为10位");
		} else if ("".equals(mLoginName.getText().toString())) {
			ErrorMsg("姓名不能为空");
		} else if (LoginType.equals("101")
				&& "".equals(mPwd.getText().toString())) {
			ErrorMsg("密码不能为空");
		} else if (LoginType.equals("100")
				&& "".equals(mHJSZDEdit.getText().toString())) {
			ErrorMsg("户籍所在地不能为空");
		} else if (LoginType.equals("100")
				&& "".equals(mLXDZEdit.getText().toString())) {
			ErrorMsg("联系地址不能为空");
		} else if (LoginType.equals("100")
				&& "".equals(mJYZTEdit.getText().toString())) {
			ErrorMsg("就业状态不能为空");
		} else {// 验证通过，执行注册
			// The loading screen opens under request code 1 before the request starts, so
			// MyHandler's finishActivity(1) can close it.
			Intent i = new Intent();
			i.putExtra("msg", "正在注册");
			i.setClass(this, LoadingActivity.class);
			this.startActivityForResult(i, 1);
			AddReg();
		}
	}

	/**
	 * Does nothing while thread is non-null, so repeated submits do not send a second request
	 * before the first reply is handled.
	 */
	public void AddReg() {// 执行注册
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						// Reads every form field and the picked HJSZDID and JYZTID; for type "101"
						// the last three may still be empty.
						result = BasicIndex.Reg(mCode.getText().toString(),
								mLoginName.getText().toString(), LoginType,
								mCard.getText().toString(),
								mPhone.getText().toString(), mMail.getText()
										.toString(), mPwd.getText().toString(),
								HJSZDID, mLXDZEdit.getText().toString(), JYZTID);
					} catch (JSONException e) {
					}
					// A JSONException leaves result as "", which MyHandler reports as a failed
					// request.
					Message msg = new Message();
					msg.obj = result;
					// Hands the reply to the main thread, where MyHandler updates the UI and
					// preferences.
					mHandler.sendMessage(msg);
				}
			});
			// The thread is new at this point, so it is started once here.
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
}
