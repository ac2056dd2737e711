/*
 * Lists illness payment records page by page, filtered by two search fields and a begin settlement
 * year picked from a wheel dialog. Search resets paging and opens a loading screen. LoadData then
 * fetches one page of 20 on a background thread and posts it to MyHandler. The handler appends the
 * rows, advances pageIndex, and either closes the loading screen or shows the error left in
 * Basic.errorMsg. Header pulls restart at page 1 and footer pulls fetch the next page, while the
 * thread reference and the loadIndex counter keep replies of replaced loads out of the list.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.ArrayWheelAdapter;
import com.quaranix.android.widget.PullToRefreshViewController;
import com.quaranix.android.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IllnessPayCompanyActivity extends Activity implements
		PullToRefreshViewController.OnHeaderRefreshListener,
		PullToRefreshViewController.OnFooterRefreshListener,
		MyBaseAdapter.IConvertView, OnClickListener {
	public Context context;
	public PullToRefreshViewController pullToRefreshViewController;
	public ListView listView;
	public EditText mEditText, mNumEditText;
	public ImageView ivDeleteText;
	public ImageView ivNumDeleteText;
	public String id;
	public ImageView mBackImageView;

	/**
	 * Adapter over list; it calls ConvertView for each row it shows.
	 */
	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * Non-null while a load counts as running; LoadData starts nothing else until the handler or
	 * stopThread clears it.
	 */
	public Thread thread = null;
	/**
	 * Rows shown by the adapter, changed only on the main thread: cleared by Search and appended
	 * by the handler.
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();

	public boolean isFirstLoad = true;

	/**
	 * Next page to request, starting at 1; the handler raises it after each page that arrives, and
	 * Search puts it back to 1.
	 */
	public int pageIndex = 1;
	/**
	 * Number of the latest load; each LoadData raises it and tags its reply with it.
	 */
	private int loadIndex = 0;

	public Button mBeginButton;
	public Button mEndButton;

	/**
	 * Wheel position of the chosen begin year; position 0 is the cancel entry, so 3 is 2015
	 * (cancel, 2013, 2014, 2015).
	 */
	public int index = 0;

	public ArrayList<String> strlist = new ArrayList<String>();
	public ArrayList<String> mlist = new ArrayList<String>();

	/**
	 * Tells showSelectDialog and its OK button which button opened the dialog: 0 for begin, 1 for
	 * end.
	 */
	public int btnState = 0;

	/**
	 * Begin year sent with each fetch; it starts as 2015 to match the button text and index, and
	 * becomes empty when the cancel entry is chosen.
	 */
	public String bengin = "2015";
	public String end = "";

	public ImageView mBack;

	public ImageView mOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illness_pay_company);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		init();
	}

	private void init() {
		strlist.add("取消选择");
		// Position 0 holds the cancel entry, so year i sits at i - 2012; the loop records 3 for
		// 2015, the default begin year.
		for (int i = 2013; i <= 2020; i++) {
			if (i == 2015) {
				index = 3;
			}
			strlist.add(i + "年");
		}

		mlist.add("取消选择");
		// Months 1 to 9 get a leading zero: 1 becomes "01月", while 10 stays "10月".
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				mlist.add("0" + i + "月");
			} else {
				mlist.add(i + "月");
			}
		}

		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		// Clearing a field by its icon also reruns the search, so the list drops that filter at
		// once.
		ivDeleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
				Search();
			}
		});

		ivNumDeleteText = (ImageView) findViewById(R.id.ivNumDeleteText);
		ivNumDeleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mNumEditText.setText("");
				Search();
			}
		});

		// search
		mEditText = (EditText) findViewById(R.id.mEditText);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The clear icon shows only while the field holds text.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		mEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any editor action runs the search; returning false leaves the event to
						// default handling.
						Search();
						return false;
					}
				});

		mNumEditText = (EditText) findViewById(R.id.mNumEditText);
		mNumEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mNumEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					ivNumDeleteText.setVisibility(View.GONE);
				} else {
					ivNumDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		mNumEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Search();
						return false;
					}
				});

		mBeginButton = (Button) findViewById(R.id.mBeginButton);
		mBeginButton.setOnClickListener(this);
		// Matches the default bengin and index, so button, wheel and query agree before any
		// choice.
		mBeginButton.setText("2015");

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lsitView);
		myBaseAdapter = new MyBaseAdapter(this, R.layout.payment_company_item,
				list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
	}

	/**
	 * Fetches page pageIndex (20 rows) on a background thread. A new fetch starts only while
	 * thread is null, and the handler (or a search) nulls it. The handler adds the rows; a page
	 * shorter than 20 rows turns footer refresh off. A failed fetch sends no rows (null), but
	 * message 0 is still sent so the refresh and loading screen always finish.
	 */
	private void LoadData() {
		if (thread == null) {
			// The tag is taken on the main thread before the thread starts; if a search starts
			// load 2 while load 1 runs, load 1's reply carries 1 and the handler drops it.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					List<ListItemModel> _list = null;
					try {
						_list = BasicIndex.getIllnessPaymentList(mEditText
								.getText().toString(), mNumEditText
								.getText().toString(), bengin, end,
								pageIndex, 20);
					} catch (Exception e) {

					}
					// arg1 carries the load tag, and obj carries the rows or null.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * Only drops the reference; a running fetch still finishes and posts its reply, which the
	 * loadIndex check drops if a newer load began.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	@Override
	protected void onPause() {
		// Clearing the reference lets a later pull start a fresh load; a fetch already running
		// still delivers its page, which is kept if no newer load began.
		stopThread();
		super.onPause();
	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel item) {
		// Fills one row: the item's title, price and publisher time go into the text views that
		// the Vector built on the row view supplies.
		Vector vector = new Vector(convertView);
		TextView mTitleTextView = vector.getTitleTextView();
		mTitleTextView.setText(item.getTitle());
		TextView mPriceTextView = vector.getPriceTextView();
		mPriceTextView.setText(item.getPrice());
		TextView mPublishertimeTextView = vector.getPublisherTimeTextView();
		mPublishertimeTextView.setText(item.getPublishertime());
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		// Requests pageIndex, which the last reply already advanced, so new rows land below the
		// old ones; nothing starts while a load is running.
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// Pulling the header starts over from page 1 with the current filters.
		Search();
	}

	/**
	 * The loading screen uses request code 0 so the handler can close it with finishActivity(0).
	 * Page and list are reset before LoadData because the thread reads pageIndex when it runs. A
	 * load still running is replaced, and paging is on again.
	 */
	private void Search() {
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mSearchButton:
			Search();
			break;
		case R.id.mBeginButton:
			// btnState is set before the dialog opens because the dialog's OK button reads it when
			// tapped.
			btnState = 0;
			showSelectDialog(context);
			break;
		case R.id.mEndButton:
			btnState = 1;
			showSelectDialog(context);
			break;
		}
	}

	private void showSelectDialog(Context context) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View convertView = layoutInflater.inflate(R.layout.select_dialog, null);
		final WheelView mWheelView = (WheelView) convertView
				.findViewById(R.id.mWheelView);
		// The wheel lists strlist five rows at a time and stops at both ends instead of wrapping.
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(strlist));
		switch (btnState) {
		case 0:
			// Only the begin button preselects a row, the last chosen year.
			mWheelView.setCurrentItem(index);
			break;
		}

		// 创建Dialog并设置样式主题
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(convertView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The window's y offset is set to the screen width in pixels, with full width and wrapped
		// height.
		wl.y = AndroidUtility.getScreenWidthPixels(this);
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		dialog.show();

		TextView mTitle = (TextView) convertView.findViewById(R.id.mTitle);
		mTitle.setText("选择结算期");
		mBack = (ImageView) convertView.findViewById(R.id.mBack);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mOK = (ImageView) convertView.findViewById(R.id.mOk);
		mOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (btnState) {
				case 0:
					// Position 0 is the cancel entry, which clears the begin year and restores the
					// placeholder text; any other row has 年 stripped, so "2016年" becomes "2016".
					index = mWheelView.getCurrentItem();
					if (index != 0) {
						bengin = strlist.get(index).replace("年", "");
						mBeginButton.setText(strlist.get(index));
					} else {
						bengin = "";
						mBeginButton.setText("开始结算期");
					}
					// A new choice reruns the search from page 1 before the dialog closes.
					Search();
					break;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows msg in MyDialogActivity and closes it two seconds later; it shares request code 0 with
	 * the loading screen, which is why the handler closes that screen before calling this.
	 */
	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity(0);
			}
		}, 2 * 1000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press-down the keyboard is hidden when AndroidUtility.isShouldHideInput returns
		// true for the focused view and this event, and then the event is dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (AndroidUtility.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Holds the activity weakly so that a queued reply does not keep a closed screen in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<IllnessPayCompanyActivity> mActivity;

		public MyHandler(IllnessPayCompanyActivity activity) {
			mActivity = new WeakReference<IllnessPayCompanyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final IllnessPayCompanyActivity activity = mActivity.get();
			// A reply of a load that a later one replaced (a search) is dropped.
			if (msg.arg1 != activity.loadIndex)
				return;
			// Clears the thread reference so that the next pull can start a load.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							activity.list.add(_list.get(i));
						}
					}
					// A short page is the last one: 7 rows, or 0 rows after a full final page of
					// 20, turn footer loading off.
					if (_list.size() < 20) {
						activity.pullToRefreshViewController.isRefreshFoot = false;
					}
					// Runs after every page that arrived, so the next footer pull asks for the
					// following page, and a failed page is asked for again.
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				// Runs after a failed fetch too, so the pull indicator always stops.
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				break;
			}

			// A message left in Basic.errorMsg closes the loading screen at once, shows the error
			// for two seconds and is then cleared so it appears only once; otherwise the loading
			// screen closes one second later.
			if (Basic.errorMsg != "") {
				activity.finishActivity(0);
				activity.ErrorMsg(Basic.errorMsg);
				Basic.errorMsg = "";
			} else {
				activity.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.finishActivity(0);
					}
				}, 1 * 1000);
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Created with the activity on the main thread, so messages from the fetch thread are handled
	 * there.
	 */
	public MyHandler mHandler = new MyHandler(this);

}
