/*
 * Shows a paged list of repair records, filtered by up to four year-month bounds, and loads each
 * page of 20 rows on a background thread. LoadData starts one worker at a time and tags it with a
 * load counter. The worker posts its rows as message 0 to MyHandler, which on the main thread
 * appends them to the shared list, advances pageIndex and refreshes the adapter. Search, run from
 * the search button or a header pull, resets the page, the list and footer paging before loading
 * again, while a footer pull asks for the next page. A LoadingActivity started with request code 0
 * covers each load, and the handler closes it a second after a reply.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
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

public class RepairActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener,
		PullToRefreshViewController.OnFooterRefreshListener, MyBaseAdapter.IConvertView, View.OnClickListener {
	public PullToRefreshViewController pullToRefreshViewController;
	public Context context;

	public MyBaseAdapter myBaseAdapter = null;
	public ListView listView;
	public String id;
	/**
	 * 用于加载分页数据
	 */
	public Thread thread = null;
	/**
	 * 数据源
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();

	public boolean isFirstLoad = true;
	/** 返回 */
	public ImageView mBackImageView, mOK;
	public ImageView mBack;
	/** 分页页码 */
	public int pageIndex = 1;
	/**
	 * Counts the loads started. Each worker carries the count it was started with, and the handler
	 * acts only on a reply whose tag equals the latest count.
	 */
	private int loadIndex = 0;
	/**
	 * These eight fields hold the wheel positions last confirmed for each button, so reopening the
	 * dialog starts there. index/mindex belong to the begin button (btnState 0), eindex/emindex to
	 * the end button (1), index01/mindex01 to the second begin button (2) and eindex01/emindex01
	 * to the second end button (3).
	 */
	public int index01 = 0;
	public int mindex01 = 0;
	public int eindex01 = 0;
	public int emindex01 = 0;
	public int index = 0;
	public int mindex = 0;
	public int eindex = 0;
	public int emindex = 0;
	/** 检索按钮、 年-月 ：起始-截至 */
	public Button mSearchButton, mBeginButton, mEndButton, mBeginButton01,
			mEndButton01;
	/**
	 * Year choices, filled in init: position 0 is the clear choice and position i is year 1969+i,
	 * up to 2050 at position 81.
	 */
	public ArrayList<String> strlist = new ArrayList<String>();
	/**
	 * Month choices: position 0 is the clear choice and position i is month i, padded to two
	 * digits.
	 */
	public ArrayList<String> mlist = new ArrayList<String>();
	/** btn下标 */
	public int btnState = 0;
	/** 开始结束数据 */
	public String bengin = "", end = "", bengin01 = "", end01 = "";
	public MyHandler mHandler=new MyHandler(this);
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, and it reaches the activity only through a weak reference.
	 */
	static class MyHandler extends Handler{
		WeakReference<RepairActivity> mActivity;  
	    public MyHandler(RepairActivity activity) {  
	        mActivity = new WeakReference<RepairActivity>(activity);  
	    } 
	    @Override
	    public void handleMessage(Message msg) { 
	    	final RepairActivity activity = mActivity.get();  
	    	// A reply of a load that a later one replaced (a search) is dropped.
	    	if (msg.arg1 != activity.loadIndex)
	    		return;
	    	// Clearing the reference lets the next footer pull start a worker; while a load is
	    	// still out, LoadData does nothing.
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
					// A page with fewer than 20 rows, an empty one included, is taken as the last
					// one. For example, 7 rows turn footer paging off until Search turns it back
					// on.
					if (_list.size() < 20) {
						activity.pullToRefreshViewController.isRefreshFoot = false;
					}
					// The page number advances only for a page that arrived, so the next footer
					// pull asks for the following page, and a failed page is asked for again.
					activity.pageIndex = activity.pageIndex + 1;
				} else {
					// A null page means the request threw, so the rows and pageIndex stay as they
					// were.
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();

				break;
			}
	    	 // Closes the loading screen through the request code 0 used by startActivityForResult
	    	 // in onCreate and Search. It runs for every matching reply, including a failed one.
	    	 activity.mHandler.postDelayed(new Runnable() { 
	             public void run() {  
	                 activity.finishActivity(0);  
	             }  
	         }, 1000);
			super.handleMessage(msg);

	    }
	}
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_repair);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		// 设置监听器
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		// 设置运行时的界面
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		// Started before init, so the loading screen covers the first load that init triggers.
		startActivityForResult(intent, 0);
		init();
	}

	private void init() {
		strlist.add("取消选择");
		// Position 0 is already the clear choice, so year y lands at position y-1969.
		for (int i = 1970; i <= 2050; i++) {
			strlist.add(i + "年");
		}
		mlist.add("取消选择");
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				mlist.add("0" + i + "月");
			} else {
				mlist.add(i + "月");
			}
		}
		mBeginButton = (Button) findViewById(R.id.mBeginButton);
		mBeginButton.setOnClickListener(this);
		mEndButton = (Button) findViewById(R.id.mEndButton);
		mEndButton.setOnClickListener(this);
		mBeginButton01 = (Button) findViewById(R.id.mBeginButton01);
		mBeginButton01.setOnClickListener(this);
		mEndButton01 = (Button) findViewById(R.id.mEndButton01);
		mEndButton01.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mSearchButton = (Button) findViewById(R.id.mSearchButton);
		mSearchButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The adapter is built over this same list, so a row position indexes it directly.
				startActivity(new Intent().setClass(RepairActivity.this, RepairInfoInfoActivity.class)
						.putExtra("id", list.get(position).getId()).putExtra("remark", list.get(position).getNoticedesp()));
			}
		});
		// For each row, the adapter calls back ConvertView on this activity to fill the row view.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.payment_item, list,
				this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		LoadData();
	}

	/**
	 * 加载数据
	 */
	private void LoadData() {
		// 防止Click多次
		if (this.thread == null) {
			// Pages are 20 rows. The page goes to the main thread through message 0, which adds
			// the rows to the shared list and refreshes the adapter.
			final int load = ++loadIndex;
			// pageIndex and the four bounds are read when the worker runs, not when it is created,
			// so a bound confirmed just before a pull is used.
			this.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					List<ListItemModel> _list = null;
					try {
						_list = BasicIndex.getRepairList("","", bengin, end,
								bengin01, end01, pageIndex, 20);
					} catch (Exception ex) {
					}
					// Sent even when the request throws (no rows: null), so the loading screen
					// still closes and the thread reference is still cleared.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});

			// A thread created just above is never alive yet, so start runs once per LoadData
			// call.
			if (!this.thread.isAlive())
				this.thread.start();
		}
	}

	/**
	 * 置空线程引用
	 */
	private void stopThread() {
		// Only drops the reference. A load that is already running keeps going and still sends
		// message 0, which the handler drops once a later load has started.
		if (this.thread != null) {
			this.thread = null;
		}
	}

	protected void onPause() {
		// Only drops the reference; a running load still posts its reply when it finishes.
		this.stopThread();
		super.onPause();
	}

	@Override
	public void ConvertView(int postion, View view, ListItemModel itemModel) {
		Vector vector = new Vector(view);
		// The row's title shows the publish time and the price field shows the price.
		TextView title = vector.getTitleTextView();
		title.setText(itemModel.getPublishertime());
		TextView price = vector.getPriceTextView();
		price.setText(itemModel.getPrice());
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		Search();
	}

	/**
	 * The page and list are reset before LoadData runs, so the first page replaces the old rows.
	 * A load still running is replaced, and paging is on again for the new first page.
	 */
	private void Search() {
		// 设置运行时的界面
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		// Each search opens its own loading screen, which the handler closes after the new first
		// page arrives.
		startActivityForResult(intent, 0);
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView: // 返回按钮
			finish();
			break;
		case R.id.mSearchButton: // 检索
			Search();
			break;
		case R.id.mBeginButton: // 开始时间
			// Each date button records its slot before the dialog opens, and all four slots share
			// one dialog.
			btnState = 0;
			showSelectDialog(context);
			break;
		case R.id.mEndButton: // 结束时间
			btnState = 1;
			showSelectDialog(context);
			break;
		case R.id.mBeginButton01: // 第二组开始时间
			btnState = 2;
			showSelectDialog(context);
			break;
		case R.id.mEndButton01: // 第二组结束时间
			btnState = 3;
			showSelectDialog(context);
			break;
		}
	}

	/*
	 * 年-月
	 */
	private void showSelectDialog(Context mcontext) {
		View mView = getLayoutInflater().inflate(R.layout.select_dialog_two,
				null);
		final WheelView mWheelView = (WheelView) mView
				.findViewById(R.id.mWheelView);
		// Five visible, non-cyclic items, so the list stops at the clear choice at the top and at
		// the last year.
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(strlist));
		// The wheel starts on the year last confirmed for this button, or on the clear choice the
		// first time.
		switch (btnState) {
		case 0:
			mWheelView.setCurrentItem(index);
			break;
		case 1:
			mWheelView.setCurrentItem(eindex);
			break;
		case 2:
			mWheelView.setCurrentItem(index01);
			break;
		case 3:
			mWheelView.setCurrentItem(eindex01);
			break;
		}

		final WheelView mWheelViewRight = (WheelView) mView
				.findViewById(R.id.mWheelViewLeft);
		mWheelViewRight.setVisibleItems(5);
		mWheelViewRight.setCyclic(false);
		mWheelViewRight.setAdapter(new ArrayWheelAdapter<String>(mlist));
		switch (btnState) {
		case 0:
			mWheelViewRight.setCurrentItem(mindex);
			break;
		case 1:
			mWheelViewRight.setCurrentItem(emindex);
			break;
		case 2:
			mWheelViewRight.setCurrentItem(mindex01);
			break;
		case 3:
			mWheelViewRight.setCurrentItem(emindex01);
			break;
		}

		// The dialog fills the screen width and wraps its height, with its own animation, and a
		// touch outside it cancels it.
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();// 得到对话框窗口
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;// 这两句设置了对话框的位置.0为中间
		wl.y = AndroidUtility.getScreenWidthPixels(this);
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		((TextView) mView.findViewById(R.id.mTitle)).setText("费款所属期");
		mBack = (ImageView) mView.findViewById(R.id.mBack);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mOK = (ImageView) mView.findViewById(R.id.mOk);
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm copies both wheel positions into the fields for the active button and
				// rebuilds its bound and label.
				switch (btnState) {
				case 0:
					index = mWheelView.getCurrentItem();
					mindex = mWheelViewRight.getCurrentItem();
					// Year position 0 clears the bound whatever the month; with a year set, month
					// position 0 keeps only the year. Example: year 1 and month 3 give bengin
					// 197003 and the label 1970年03月; year 1 and month 0 give 1970 and the label
					// 1970年, because the clear label is stripped.
					if (index != 0) {
						bengin = strlist.get(index).replace("年", "");
						if (mindex != 0) {
							bengin += mlist.get(mindex).replace("月", "");
						}
						mBeginButton.setText(strlist.get(index)
								+ mlist.get(mindex).replace("取消选择", ""));
					} else {
						bengin = "";
						mBeginButton.setText("开始费款所属期");
					}
					break;
				case 1:
					eindex = mWheelView.getCurrentItem();
					emindex = mWheelViewRight.getCurrentItem();
					if (eindex != 0) {
						end = strlist.get(eindex).replace("年", "");
						if (emindex != 0) {
							end += mlist.get(emindex).replace("月", "");
						}
						mEndButton.setText(strlist.get(eindex)
								+ mlist.get(emindex).replace("取消选择", ""));
					} else {
						end = "";
						mEndButton.setText("截至费款所属期");
					}
					break;
				case 2:
					index01 = mWheelView.getCurrentItem();
					mindex01 = mWheelViewRight.getCurrentItem();
					if (index01 != 0) {
						bengin01 = strlist.get(index01).replace("年", "");
						if (mindex01 != 0) {
							bengin01 += mlist.get(mindex01).replace("月", "");
						}
						mBeginButton01.setText(strlist.get(index01)
								+ mlist.get(mindex01).replace("取消选择", ""));
					} else {
						bengin01 = "";
						mBeginButton01.setText("对应费款所属期");
					}
					break;
				case 3:
					eindex01 = mWheelView.getCurrentItem();
					emindex01 = mWheelViewRight.getCurrentItem();
					if (eindex01 != 0) {
						end01 = strlist.get(eindex01).replace("年", "");
						if (emindex01 != 0) {
							end01 += mlist.get(emindex01).replace("月", "");
						}
						mEndButton01.setText(strlist.get(eindex01)
								+ mlist.get(emindex01).replace("取消选择", ""));
					} else {
						end01 = "";
						mEndButton01.setText("对应费款所属期");
					}
					break;
				}
				// Confirm does not reload the list. The new bounds take effect with the next
				// search, or with the next footer page, which keeps the current pageIndex.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 软键盘处理
	 * 
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when AndroidUtility.isShouldHideInput decides the
		// touch is away from the focused view. The press is then dispatched as usual.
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
		// If no view in the window consumed the event, the activity's own onTouchEvent gets it.
		return onTouchEvent(ev);
	}
}
