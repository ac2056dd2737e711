/*
 * Shows rows that BasicIndex.getOprorgByID returns for the id in the "_id" extra, sending along
 * the device's Baidu location, 20 rows per page under a pull-to-refresh view. onCreate opens
 * LoadingActivity with request code 0 and starts the location client. Each non-null location fix
 * stores the coordinates and calls LoadData, which fetches one page on a worker thread and posts
 * it, tagged with a load number, to mHandler. On the main thread the handler ignores stale
 * numbers, appends the rows, advances pageIndex, turns footer paging off after a short page and
 * closes the loading screen a second later. A header pull starts again at page 1, and a footer
 * pull asks for the next page.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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

public class WorkGuideTypeNavigationActivity extends Activity implements OnHeaderRefreshListener,
		OnFooterRefreshListener, IConvertView, OnClickListener{
	public MyBaseAdapter myBaseAdapter = null;
	public ListView listView;
	public Thread thread = null;
	public PullToRefreshViewController pullToRefreshViewController;
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	public int pageIndex = 1;
	private int loadIndex = 0;
	public int index = 0;
	public LinearLayout mLinearLayout;
	public LinearLayout mItemLinearLayout;
	public TextView mTitle;
	public TextView mTextView;
	public Button mWorkGuideType;
	public ArrayList<String> strlist = new ArrayList<String>();
	public String id;
	public LocationClient client = null;
	public ImageView mOrderImageView;//下拉三角
	
	/**
	 * Both stay 0 until the first fix arrives, so a navigation tap before then sends 0 as the
	 * start point.
	 */
	public double latitude=0;//纬度
	public double longitude=0;//经度
	   /**
	    * Fetching is driven by location fixes rather than by onCreate, so the list stays empty
	    * until the client reports a non-null location.
	    */
	   public class MyLocationListenner implements BDLocationListener {
			@Override
			//接收定位后的回调
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored, and the coordinates and list stay as they were.
				if (location != null){
					//纬度
					latitude=location.getLatitude();
					//经度
					longitude=location.getLongitude();
					// Every fix tries to load the page at pageIndex, but the call starts nothing
					// while a worker is still recorded in thread.
					LoadData();
				}
			}
			public void onReceivePoi(BDLocation poiLocation) {
			}
		}
	
	public MyLocationListenner myListener = new MyLocationListenner();

	public ImageView mBack;
	public ImageView mBackImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_guide_type_navigation);

		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		
		Intent intent = new Intent();
		intent.setClass(WorkGuideTypeNavigationActivity.this, LoadingActivity.class);
		// The handler's delayed finishActivity(0) closes this screen after it handles the reply of
		// the current load.
		this.startActivityForResult(intent, 0);
		
		// The client is stopped in onDestroy, so only fixes that arrive before then can trigger
		// loads.
		client = new LocationClient(this);
		client.registerLocationListener( myListener );
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		client.setLocOption(option);
		client.start();

		init();
	}

	private void init() {
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		// getExtras returns null when the intent has no extras, so the caller must supply "_id".
		// Every fetch reads id.
		Bundle bundle = this.getIntent().getExtras(); 
    	id = bundle.getString("_id");
    
		listView = (ListView)findViewById(R.id.lsitView);

		// The adapter is given the list field itself, so rows the handler appends appear after
		// notifyDataSetChanged.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.work_guide_type_nav_item,list,this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
	}

	private void LoadData() {

		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a pull-down, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<ListItemModel> _list = null;
					try 
					{
						// The worker reads pageIndex, longitude and latitude when it runs. Any
						// exception leaves _list null, which the handler treats as a failed page.
						_list = BasicIndex.getOprorgByID(id,pageIndex, 20,longitude,latitude);
					} 
					catch (Exception e) {
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the refresh indicator and loading screen
					// are still dismissed.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});

			// A thread that was just created is never alive, so this check always starts it.
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * Only forgets the worker and does not stop it. Its reply is later checked against loadIndex.
	 */
	private void stopThread() {
		if (thread != null)
			thread = null;
	}

	@Override
	protected void onPause() {
		// With thread cleared, the next LoadData starts a fresh fetch even if the old one is still
		// running.
		stopThread();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Stops location updates, so no later fix can call LoadData on a closed screen.
		client.stop();
		super.onDestroy();
	}
	@Override
	public void ConvertView(int position, View convertView,final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		
		TextView titleTextView = vector.getTitleTextView();
		TextView phoneTextView= vector.getPhoneTextView();
		titleTextView.setText(itemModel.getTitle());
		phoneTextView.setText(itemModel.getPhone());
		TextView navTextView=vector.getNavTextView();
		navTextView.setText(itemModel.getAddress());
		
		// Tapping the phone number opens DialogActivity with the number stored under "phoneNum".
		phoneTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("phoneNum", itemModel.getPhone());
				intent.putExtras(bundle);
				intent.setClass(WorkGuideTypeNavigationActivity.this, DialogActivity.class);
				startActivity(intent);
			}
		});
		
		// Tapping the address opens MapNavigtionActivity. The device coordinates at tap time are
		// the start ("latitude"/"longitude") and the row's coordinates are the end
		// ("elatitude"/"elongitude").
		navTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("elatitude", itemModel.getLatiture());
				bundle.putDouble("elongitude", itemModel.getLongiture());
				bundle.putString("address",itemModel.getAddress());
				intent.putExtras(bundle);
				intent.setClass(WorkGuideTypeNavigationActivity.this, MapNavigtionActivity.class);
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
		// The shown rows are cleared first, so the page-1 reply replaces them instead of being
		// added after the old ones.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// A load still running is replaced, and paging is on again for the new first page.
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}

	static class MyHandler extends Handler {
		WeakReference<WorkGuideTypeNavigationActivity> mActivity;

		MyHandler(WorkGuideTypeNavigationActivity activity) {
			mActivity = new WeakReference<WorkGuideTypeNavigationActivity>(
					activity);
		}

		/**
		 * Runs on the main thread, because the handler was built when the activity was created
		 * there.
		 */
		public void handleMessage(Message msg) {
			final WorkGuideTypeNavigationActivity theActivity = mActivity.get();
			// Example: a pull-down while load 3 is running starts load 4. Load 3's reply carries
			// arg1 = 3, which is not 4, so it returns here and the list, the refresh indicator and
			// the loading screen stay as they are.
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
	                // A page with fewer than 20 rows, for example 7, is taken as the last one.
	                // Footer paging stays off until a header refresh sets isRefreshFoot back to
	                // true.
	                if (_list.size() < 20) {
	                	theActivity.pullToRefreshViewController.isRefreshFoot = false;
					}
					// Advances only for a page that arrived, so the next footer pull asks for the
					// following page, and a failed page is asked for again.
					theActivity.pageIndex++;
				} else {
					Toast.makeText(theActivity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				theActivity.myBaseAdapter.notifyDataSetChanged();
				// Ends the pull animation whether or not the page arrived.
				theActivity.pullToRefreshViewController.onRefreshComplete();
				if (theActivity.isFirstLoad)
					theActivity.isFirstLoad = false;
				break;

			default:
				break;
			}
			
			// Closes the LoadingActivity started with request code 0, one second after a current
			// reply, on success or failure.
			theActivity.mHandler.postDelayed(new Runnable() {
				public void run() {
					theActivity.finishActivity(0);
				}
			}, 1000);
			
			super.handleMessage(msg);
		}
	}

	/**
	 * The weak reference lets the activity be collected while messages are waiting. The handler is
	 * created with the instance, so it exists before any worker posts to it.
	 */
	public MyHandler mHandler = new MyHandler(this);
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mBackImageView:
				this.finish();
			break;
		}
	}
	
}
