/*
 * Shows a paged, searchable list of payment records, filtered by two text fields and by an
 * optional begin and end year picked on a wheel dialog. LoadData fetches one page of 20 rows from
 * BasicIndex.getPaymentList on a new thread for the current pageIndex. MyHandler, on the main
 * thread, appends the rows, advances pageIndex and closes the loading screen that was opened with
 * request code 0. Search empties the list, goes back to page 1 and loads again, while a footer
 * pull loads the next page. The thread field serves as a busy flag, and loadIndex tags each load
 * so that replies from replaced loads are dropped.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

/**
 * 交费单位通知
 *
 */
@SuppressWarnings("deprecation")
public class PaymentCompanyActivity extends Activity implements
		PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener,
		MyBaseAdapter.IConvertView, View.OnClickListener {
	/**
	 * 上下文
	 */
	public Context context;

	/**
	 * Nothing reads this field.
	 */
	public String id;
	/**
	 * listView
	 */
	public ListView listView;
	/**
	 * 自定义适配器
	 */
	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * 加载数据的线程对象
	 */
	public Thread thread = null;
	/**
	 * 刷新控件
	 */
	public PullToRefreshViewController pullToRefreshViewController;
	/**
	 * 对象数据
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	/**
	 * 页数索引
	 */
	public int pageIndex = 1;
	/**
	 * Number of the most recent load. It only ever grows, and MyHandler compares it with msg.arg1.
	 */
	private int loadIndex = 0;
	/**
	 * 搜索文本框
	 */
	public EditText mEditText;

	/**
	 * Second search field, passed to getPaymentList as the second filter argument.
	 */
	public EditText mNumEditText;
	/**
	 * 返回按钮
	 */
	public ImageView mBack;
	/**
	 * 删除按钮
	 */
	public ImageView ivDeleteText;
	/**
	 * 删除按钮
	 */
	public ImageView ivNumDeleteText;

	public ImageView mBackImageView;
	/**
	 * 确定按钮
	 */
	public ImageView mOK;

	/**
	 * Shows the chosen begin year and opens the year wheel with btnState 0.
	 */
	public Button mBeginButton;

	/**
	 * Shows the chosen end year and opens the year wheel with btnState 1.
	 */
	public Button mEndButton;

	/**
	 * Wheel position of the begin year in strlist, where 0 means no year. init sets it to 9, the
	 * position of 2015.
	 */
	public int index = 0;

	/**
	 * Wheel position of the end year. It starts at 0, so the end wheel first opens on the
	 * no-selection entry.
	 */
	public int eindex = 0;

	/**
	 * Wheel entries: the clear-selection label at position 0, then one labelled entry per year
	 * from 2007 to 2020, fifteen in all.
	 */
	public ArrayList<String> strlist = new ArrayList<String>();

	/**
	 * Which button opened the year dialog: 0 for begin, 1 for end. The OK handler reads it again.
	 */
	public int btnState = 0;

	/**
	 * Begin year as digits only, or empty when none is chosen. Passed to getPaymentList.
	 */
	public String bengin = "";

	/**
	 * End year as digits only, or empty when none is chosen. Passed to getPaymentList.
	 */
	public String end = "";

	/**
	 * Receives each load result on the main thread and holds the activity only through a weak
	 * reference.
	 */
	public MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_company);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		// The loading screen uses request code 0 so that MyHandler can close it later with
		// finishActivity(0).
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		init();
	}

	/**
	 * 页面初始化
	 */
	private void init() {
		/***
		 * 初始化年度列表并绑定布局控件
		 */
		int year = 0;
		// Position 0 is the clear-selection entry, so every year sits at position year minus 2006.
		// For example, 2007 is at 1 and 2015 is at 9.
		strlist.add("取消选择");
		for (year = 2007; year <= 2020; year++) {
			if (year == 2015) {
				this.index = 9;
			}
			strlist.add(year + "年");
		}
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		// Clearing the text also reruns the search with that filter empty.
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
				Search();
			}
		});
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

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field holds text.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Any editor action runs a search. Returning false lets the TextView's own
				// handling of the action run as well.
				Search();
				return false;
			}
		});

		ivNumDeleteText = (ImageView) findViewById(R.id.ivNumDeleteText);
		// Clearing the number field reruns the search without it.
		ivNumDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNumEditText.setText("");
				Search();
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
		mNumEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				Search();
				return false;
			}
		});
		mBeginButton = (Button) findViewById(R.id.mBeginButton);
		mBeginButton.setOnClickListener(this);
		mEndButton = (Button) findViewById(R.id.mEndButton);
		mEndButton.setOnClickListener(this);

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lsitView);

		// list is the same object the adapter shows, so position indexes the tapped row. Its id is
		// passed to the detail screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				/**
				 * 参数 id
				 */
				bundle.putString("id", list.get(position).getId());
				intent.putExtras(bundle);
				intent.setClass(PaymentCompanyActivity.this, PaymentInfoActivity.class);
				startActivity(intent);
			}
		});
		// The adapter draws from the shared list, and ConvertView fills in each row's views.
		myBaseAdapter = new MyBaseAdapter(this,
				R.layout.payment_company_item, list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		// Loads page 1 when the screen first opens.
		LoadData();
	}

	/**
	 * @return void
	 * @Title: LoadData
	 * @Description:加载数据
	 */
	private void LoadData() {
		// A non-null thread means a load is running, so a footer pull during a load starts
		// nothing.
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a search, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays null when the fetch throws.
					ArrayList<ListItemModel> _list = null;
					try {
						// The query takes both text fields, the year range and the current
						// pageIndex, with 20 rows per page.
						_list = BasicIndex.getPaymentList(mEditText.getText().toString(), mNumEditText.getText().toString(),
								bengin, end, pageIndex, 20);
					} catch (Exception ex) {

					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the refresh ends and the loading screen
					// still closes.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Opens MyDialogActivity with the message under request code 0, then closes it with
	 * finishActivity(0) after 2000 ms.
	 */
	public void ErrorMsg(String msg) {
		// 创建Intent
		Intent intent = new Intent();
		// 设置参数
		intent.putExtra("msg", msg);
		// 指定需要启动的Activity
		intent.setClass(this, MyDialogActivity.class);
		// 设置requestCode为0
		startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 动态实时结束Activity
				finishActivity(0);
			}
		}, 2000);
	}

	/**
	 * @return void
	 * @Title: stopThread
	 * @Description:释放数据
	 */
	private void stopThread() {
		// Only drops the reference so that LoadData may start again. A fetch already running is
		// not interrupted.
		if (thread != null) {
			thread = null;
		}
	}

	@Override
	protected void onPause() {
		// After a pause, the next refresh can start a load even if the earlier fetch has not
		// replied.
		stopThread();
		super.onPause();
	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel model) {
		// Vector wraps the row view and hands back its title, amount and time text views.
		Vector vector = new Vector(convertView);
		/***
		 * 标题
		 */
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(model.getTitle());
		/***
		 * 金额
		 */
		TextView mPriceTextView = vector.getPriceTextView();
		mPriceTextView.setText(model.getPrice());
		/**
		 * 发布时间
		 */
		TextView mPublishertimeTextView = vector.getPublisherTimeTextView();
		mPublishertimeTextView.setText(model.getPublishertime());

	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		// Loads the page numbered by pageIndex, which MyHandler has already moved past the last
		// page received.
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// Pulling the header restarts from page 1 with the current filters.
		Search();
	}

	/**
	 * Runs on the main thread that created it, so it can safely touch views and the shared list.
	 */
	static class MyHandler extends Handler {
		WeakReference<PaymentCompanyActivity> mActivity;
		public MyHandler(PaymentCompanyActivity activity) {
			mActivity = new WeakReference<PaymentCompanyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final PaymentCompanyActivity activity = mActivity.get();
			// Replies from a replaced load are dropped before they can touch the list or the busy
			// flag.
			if (msg.arg1 != activity.loadIndex)
				return;
			// Clears the busy flag so that the next refresh or search can start a load.
			activity.stopThread();
			switch (msg.what) {
				case 0:
					ArrayList<ListItemModel> _list = (ArrayList<ListItemModel>) msg.obj;
					if (_list != null) {
						if (_list.size() > 0) {
							for (int i = 0; i < _list.size(); i++) {
								activity.list.add(_list.get(i));
							}
						}
						// A short page marks the end. For example, 7 rows, or 0, switches footer
						// refresh off until Search turns it on again.
						if (_list.size() < 20) {
							activity.pullToRefreshViewController.isRefreshFoot = false;
						}
						// Counts up only after a page arrives, so the next footer refresh asks for
						// the next page, and a failed page is asked for again.
						activity.pageIndex++;
					} else {
						// A null result means the fetch threw. The list and pageIndex stay as they
						// were.
						Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
					// Runs on both paths so that the pull-to-refresh indicator always stops.
					activity.myBaseAdapter.notifyDataSetChanged();
					activity.pullToRefreshViewController.onRefreshComplete();
					break;
			}
			// Basic.errorMsg is shared static state set elsewhere. When it holds a message, the
			// loading screen closes at once, the message is shown, and then it is cleared so it
			// shows only once.
			if (Basic.errorMsg != "") {
				activity.finishActivity(0);
				activity.ErrorMsg(Basic.errorMsg);
				Basic.errorMsg = "";
			} else {
				// With no error, the loading screen closes after 1000 ms.
				activity.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.finishActivity(0);
					}
				}, 1000);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Opens the loading screen again, which MyHandler closes under the same request code 0.
	 */
	private void Search() {
		// 创建Intent
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		pageIndex = 1;
		// Old rows are removed and the view is updated before the fetch, so page 1 does not mix
		// with earlier results.
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// A load still running is replaced, and paging is on again for the new first page.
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
				// btnState is set before the dialog opens so the OK handler knows which year it
				// edits.
				btnState = 0;
				showSelectDialog(context);
				break;
			case R.id.mEndButton:
				btnState = 1;
				showSelectDialog(context);
				break;
			default:
				break;
		}
	}

	/***
	 * 弹出筛选
	 *
	 * @param context
	 */
	private void showSelectDialog(Context context) {
		// A new dialog and wheel are built on every open.
		View view = getLayoutInflater()
				.inflate(R.layout.select_dialog,
						null);
		final WheelView mWheelView = (WheelView) view
				.findViewById(R.id.mWheelView);
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(this.strlist));
		// The wheel opens at the position last confirmed for the button that was tapped.
		switch (btnState) {
			case 0:
				mWheelView.setCurrentItem(this.index);
				break;
			case 1:
				mWheelView.setCurrentItem(this.eindex);
				break;
			default:
				break;
		}
		// The dialog fills the width and sits low on the screen, with a slide animation style.
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = AndroidUtility.getScreenWidthPixels(this);
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// 显示标题
		TextView mTitle = (TextView) view
				.findViewById(R.id.mTitle);
		mTitle.setText("选择缴费年度");
		mBack = (ImageView) view.findViewById(R.id.mBack);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		mOK = (ImageView) view.findViewById(R.id.mOk);
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 clears the year and restores the button's label. Any other position
				// stores the digits, for example position 9 gives "2015". Either way, Search
				// reloads from page 1.
				switch (btnState) {
					case 0:
						index = mWheelView.getCurrentItem();
						if (index != 0) {
							bengin = strlist.get(index).replace("年", "");
							mBeginButton.setText(strlist.get(index));
						} else {
							bengin = "";
							mBeginButton.setText("缴费开始年度");
						}
						Search();
						break;
					case 1:
						eindex = mWheelView.getCurrentItem();
						if (eindex != 0) {
							end = strlist.get(eindex).replace("年", "");
							mEndButton.setText(strlist.get(eindex));
						} else {
							end = "";
							mEndButton.setText("缴费结束年度");
						}
						Search();
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, the keyboard is hidden when AndroidUtility.isShouldHideInput decides
		// the touch is outside the focused view. The event is still dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = PaymentCompanyActivity.this.getCurrentFocus();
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
}
