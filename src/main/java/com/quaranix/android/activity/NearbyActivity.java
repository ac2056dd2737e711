/*
 * Lists records from BasicIndex.getWorkOrganizationByDistance page by page, sorted by an order
 * code. onCreate asks MyLocationActivity for a position. When that activity returns result code 1,
 * onActivityResult stores latitude and longitude, shows LoadingActivity under request code 0 and
 * loads the first page. LoadData fetches a page on a worker thread and posts it to MyHandler,
 * which appends rows to list, advances pageIndex and closes the loading screen a second later.
 * Pulling the header calls Search to restart from page 1, pulling the footer loads the next page,
 * and the two order buttons change OrderState and restart.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;
import com.quaranix.android.widget.PullToRefreshViewController.OnFooterRefreshListener;
import com.quaranix.android.widget.PullToRefreshViewController.OnHeaderRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NearbyActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterRefreshListener,IConvertView,OnClickListener{
	public ListView listView;
	public MyBaseAdapter myBaseAdapter = null;
	public PullToRefreshViewController pullToRefreshViewController;
	public TextView mTextView;
	public Thread thread = null;
	/**
	 * Shared with MyBaseAdapter and changed only on the main thread (in the handler and in
	 * Search), so the position in the item click indexes the same rows the adapter shows.
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	/**
	 * Next page to request, starting at 1. The worker thread reads it when it makes the request.
	 */
	public int pageIndex = 1;
	private int loadIndex = 0;
	public int index = 0;
	public Context context;
	/**
	 * Order code sent with each request: 100 from mOrderTimeButton (the default) and 101 from
	 * mOrderClickButtom.
	 */
	public int OrderState = 100;
	public Button mOrderTimeButton;
	public Button mOrderClickButtom;
	public RelativeLayout mItemRelativeLayout;
	public ImageView mOrder_01, mOrder_02,mOrderImageView;
	/**
	 * Current position from MyLocationActivity. It is used in the query and passed as the start
	 * point to the detail and navigation screens.
	 */
	public double longitude, latitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearby);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		init();
		startActivityForResult(new Intent().setClass(this,MyLocationActivity.class), 1);
	}
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			Log.i("mlog", "resultCode:"+resultCode);
			// Switches on resultCode, not requestCode. Only a result of 1 carries the location
			// extras and starts loading; any other result, such as returning without a position,
			// leaves the list empty.
			switch (resultCode) {
			case 1:
				Bundle bundle = data.getExtras();
				latitude = bundle.getDouble("latitude");
				longitude = bundle.getDouble("longitude");
				Intent intent = new Intent();
				intent.setClass(NearbyActivity.this, LoadingActivity.class);
				startActivityForResult(intent, 0);
				LoadData();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	private void init() {
		mOrder_01 = (ImageView) findViewById(R.id.mOrder_01);
		mOrder_02 = (ImageView) findViewById(R.id.mOrder_02);
		mOrderImageView = (ImageView) findViewById(R.id.mOrderImageView);
		mOrderImageView.setOnClickListener(this);
		mOrderClickButtom = (Button) findViewById(R.id.mOrderClickButtom);
		mOrderClickButtom.setOnClickListener(this);
		mOrderTimeButton = (Button) findViewById(R.id.mOrderTimeButton);
		mOrderTimeButton.setOnClickListener(this);
		mTextView = (TextView) findViewById(R.id.mTextView);
		mTextView.setText("附近的办事机构");
		mItemRelativeLayout = (RelativeLayout) findViewById(R.id.mItemRelativeLayout);
		mItemRelativeLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Sends the current position as latitude/longitude and the item's coordinates as
				// elatitude/elongitude, plus its remark and address, to
				// WorkOrganizationInfoActivity.
				Log.i("mlog", "id:"+list.get(position).getId());
				Intent intent =new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("remark", list.get(position).getRemark());
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("elatitude", list.get(position).getLatiture());
				bundle.putDouble("elongitude", list.get(position).getLongiture());
				bundle.putString("address", list.get(position).getAddress());
				intent.putExtras(bundle);
				intent.setClass(NearbyActivity.this, WorkOrganizationInfoActivity.class);
				startActivity(intent);
			}
		});
		myBaseAdapter = new MyBaseAdapter(this,
				R.layout.work_organization_list_item, list,
				this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
	}

	private void LoadData() {
		// Only one load runs at a time. While thread is non-null, further refresh requests are
		// dropped. stopThread clears it when the page is delivered, and Search before it starts a
		// new load, whose number (loadIndex) makes the handler drop the replaced load's reply.
		if (this.thread == null) {
			final int load = ++loadIndex;
			this.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> listItemModels = null;
					try {
						// The page size 20 here must match the end-of-data check in the handler.
						listItemModels = BasicIndex.getWorkOrganizationByDistance(pageIndex, 20,longitude,latitude,OrderState);
					} catch (Exception e) {
					}
					// Sent even after an exception (no rows: null), so the refresh indicator and
					// loading screen are still dismissed. The main thread adds the rows.
					mHandler.obtainMessage(0, load, 0, listItemModels).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				this.thread.start();
			}
		}
	}

	private void stopThread() {
		if (this.thread != null) {
			this.thread = null;
		}
	}

	/**
	 * Clearing the thread reference lets LoadData start again after the pause. The running worker
	 * is not interrupted, and its reply is still accepted because loadIndex is unchanged.
	 */
	protected void onPause() {
		if (this.thread != null) {
			mHandler.removeCallbacks(thread);
		}
		stopThread();
		super.onPause();
	}

	public MyHandler mHandler = new MyHandler(this);

	/**
	 * Static, holding the activity only through a weak reference. It is created with the activity
	 * on the main thread, so handleMessage runs there.
	 */
	static class MyHandler extends Handler {
		WeakReference<NearbyActivity> mActivity;
		public MyHandler(NearbyActivity activity) {
			mActivity = new WeakReference<NearbyActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final NearbyActivity activity = mActivity.get();
			switch (msg.what) {
			case 0:
				// A stale reply returns here before stopThread and before the delayed
				// finishActivity, so the newer load keeps its thread marker and its own reply
				// closes the loading screen. Example: load 3, replaced by Search's load 4, arrives
				// with arg1 3 and is dropped.
				if (msg.arg1 != activity.loadIndex)
					return;
				activity.stopThread();
				ArrayList<ListItemModel> listItemModels = (ArrayList<ListItemModel>) msg.obj;
				if (listItemModels != null) {
					if (listItemModels.size() > 0) {
						for (int i = 0; i < listItemModels.size(); i++) {
							activity.list.add(listItemModels.get(i));  
						}
					}
					// Fewer than 20 rows means the last page was reached. For example, 7 rows
					// clear isRefreshFoot, and Search sets it back to true.
					if (listItemModels.size() < 20) {
						activity.pullToRefreshViewController.isRefreshFoot = false;
					}
					// pageIndex advances only after a page is delivered, so a failed page is
					// asked for again. Search resets it to 1.
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				if (activity.isFirstLoad) {
					activity.isFirstLoad = false;
				}
				break;
			}
			// Runs for every message that gets past the stale check, on success or failure,
			// closing the screen held under request code 0 one second later.
			activity.mHandler.postDelayed(new Runnable() {
				public void run() {
					activity.finishActivity(0);
				}
			}, 1000);
			super.handleMessage(msg);
		}
	}
	@Override
	public void ConvertView(int position, View convertView,final ListItemModel itemModel) {
		// Binds one row through the Vector wrapper: the title, the distance with the 以内 suffix,
		// and the address. Tapping the address opens MapNavigtionActivity from the current
		// position to this item's coordinates.
		Vector vector = new Vector(convertView);
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getTitle());
		TextView mDistanceTextView = vector.getDistanceTextView();
		mDistanceTextView.setText(itemModel.getDistance()+"以内");
		TextView mNavTextView = vector.getNavTextView();
		mNavTextView.setText(itemModel.getAddress());
		mNavTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				Bundle bundle = new Bundle();
				// latitude and longitude are read when the address is tapped, not when the row is
				// bound.
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("elatitude", itemModel.getLatiture());
				bundle.putDouble("elongitude", itemModel.getLongiture());
				bundle.putString("address", itemModel.getAddress());
				intent.putExtras(bundle);
				intent.setClass(NearbyActivity.this, MapNavigtionActivity.class);
				startActivity(intent);
			}
		});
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
	 * Restarts from page 1. The list is cleared and a running load replaced before LoadData so rows
	 * from the previous order do not mix with the new ones.
	 */
	private void Search() {
		// Hides the order panel, so it closes once a new order is chosen.
		if (mItemRelativeLayout.getVisibility() == View.VISIBLE) {
			mItemRelativeLayout.setVisibility(View.GONE);
		}
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		stopThread();
		// Re-enables footer loading that a short final page may have switched off.
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.mBackImageView:
				Intent intent = new Intent();
				intent.setClass(this, NearbyActivity.class);
				startActivity(intent);
				break;
			case R.id.mOrderImageView:  
				showItemLinearLayout();
				break;
			case R.id.mItemRelativeLayout:
				if (mItemRelativeLayout.getVisibility() == View.VISIBLE) {
					mItemRelativeLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.mOrderClickButtom:
				OrderState = 101;
				mOrder_01.setVisibility(View.INVISIBLE);
				mOrder_02.setVisibility(View.VISIBLE);
				Search();
				break;
			case R.id.mOrderTimeButton:
				OrderState = 100;
				mOrder_01.setVisibility(View.VISIBLE);
				mOrder_02.setVisibility(View.INVISIBLE);
				Search();
				break;
			default:
				break;
		}
	}
	/**
	 * Toggles the order panel between GONE and VISIBLE. A tap on the panel itself makes it
	 * INVISIBLE, so the next call here sees a state other than GONE and sets GONE. The panel then
	 * needs a second call before it shows.
	 */
	public void showItemLinearLayout()
	{
		if(mItemRelativeLayout.getVisibility() == View.GONE)
		{
			mItemRelativeLayout.setVisibility(View.VISIBLE);
		}else
		{
			mItemRelativeLayout.setVisibility(View.GONE);
		}
	}
}
