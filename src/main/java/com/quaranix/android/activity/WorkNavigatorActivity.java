/*
 * Lists entries from BasicIndex.getWorkNavigatorList, 20 per page, filtered by the text in
 * mEditText and sorted by OrderState. init connects the views and starts the first LoadData.
 * Search goes back to page 1, clears the rows, opens LoadingActivity and fetches again. It is
 * reached from a pull-down, the keyboard action, the clear-text icon and both sort buttons. Each
 * fetch runs on a worker thread and posts its rows, tagged with a load number, to mHandler. The
 * handler ignores replies from replaced loads, appends rows, advances pageIndex and closes the
 * loading screen. Tapping an entry opens WorkGuideTypeListActivity.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.PullToRefreshViewController;
import com.quaranix.android.widget.PullToRefreshViewController.OnFooterRefreshListener;
import com.quaranix.android.widget.PullToRefreshViewController.OnHeaderRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WorkNavigatorActivity extends Activity implements OnHeaderRefreshListener,
OnFooterRefreshListener, IConvertView, OnClickListener {

	public MyBaseAdapter myBaseAdapter = null;
	public ListView listView;
	public Thread thread = null;
	public PullToRefreshViewController pullToRefreshViewController;
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	public int pageIndex = 1;
	private int loadIndex = 0;
	public int index = 0;
	public TextView mTitle;
	public TextView mTextView;
	public Button mOrderTimeButton;//时间排序
	public Button mOrderClickButtom;//热度排序
	public EditText mEditText;
	/**
	 * Tapping this image shows or hides the sort panel mItemRelativeLayout.
	 */
	public ImageView mOrderImageView;

	/**
	 * mOrder_01 marks time order and mOrder_02 marks heat order. Each sort button shows its own
	 * mark and hides the other.
	 */
	public ImageView mOrder_01;
	public ImageView mOrder_02;//排序选中的状态
	public RelativeLayout mItemRelativeLayout;
	public ImageView mOK;
	public Context context;
	
	/**
	 * Clear-text icon, shown only while the search box holds text.
	 */
	public ImageView ivDeleteText;
	
	public int OrderState = 101;//101 默认按照时间排序,100按照热度排序
	public String WorkGuideID = "";
	
	public ImageView mBack;
	public ImageView mBackImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_navigator);

		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		
		context = this;
		
		
		Intent intent = new Intent();
		intent.setClass(WorkNavigatorActivity.this, LoadingActivity.class);
		// The loading screen opens before the first fetch. The handler's delayed finishActivity(0)
		// closes it.
		this.startActivityForResult(intent, 0);
		
		init();
	}
	
	/**
	 * GONE becomes VISIBLE. Any other state, VISIBLE or INVISIBLE, becomes GONE.
	 */
	public void showItemLinearLayout() {
		if(mItemRelativeLayout.getVisibility()==View.GONE)
		{
			mItemRelativeLayout.setVisibility(View.VISIBLE);
		}else{
			mItemRelativeLayout.setVisibility(View.GONE);
		}
	}

	private void init() {
		mOrder_01=(ImageView)findViewById(R.id.mOrder_01); 
		mOrder_02=(ImageView)findViewById(R.id.mOrder_02);
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		mOrderImageView=(ImageView)findViewById(R.id.mOrderImageView);
		mOrderImageView.setOnClickListener(this);//下拉三角排序
		mOrderClickButtom =(Button)findViewById(R.id.mOrderClickButtom);
		mOrderClickButtom.setOnClickListener(this);
		mOrderTimeButton =(Button)findViewById(R.id.mOrderTimeButton);
		mOrderTimeButton.setOnClickListener(this);
		
		ivDeleteText = (ImageView)findViewById(R.id.ivDeleteText);
		// The listener uses mEditText, which is assigned below, before any tap can arrive.
		// Clearing the text and searching reloads page 1 with an empty query.
		ivDeleteText.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				mEditText.setText("");
				Search();
			}
		});
		
		mEditText = (EditText)findViewById(R.id.mEditText);
		
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					ivDeleteText.setVisibility(View.GONE);
				}else{
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Every editor action, not only Done, runs a search. Returning false leaves the event to
		// default handling as well.
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Search();
				return false;
			}
		});
			
		mItemRelativeLayout=(RelativeLayout)findViewById(R.id.mItemRelativeLayout);
		mItemRelativeLayout.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Log.i("mlog", "id:"+list.get(position).getId());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The position indexes list directly, so this depends on list holding the same
				// rows the adapter shows.
				bundle.putString("id", list.get(position).getId());
				bundle.putString("title", list.get(position).getTitle());
				intent.putExtras(bundle);
				intent.setClass(WorkNavigatorActivity.this, WorkGuideTypeListActivity.class);
				startActivity(intent);
			}
		});
		// The adapter is given the list field itself, so rows the handler appends appear after
		// notifyDataSetChanged.
		myBaseAdapter = new MyBaseAdapter(this,R.layout.work_guide_type_item,list,this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		
		// The first page loads right away, with an empty query and time order (OrderState 101).
		LoadData();
	}

	/**
	 * A fetch starts only while no worker is recorded. The handler clears the field after each
	 * result; a search drops a running fetch first, and the reply of a dropped fetch is ignored.
	 */
	private void LoadData() {

		if (thread == null) {
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<ListItemModel> _list = null;
					try 
					{
						// The worker reads the query text, pageIndex and OrderState on its own
						// thread when it runs, not when LoadData is called.
						_list = BasicIndex.getWorkNavigatorList(pageIndex, 20,mEditText.getText().toString(),OrderState);
					} 
					catch (Exception e) {
					}
					// Sent even after an exception (no rows: null), so the refresh spinner and
					// loading screen always close; the main thread adds the rows.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});

			// A thread that was just created is never alive, so this check always starts it.
			if (!thread.isAlive())
				thread.start();
		}
	}


	/**
	 * Only forgets the worker. It keeps running, and once a newer load starts, the loadIndex check
	 * drops its reply.
	 */
	private void stopThread() {
		if (thread != null)
			thread = null;
	}

	@Override
	protected void onPause() {
		stopThread();
		super.onPause();
	}

	@Override
	public void ConvertView(int position, View convertView,final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getTitle());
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
	 * Hides the sort panel, shows the loading screen, clears the rows and fetches page 1 with the
	 * current query and OrderState.
	 */
	private void Search()
	{
		if(mItemRelativeLayout.getVisibility() == View.VISIBLE){
			mItemRelativeLayout.setVisibility(View.GONE);
		}
		
		Intent intent = new Intent();
		intent.setClass(WorkNavigatorActivity.this, LoadingActivity.class);
		this.startActivityForResult(intent, 0);
		
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// Forgetting the running worker lets LoadData start the new search at once, and the old
		// reply no longer matches loadIndex.
		stopThread();
		// A new query may have more pages even if the last one ended short, so footer paging is
		// turned back on.
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}
	
	static class MyHandler extends Handler {
		WeakReference<WorkNavigatorActivity> mActivity;

		public MyHandler(WorkNavigatorActivity activity) {
			mActivity = new WeakReference<WorkNavigatorActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final WorkNavigatorActivity theActivity = mActivity.get();
			// Example: searching while load 2 runs starts load 3. Load 2's reply carries arg1 = 2
			// and returns here, so its rows never mix into the new results.
			if (msg.arg1 != theActivity.loadIndex)
				return;
			theActivity.stopThread();
			switch (msg.what) {
			case 0:
				ArrayList<ListItemModel> _list = (ArrayList<ListItemModel>) msg.obj;
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							theActivity.list.add(_list.get(i));
						}
					}
					// A page with fewer than 20 rows, for example 5, is the last. Footer paging
					// stays off until Search sets isRefreshFoot back to true.
					if (_list.size() < 20) {
						theActivity.pullToRefreshViewController.isRefreshFoot = false;
					}
					// Incremented after each page that arrived so the next footer pull fetches
					// the following page; a failed page is fetched again.
					theActivity.pageIndex++;
				} else {
					Toast.makeText(theActivity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				theActivity.myBaseAdapter.notifyDataSetChanged();
				theActivity.pullToRefreshViewController.onRefreshComplete();
				if (theActivity.isFirstLoad)
					theActivity.isFirstLoad = false;
				break;
			default:
				break;
			}
			// Closes the loading screen started with request code 0, one second after a current
			// reply, whether or not the page arrived.
			theActivity.mHandler.postDelayed(new Runnable() {
				public void run() {
					theActivity.finishActivity(0);
				}
			}, 1000);
			
			super.handleMessage(msg);
		}
	}
	/**
	 * The weak reference lets the activity be collected while messages wait. The handler is
	 * created with the instance, before any worker posts to it.
	 */
	public MyHandler mHandler = new MyHandler(this);

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mBackImageView:
			this.finish();
		break;
		// A view with the search button's id also runs a full search.
		case R.id.mSearchButton:
			 Search();
		break;
		case R.id.mOrderImageView:
			showItemLinearLayout();
			break;
		// Tapping the open sort panel's own area closes it.
		case R.id.mItemRelativeLayout:
			if(mItemRelativeLayout.getVisibility() == View.VISIBLE){
				mItemRelativeLayout.setVisibility(View.GONE);
			}
			break;
		// Heat order: shows mOrder_02, sets OrderState to 100 and reloads from page 1.
		case R.id.mOrderClickButtom:
			mOrder_01.setVisibility(View.INVISIBLE);
			mOrder_02.setVisibility(View.VISIBLE);
			OrderState=100;
			Search();
			break;
		// Time order: shows mOrder_01, sets OrderState back to 101 and reloads from page 1.
		case R.id.mOrderTimeButton:
			mOrder_01.setVisibility(View.VISIBLE);
			mOrder_02.setVisibility(View.INVISIBLE);
			OrderState=101;
			Search();
			break;
		}
	}
	
	/**
	 * On a touch-down, the keyboard is hidden when AndroidUtility.isShouldHideInput says so for
	 * the focused view, and the event is then dispatched normally. Other events go straight to the
	 * window and fall back to onTouchEvent when no view consumes them.
	 */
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
				
				// 必不可少，否则所有的组件都不会有TouchEvent了
				if (getWindow().superDispatchTouchEvent(ev)) {
					return true;
				}
			return onTouchEvent(ev);
		}

}
