/*
 * Shows a paged list of payment records that can be filtered by a begin and an end year, picked
 * from a wheel dialog. Loads run on a worker thread that asks BasicIndex for 20 rows of page
 * pageIndex and hands them to MyHandler on the main thread. MyHandler appends the rows, advances
 * the page and closes the loading screen. A header pull or the search button runs Search, which
 * restarts from page 1. A footer pull loads the next page. The thread, pageIndex and loadIndex
 * fields keep at most one current load, and replies from replaced loads are dropped.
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

public class PaymentActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener,MyBaseAdapter.IConvertView,
												View.OnClickListener{
	
	
	public MyBaseAdapter myBaseAdapter = null;
    public PullToRefreshViewController pullToRefreshViewController;
    public Thread thread = null;
    public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	/**
	 * One-based page number sent with the next fetch. It only rises when a page arrives.
	 */
	public int pageIndex = 1;
	/**
	 * Number of the most recent load. Each reply carries its own number, and MyHandler compares
	 * the two.
	 */
	private int loadIndex = 0;
	public Context context;
	public String id;
	public ImageView mBackImageView;
	public Button mSearchButton;
	public ListView listView;
	/**
	 * Wheel positions last confirmed for the begin year (index) and the end year (eindex).
	 * Position 0 means no year is set.
	 */
	public int index = 0;
	public int eindex = 0;
	/**
	 * Wheel entries: position 0 cancels the choice, and position i is year 1969+i, so position 1
	 * is 1970 and position 82 is 2050.
	 */
	public ArrayList<String> strlist = new ArrayList<String>();
	public ImageView mBack;
	public ImageView mOK;
	/**
	 * Which button opened the wheel dialog: 0 for begin, 1 for end. Both the dialog setup and its
	 * OK handler read it.
	 */
	public int btnState = 0;
	/**
	 * Year bounds sent with every fetch. An empty string means that side has no bound.
	 */
	public String bengin ="";
	public String end = "";
	public Button mBeginButton;
	public Button mEndButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment);
		pullToRefreshViewController = (PullToRefreshViewController)findViewById(R.id.pull_to_refresh);
        pullToRefreshViewController.setOnHeaderRefreshListener(this);
        pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		
		// Opens the loading screen with request code 0 so that MyHandler can close it later
		// through finishActivity(0).
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		init();
	}
	/**
	 * Fills the wheel entries, wires the views and starts the first load.
	 */
	private void init() {
		strlist.add("取消选择");
		for (int i = 1970; i <=2050; i++) {
			strlist.add(i+"年");
		}
		mBeginButton = (Button) findViewById(R.id.mBeginButton);
		mBeginButton.setOnClickListener(this);
		mEndButton = (Button) findViewById(R.id.mEndButton);
		mEndButton.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mSearchButton = (Button) findViewById(R.id.mSearchButton);
		mSearchButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The position indexes list directly, because the adapter shows exactly the rows
				// in list.
				bundle.putString("id", list.get(position).getId());
				intent.putExtras(bundle);
				intent.setClass(PaymentActivity.this, PaymentInfoActivity.class);
				startActivity(intent);
			}
		});
		myBaseAdapter = new MyBaseAdapter(this, R.layout.payment_item, list,this);
		myBaseAdapter.setIConvertView(this);
        listView.setAdapter(myBaseAdapter);
		LoadData();
	}
	/**
	 * Starts a fetch of the current page with the current year bounds, unless a load is already
	 * recorded in thread.
	 */
	private void LoadData() {
		// A new load starts only while no worker is recorded. The handler clears the field when
		// the result arrives, so a footer pull keeps to one fetch at a time.
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a search, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list = null;
					try {
						
						_list = BasicIndex.getPaymentList("", "",bengin,end,pageIndex,20);
					} catch (Exception e) {
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the refresh indicator and loading screen
					// are always closed.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			// A thread created just above has not been started yet, so this test always passes.
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Only forgets the worker; it keeps running. Its reply is dropped once a later load has raised
	 * loadIndex, and is otherwise handled normally.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}
	@Override
	protected void onPause() {
		stopThread();
		super.onPause();
	}
	
	/**
	 * Holds the activity only weakly, so a pending message does not by itself keep a finished
	 * activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<PaymentActivity> mActivity;
		
		public MyHandler(PaymentActivity activity) {
			mActivity = new WeakReference<PaymentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final PaymentActivity activity = mActivity.get();
			// Stale replies stop here, before the thread field is cleared and before the loading
			// screen is closed, so they cannot end the current load.
			if (msg.arg1 != activity.loadIndex)
				return;
			// Clearing the field allows the next footer pull to start a load.
			activity.stopThread();
			switch (msg.what) {
				case 0:
					ArrayList<ListItemModel> _list = (ArrayList<ListItemModel>) msg.obj;
					if (_list != null) {
						if(_list.size()>0){
							for(int i = 0;i<_list.size();i++){
								activity.list.add(_list.get(i));
							}
						}
						// A short page means there are no more rows. For example, with 45 records
						// the pages bring 20, 20 and 5 rows, so footer loading turns off after the
						// third page and pageIndex ends at 4.
						if(_list.size()<20){
							activity.pullToRefreshViewController.isRefreshFoot= false;
						}
						// Only a page that arrived moves on: the next footer load asks for the
						// following page, and a failed page is asked again. Search resets this to 1.
						activity.pageIndex++;
					} else {
						// Shows a "data load failed" toast. The list and page stay as they were,
						// so the next footer pull requests the same page again.
						Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
					activity.myBaseAdapter.notifyDataSetChanged();
					activity.pullToRefreshViewController.onRefreshComplete();
					break;

			default:
				break;
			}
			// Close the loading screen started with request code 0 after a short delay
			activity.mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					activity.finishActivity(0);
				}
			}, 1000);
			super.handleMessage(msg);
		}
	}
	public MyHandler mHandler = new MyHandler(this);
	/**
	 * Binds one row: the publisher time goes into the title view, and the price into the price
	 * view.
	 */
	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getPublishertime());
		TextView mPriceTextView = vector.getPriceTextView();
		mPriceTextView.setText(itemModel.getPrice());
		
		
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
	 * Restarts the list from page 1 with the current year bounds and shows the loading screen
	 * again.
	 */
	private void Search() {
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		pageIndex = 1;
		// Clearing and notifying first keeps the view from showing old rows while the new page
		// loads.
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
				btnState = 0;
				showSelectDialog(context);
				break;
				
			case R.id.mEndButton:
				btnState =1;
				showSelectDialog(context);
				break;
				
			default:
				break;
		}
	}
	/**
	 * Shows the year wheel at the position last confirmed for the button that opened it. OK stores
	 * the choice but does not reload; each later load reads the new bounds.
	 */
	private void showSelectDialog(Context context) {
		View view = getLayoutInflater().inflate(R.layout.select_dialog, null);
		final WheelView mWheelView = (WheelView) view.findViewById(R.id.mWheelView);
		// Shows five entries at a time. The wheel is not cyclic, so it stops at the cancel entry
		// and at 2050.
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		ArrayWheelAdapter<String> adpter = new ArrayWheelAdapter<String>(strlist);
		mWheelView.setAdapter(adpter);
		switch (btnState) {
			case 0:
				mWheelView.setCurrentItem(index);
				break;
			case 1:
				mWheelView.setCurrentItem(eindex);
				break;

		default:
			break;
		}
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is set to the screen width in pixels.
		wl.y = AndroidUtility.getScreenWidthPixels(this);
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView mTitle = (TextView) view.findViewById(R.id.mTitle);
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
				switch (btnState) {
				case 0:
					index = mWheelView.getCurrentItem();
					// Position 0 clears the bound and puts back the placeholder text. Any other
					// position removes the year suffix, so position 31, "2000年", gives "2000".
					if(index!=0){
						bengin = strlist.get(index).replace("年", "");
						mBeginButton.setText(strlist.get(index));
					}else{
						bengin = "";
						mBeginButton.setText("缴费开始年度");
					}
					break;
					
				case 1:
					eindex = mWheelView.getCurrentItem();
					if(eindex!=0){
						end = strlist.get(eindex).replace("年", "");
						mEndButton.setText(strlist.get(eindex));
					}else{
						end ="";
						mEndButton.setText("缴费结束年度");
					}
					break;

				default:
					break;
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * On a finger-down, hides the keyboard when AndroidUtility.isShouldHideInput decides so, then
	 * dispatches as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
		// All other events go to the window first and fall back to onTouchEvent when the window
		// does not consume them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
