/*
 * Shows a list of work organizations fetched for the device's position. onCreate opens a loading
 * screen with request code 0 and starts a location client. Each location fix stores latitude and
 * longitude and calls LoadData, which starts one background fetch unless a thread is already
 * pending. The worker hands its rows to MyHandler on the main thread. MyHandler clears the pending
 * thread, appends the rows to list, ends the pull-to-refresh state and closes the loading screen a
 * second later. Tapping a row opens WorkOrganizationListActivity with that row's id and title.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.baidu.location.LocationClientOption.LocationMode;
import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WorkOrganizationActivity extends Activity
		implements
		com.quaranix.android.widget.PullToRefreshViewController.OnHeaderRefreshListener,
		com.quaranix.android.widget.PullToRefreshViewController.OnFooterRefreshListener,
		IConvertView, OnClickListener {

	public ImageView mBackImageView;
	public ListView listView;
	public MyBaseAdapter myBaseAdapter = null;
	public PullToRefreshViewController pullToRefreshViewController;
	public LinearLayout mLinearLayout;
	public TextView mTextView, mTitle;
	public LinearLayout mItemLinearLayout;
	public ImageView mBack, mOrderImageView;
	public Button mWorkGuideType;

	/**
	 * Non-null while a fetch is pending, and LoadData starts a new fetch only when this is null.
	 * The handler and onPause set it back to null.
	 */
	public Thread thread = null;
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	/**
	 * Goes up after each successful reply and is reset to 1 by a header refresh. It is not sent
	 * with the request in this class.
	 */
	public int pageIndex = 1;
	public int index = 0;
	public LocationClient client; // 定义定位服务
	/**
	 * Written by the listener on each fix and read by the worker when it builds the request. Both
	 * are 0.0 until the first fix arrives.
	 */
	public double latitude, longitude;// 经纬度
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Created with the activity on the main thread, so its messages run there and may touch views
	 * and list.
	 */
	public MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_organization);

		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		// //设置了Header和Footer的刷新监听，才能在滑动到顶部或者底部的时候进入刷新状态。
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);

		// The request code 0 is what MyHandler later passes to finishActivity to close this
		// screen.
		Intent intent = new Intent();
		intent.setClass(WorkOrganizationActivity.this, LoadingActivity.class);
		startActivityForResult(intent, 0);

		// 百度定位
		client = new LocationClient(this); // 初始化
		client.registerLocationListener(myListener); // 注册定位事件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		client.setLocOption(option);
		// No list load is started here or in init; the first fetch waits for the first location
		// fix.
		client.start();

		init();
	}

	private void init() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list is the adapter's backing list, so the clicked position is also the index of
				// that row in list.
				ListItemModel itemModel = list.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("id", itemModel.getId());
				bundle.putString("title", itemModel.getTitle());

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(WorkOrganizationActivity.this,
						WorkOrganizationListActivity.class);
				startActivity(intent);
			}
		});
		// The adapter reads this same list object, so rows appear by adding to list and then
		// calling notifyDataSetChanged.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.work_guide_type_item,
				list, this);// list传入此listview中
		myBaseAdapter.setIConvertView(this); // 此为接口传值
		listView.setAdapter(myBaseAdapter);
	}

	// 在百度地图上定位
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and no load starts.
			if (location == null)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Further fixes that arrive while a fetch is pending do nothing, because of the null
			// check in LoadData.
			LoadData();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	private void LoadData() {
		if (thread == null) {
			// 将下面的代码，放在一个线程中执行
			thread = new Thread(new Runnable() {
				public void run() {
					List<ListItemModel> tempList = null;
					try {
						// Longitude is passed first and latitude second.
						tempList = BasicIndex.getWorkOrganization(longitude,
								latitude);
					} catch (Exception ex) {
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the refresh state and the loading screen
					// always end.
					mHandler.obtainMessage(0, tempList).sendToTarget();
				}
			});
			if (!thread.isAlive()) { // 不能重复启动
				thread.start();
			}
		}
	}

	/**
	 * Only the reference is dropped; a worker that is still running keeps going and still posts
	 * its reply.
	 */
	private void stopThread() {
		if (this.thread != null) {
			this.thread = null;
		}
	}

	@Override
	protected void onPause() {
		// Clearing the reference here lets the next fix or refresh start a fresh fetch.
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

	/**
	 * The weak reference keeps queued messages from holding the activity in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<WorkOrganizationActivity> mActivity;

		MyHandler(WorkOrganizationActivity activity) {
			mActivity = new WeakReference<WorkOrganizationActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final WorkOrganizationActivity activity = mActivity.get();
			// Cleared before anything else, so a later refresh or fix can start a new fetch.
			activity.stopThread();
			final int msgFlag = msg.what;
			switch (msgFlag) {
			case 0:
				List<ListItemModel> tempList = (List<ListItemModel>) msg.obj;
				if (tempList != null) {
					if (tempList.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							activity.list.add(tempList.get(i));
						}
					}
					// The request has no paging: one load brings every town, so footer loading
					// goes off and a pull-up cannot fetch the same rows again.
					activity.pullToRefreshViewController.isRefreshFoot = false;
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				// This is set after the first reply; nothing else in this class reads it.
				if (activity.isFirstLoad) {
					activity.isFirstLoad = false;
				}
				break;
			default:
				break;
			}

			// 延时1秒之后执行run方法，关闭LoadingActivity
			activity.mHandler.postDelayed(new Runnable() {
				public void run() {
					activity.finishActivity(0);
				}
			}, 1000);

			super.handleMessage(msg);
		}
	}

	/**
	 * Fills one row: the title goes into the title view, and the row's image is hidden.
	 */
	@Override
	public void ConvertView(final int position, View convertView,
			final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView mTitleTextView = vector.getTitleTextView();
		mTitleTextView.setText(itemModel.getTitle());
		ImageView mImageView = vector.getImageView();
		mImageView.setVisibility(View.GONE);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		// Runs the same location-based request again, with the coordinates from the last fix.
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// The list is cleared and the adapter told at once, so the old rows disappear before the
		// reload. isRefreshFoot is not turned back on here.
		this.pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		LoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			WorkOrganizationActivity.this.finish();
			break;
		}

	}

}
