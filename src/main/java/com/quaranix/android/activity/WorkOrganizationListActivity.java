/*
 * Shows a paged list of an organization's outlets for the "id" extra, sorted by OrderState and
 * located from Baidu location fixes. onCreate opens a loading screen and starts location; each fix
 * calls LoadData, which runs one background fetch of page pageIndex (20 rows) and posts the rows
 * to MyHandler tagged with a load number. The handler appends them to list, advances the page,
 * turns footer paging off on a short page and closes the loading screen. Pull-down and the two
 * sort buttons go through Search, which clears list and restarts from page 1. Tapping a row opens
 * its info screen; tapping its address opens navigation.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WorkOrganizationListActivity extends Activity implements
		PullToRefreshViewController.OnHeaderRefreshListener,
		PullToRefreshViewController.OnFooterRefreshListener, MyBaseAdapter.IConvertView,
		View.OnClickListener {

	public PullToRefreshViewController pullToRefreshViewController;
	public MyBaseAdapter myBaseAdapter = null;
	public Thread thread = null;
	/**
	 * Backs the adapter; rows are added only in MyHandler and removed only by Search.
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public ListView listView;
	public boolean isFirstLoad = true;// 是否首次加载
	/**
	 * 1-based page the next fetch asks for; the worker thread reads it when it runs.
	 */
	public int pageIndex = 1;
	public int index = 0;
	/**
	 * Counts started loads; each reply carries the count it was started with.
	 */
	private int loadIndex = 0;
	public String id;
	public Context context;
	public ImageView mBackImageView;
	/**
	 * Sort code sent with the fetch: 100 for the time button and the default, 101 for the other
	 * sort button.
	 */
	public int OrderState = 100;
	//机构信息
	public TextView mTextView;
	//筛选
	public ImageView mOrderImageView;
	public RelativeLayout mItemRelativeLayout;
	public ImageView mOrder_01, mOrder_02;
	public Button mOrderTimeButton, mOrderClickButtom;
	//百度地图
	public LocationClient client;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Both stay 0 until the first fix arrives, in bd09ll coordinates.
	 */
	public double latitude, longitude;
	//加载
	public MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Holds the screen only weakly, so queued messages do not keep a closed screen alive.
	 */
	static class MyHandler extends Handler {
		
		WeakReference<WorkOrganizationListActivity> mActivity;

        public MyHandler(WorkOrganizationListActivity activity) {
            mActivity = new WeakReference<WorkOrganizationListActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	final WorkOrganizationListActivity activity = mActivity.get();
        	switch (msg.what) {
			case 0:
				// Example: load 3 is running, then a sort starts load 4; the reply tagged 3
				// returns here and leaves list untouched.
				if (msg.arg1 != activity.loadIndex)
					return;
				// Clears thread so the next LoadData may start a new fetch.
				activity.stopThread();
				List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							activity.list.add(_list.get(i));
						}
					}
					// A page under 20 rows is taken as the last, e.g. 7 rows turns footer paging
					// off until Search turns it on again.
					if (_list.size() < 20) {
						activity.pullToRefreshViewController.isRefreshFoot = false;
					}
					// The next footer refresh requests the following page; a failed page is asked
					// for again. Search() resets this to 1.
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				if (activity.isFirstLoad)
					activity.isFirstLoad = false;
				break;
			default:
				break;
			}
        	// Closes the loading screen, started with request code 0, one second after an accepted
        	// reply.
        	activity.mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					activity.finishActivity(0);
					
				}
			}, 1000);
        	super.handleMessage(msg);
        }
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_organization_list);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		// Request code 0 is what the handler's finishActivity(0) uses to close this screen.
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		WorkOrganizationListActivity.this.startActivityForResult(intent, 0);
		// Runs before location starts, because a fix leads to a reply that uses myBaseAdapter and
		// pullToRefreshViewController.
		init();
		client = new LocationClient(this);
		client.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		// No fetch starts here; the first page is asked for when the first location fix arrives.
		client.start();

	}

	private void init() {
		mOrder_01 = (ImageView) findViewById(R.id.mOrder_01);
		mOrder_02 = (ImageView) findViewById(R.id.mOrder_02);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mOrderImageView = (ImageView) findViewById(R.id.mOrderImageView);
		mOrderImageView.setOnClickListener(this);
		mOrderClickButtom =  (Button) findViewById(R.id.mOrderClickButtom);
		mOrderClickButtom.setOnClickListener(this);
		mOrderTimeButton = (Button) findViewById(R.id.mOrderTimeButton);
		mOrderTimeButton.setOnClickListener(this);
		// The screen needs "id" and "title" extras; "id" selects the organization for every fetch.
		Bundle bundle=this.getIntent().getExtras();
		id = bundle.getString("id");
		mTextView = (TextView) findViewById(R.id.mTextView);
		mTextView.setText(bundle.getString("title") + "机构网点");
		mItemRelativeLayout = (RelativeLayout) findViewById(R.id.mItemRelativeLayout);
		mItemRelativeLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lsitView);
		// Passes the user's position and the tapped outlet's position and address to the info
		// screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("mlog", "id:" + list.get(position).getId());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("remark", list.get(position).getRemark());
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("elatitude", list.get(position).getLatiture());
				bundle.putDouble("elongitude", list.get(position).getLongiture());
				bundle.putString("address", list.get(position).getAddress());
				intent.putExtras(bundle);
				intent.setClass(WorkOrganizationListActivity.this,
						WorkOrganizationInfoActivity.class);
				WorkOrganizationListActivity.this.startActivity(intent);
			}
		});
		// The adapter calls ConvertView for each row it draws from list.
		myBaseAdapter = new MyBaseAdapter(this,
				R.layout.work_organization_list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);

	}

	private void LoadData() {
		// Only one fetch runs at a time: while thread is set, footer pulls and later fixes do
		// nothing.
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a search, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					List<ListItemModel> _list = null;
					try {
						// Any exception leaves _list null, which the handler reports as a failed
						// load.
						_list=BasicIndex.getWorkOrganizationList(id,pageIndex, 20,longitude,latitude,OrderState);
					} catch (Exception e) {
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the refresh indicator and loading screen
					// still close.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * Only drops the reference; a running thread keeps going and still posts message 0, which the
	 * handler drops once a later load has started. Clearing it lets the next LoadData() start a new
	 * thread.
	 */
	private void stopThread() {
		if (thread != null)
			thread = null;
	}

	@Override
	protected void onPause() {
		// Dropping the thread here lets the next LoadData start a fresh fetch.
		stopThread();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location client ends with the screen: GPS stops and the listener lets the screen go.
		client.unRegisterLocationListener(myListener);
		client.stop();
		super.onDestroy();
	}

	@Override
	public void ConvertView(int position, View convertView,
			final ListItemModel itemModel) {
		// The row's text views are looked up through Vector on the recycled row view.
		Vector vector = new Vector(convertView);
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getTitle());
		TextView mDistanceTextView = vector.getDistanceTextView();
		mDistanceTextView.setText(itemModel.getDistance() + "以内");
		TextView mNavTextView = vector.getNavTextView();
		mNavTextView.setText(itemModel.getAddress());
		// Opens navigation from the user's last fix to this outlet.
		mNavTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("elatitude", itemModel.getLatiture());
				bundle.putDouble("elongitude", itemModel.getLongiture());
				bundle.putString("address", itemModel.getAddress());
				intent.putExtras(bundle);
				intent.setClass(WorkOrganizationListActivity.this,
						MapNavigtionActivity.class);
				WorkOrganizationListActivity.this.startActivity(intent);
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
	 * Starts over from page 1 with an empty list, so a sort change or pull-down replaces the
	 * results instead of appending. A load still running is replaced, and paging is on again.
	 */
	private void Search() {
		// Hides the sort panel before reloading.
		if (mItemRelativeLayout.getVisibility() == View.VISIBLE) {
			mItemRelativeLayout.setVisibility(View.GONE);
		}
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		WorkOrganizationListActivity.this.startActivityForResult(intent, 0);
		pageIndex=1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// Must come before LoadData, which does nothing while the old fetch is still referenced.
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			break;
		case R.id.mOrderImageView:
			showItemLinearLayout();
			break;
		case R.id.mItemRelativeLayout:
			if (mItemRelativeLayout.getVisibility() == View.VISIBLE) {
				mItemRelativeLayout.setVisibility(View.INVISIBLE);
			}
			break;
		// Each sort button sets the code and shows its own indicator, then reloads from page 1.
		case R.id.mOrderClickButtom:
			OrderState=101;
			mOrder_01.setVisibility(View.INVISIBLE);
			mOrder_02.setVisibility(View.VISIBLE);
			Search();
			break;
		case R.id.mOrderTimeButton:
			OrderState=100;
			mOrder_01.setVisibility(View.VISIBLE);
			mOrder_02.setVisibility(View.INVISIBLE);
			Search();
			break;

		default:
			break;
		}

	}

	/**
	 * Toggles the sort panel between VISIBLE and GONE.
	 */
	public void showItemLinearLayout() {
		if (mItemRelativeLayout.getVisibility() == View.GONE) {
			mItemRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			mItemRelativeLayout.setVisibility(View.GONE);
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the position; if no fetch is running it loads pageIndex, which
			// after the first reply is the next page.
			if (location != null) {
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				LoadData();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
