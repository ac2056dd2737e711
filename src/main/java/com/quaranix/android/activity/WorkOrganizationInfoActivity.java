/*
 * Shows the phone and type entries for one organization. The "remark" extra from the launching
 * intent is passed to BasicIndex.getWorkInfo on a background thread. MyHandler appends the
 * returned rows on the main thread. Footer loading is off, so only a header refresh reloads the
 * list. Tapping a row opens WorkOrganizationInfoNameActivity. A row's inner layout opens
 * DialogActivity with that row's phone number, and the nav icon passes the incoming extras on to
 * MapNavigtionActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WorkOrganizationInfoActivity extends Activity implements
		OnClickListener,
		com.quaranix.android.widget.PullToRefreshViewController.OnHeaderRefreshListener,
		com.quaranix.android.widget.PullToRefreshViewController.OnFooterRefreshListener,
		IConvertView {

	public Context context;
	public MyBaseAdapter myBaseAdapter = null;
	public PullToRefreshViewController pullToRefreshViewController;
	/**
	 * Non-null while a fetch is pending. LoadData skips when it is set, and the handler and
	 * onPause clear it.
	 */
	public Thread thread = null;
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	public int pageIndex = 1;
	public int index = 0;

	public String id;
	public Bundle bundle;

	public ListView listView;
	public ImageView mBackImageView, mNavImageView;
	public MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the "remark" extra, and each header refresh reloads with this same value.
	 */
	public String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_organization_info);

		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		// Turned off before the listeners are set, and onFooterRefresh is empty, so pulling up
		// loads nothing.
		pullToRefreshViewController.isRefreshFoot = false;
		// //设置了Header和Footer的刷新监听，才能在滑动到顶部或者底部的时候进入刷新状态。
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);

		init();
	}

	private void init() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mNavImageView = (ImageView) findViewById(R.id.mNavImageView);
		mNavImageView.setOnClickListener(this);
		// Kept so the nav icon can forward these extras unchanged.
		bundle = this.getIntent().getExtras();
		result = bundle.getString("remark");
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", list.get(position).getId());
				// The row's type is sent under the key "name", which the next screen reads as its
				// name.
				bundle.putString("name", list.get(position).getType());
				Log.i("mlog", "id:" + list.get(position).getId());
				intent.putExtras(bundle);
				intent.setClass(WorkOrganizationInfoActivity.this,
						WorkOrganizationInfoNameActivity.class);
				startActivity(intent);
			}
		});
		myBaseAdapter = new MyBaseAdapter(this,
				R.layout.work_organization_info_item, list, this);// list传入此listview中
		myBaseAdapter.setIConvertView(this); // 此为接口传值
		listView.setAdapter(myBaseAdapter);
		// The first load starts only after the adapter is attached; the reply is handled later on
		// the main thread.
		LoadData(result);
	}

	/**
	 * The parameter shadows the field of the same name, so the worker uses the value passed in.
	 */
	private void LoadData(final String result) {
		if (thread == null) {
			// 将下面的代码，放在一个线程中执行
			thread = new Thread(new Runnable() {
				public void run() {
					List<ListItemModel> tempList = null;
					try {
						tempList = BasicIndex.getWorkInfo(result);
					} catch (Exception ex) {
						// The exception is logged and tempList stays null, which the handler
						// reports with a toast.
						Log.i("mlog", "异常：" + ex.getMessage());
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed load. Sent either way, so the pull-to-refresh state still ends.
					mHandler.obtainMessage(0, tempList).sendToTarget();
				}
			});
			if (!thread.isAlive()) { // 不能重复启动
				thread.start();
			}
		}
	}

	private void stopThread() {
		if (this.thread != null) {
			this.thread = null;
		}
	}

	@Override
	protected void onPause() {
		stopThread();
		super.onPause();
	}

	/**
	 * Holds the activity weakly so pending messages do not keep it alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<WorkOrganizationInfoActivity> mActivity;

		public MyHandler(WorkOrganizationInfoActivity activity) {
			mActivity = new WeakReference<WorkOrganizationInfoActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final WorkOrganizationInfoActivity activity = mActivity.get();
			final int msgFlag = msg.what;
			switch (msgFlag) {
			case 0:
				// Cleared only for what 0, so a header refresh can start another load.
				activity.stopThread();
				List<ListItemModel> tempList = (List<ListItemModel>) msg.obj;
				if (tempList != null) {
					if (tempList.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							activity.list.add(tempList.get(i));
						}
					}
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				activity.myBaseAdapter.notifyDataSetChanged();
				// Ends the header refresh animation whether the load worked or not.
				activity.pullToRefreshViewController.onRefreshComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mNavImageView:
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, MapNavigtionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills one row with phone and type, then wires the row's inner layout to the dial dialog.
	 */
	@Override
	public void ConvertView(int position, View convertView,
			final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView mPhoneTextView = vector.getPhoneTextView();
		mPhoneTextView.setText(itemModel.getPhone());
		TextView mTypeTextView = vector.getTypeTextView();
		mTypeTextView.setText(itemModel.getType());
		LinearLayout mLinearLayout = (LinearLayout) convertView
				.findViewById(R.id.mLinearLayout);
		// A row view without this layout gets no click handler for its phone number.
		if (mLinearLayout != null) {
			// A new listener is set on each bind and captures the item bound now, so a reused row
			// view opens the dialog with its current number.
			mLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phoneNum", itemModel.getPhone());
					intent.putExtras(bundle);
					intent.setClass(WorkOrganizationInfoActivity.this,
							DialogActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// pageIndex is not reset here because this request takes no page.
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		LoadData(result);
	}

}
