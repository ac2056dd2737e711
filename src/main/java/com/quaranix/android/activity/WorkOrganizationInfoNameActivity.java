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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows pages of 20 items for the "id" and "name" extras. A LoadingActivity is shown during every
 * load.
 */
public class WorkOrganizationInfoNameActivity extends Activity implements
		OnClickListener,
		com.quaranix.android.widget.PullToRefreshViewController.OnHeaderRefreshListener,
		com.quaranix.android.widget.PullToRefreshViewController.OnFooterRefreshListener,
		IConvertView {

	public Context context;
	public MyBaseAdapter myBaseAdapter = null;
	public PullToRefreshViewController pullToRefreshViewController;
	public Thread thread = null;
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	public int pageIndex = 1;
	public int index = 0;
	private int loadIndex = 0;

	public String id;
	public Bundle bundle;

	public ListView listView;
	public ImageView mBackImageView;
	public MyHandler mHandler = new MyHandler(this);
	public String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_organization_info_name);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		init();
	}

	private void init() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		bundle = this.getIntent().getExtras();
		// The "id" and "name" extras are required. Both are sent with every page request.
		id = bundle.getString("id");
		name = bundle.getString("name");
		listView = (ListView) findViewById(R.id.lsitView);
		myBaseAdapter = new MyBaseAdapter(this,
				R.layout.work_organization_info_name_item, list, this);// list传入此listview中
		myBaseAdapter.setIConvertView(this); // 此为接口传值
		listView.setAdapter(myBaseAdapter);
		LoadData();
	}

	private void LoadData() {
		Intent intent = new Intent();
		intent.setClass(WorkOrganizationInfoNameActivity.this,
				LoadingActivity.class);
		// This opens on every call, including when a load is already pending and no new thread
		// starts.
		startActivityForResult(intent, 0);
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a header refresh, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			// 将下面的代码，放在一个线程中执行
			thread = new Thread(new Runnable() {
				public void run() {
					List<ListItemModel> tempList = null;
					try {
						// pageIndex is read on the worker thread. It starts at 1 and is increased
						// only when the handler runs, so the pages go 1, 2, 3 and so on.
						tempList = BasicIndex.getBusinessWork(id, name,
								pageIndex, 20);
					} catch (Exception ex) {
						Log.i("mlog", "异常：" + ex.getMessage());
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch.
					mHandler.obtainMessage(0, load, 0, tempList).sendToTarget();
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

	static class MyHandler extends Handler {
		WeakReference<WorkOrganizationInfoNameActivity> mActivity;

		public MyHandler(WorkOrganizationInfoNameActivity activity) {
			mActivity = new WeakReference<WorkOrganizationInfoNameActivity>(
					activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final WorkOrganizationInfoNameActivity activity = mActivity.get();
			if (msg.arg1 != activity.loadIndex)
				return;
			// Closes whatever activity is under request code 0, which is the loading screen opened
			// in LoadData.
			activity.finishActivity(0);
			// Basic.errorMsg is a shared static. It is cleared after it is shown, so the same
			// error is not shown twice.
			if (!Basic.errorMsg.equals("")) {
				activity.ErrorMsg(Basic.errorMsg);
				Basic.errorMsg = "";
			}
			final int msgFlag = msg.what;
			switch (msgFlag) {
			case 0:
				activity.stopThread();
				List<ListItemModel> tempList = (List<ListItemModel>) msg.obj;
				if (tempList != null) {
					if (tempList.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							activity.list.add(tempList.get(i));
						}
					}
					// A page of fewer than 20 items turns off footer loading. A header refresh
					// turns it back on.
					if (tempList.size() < 20)
						activity.pullToRefreshViewController.isRefreshFoot = false;
					// The page number goes up even when the page came back empty, but not when the
					// request failed, so a failed page is asked for again.
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Opens MyDialogActivity under request code 0 and closes it after 1000 ms. It shares that code
	 * with the loading screen.
	 */
	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(WorkOrganizationInfoNameActivity.this,
				MyDialogActivity.class);
		startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void ConvertView(int position, View convertView,
			final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView mTitleTextView = vector.getTitleTextView();
		mTitleTextView.setText(itemModel.getTitle());
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// Starts again from page 1 with an empty list, so the reloaded rows replace the old ones.
		// A load still running is replaced, and paging is on again.
		this.pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}

}
