/*
 * Lists sign-up records for the ID passed in the launching intent, twenty rows per page, with
 * pull-down to reload and pull-up to fetch the next page. LoadData runs
 * BasicIndex.getTrainListByID on a worker thread. It posts the page, or null on failure, to
 * MyHandler together with a load number. The handler appends the rows, updates pageIndex and the
 * footer flag, and closes the loading screen. Search resets the page, the list and the footer
 * before it loads again, and ConvertView fills each row through the adapter's callback.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;
import com.quaranix.android.widget.PullToRefreshViewController.OnFooterRefreshListener;
import com.quaranix.android.widget.PullToRefreshViewController.OnHeaderRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 *  报名列表
 */
public class SignupListActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterRefreshListener, IConvertView,
		OnClickListener {
	public ListView listView;
	public MyBaseAdapter myBaseAdapter = null;
	public ImageView mBackImageView;
	public Context context;
	public Thread thread = null;
	public PullToRefreshViewController pullToRefreshViewController;
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public boolean isFirstLoad = true;
	public int pageIndex = 1;
	/**
	 * Grows by one with each load; a reply is used only while its number still matches, so a page
	 * from a load replaced by Search is dropped.
	 */
	private int loadIndex = 0;
	public int index = 0;
	public MyHandler mHandler = new MyHandler(this);

	// 内存泄露
	static class MyHandler extends Handler {
		WeakReference<SignupListActivity> mActivity;
		public MyHandler(SignupListActivity activity) {
			mActivity = new WeakReference<SignupListActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final SignupListActivity activity = mActivity.get();
			// Example: the first load is number 1; a header refresh starts load 2, and if reply 1
			// arrives afterwards, 1 != 2 and it is ignored.
			if (msg.arg1 != activity.loadIndex)
				return;
			activity.stopThread();
			List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
			if (_list != null) {
				if (_list.size() > 0) {
					for (int i = 0; i < _list.size(); i++) {
						activity.list.add(_list.get(i));
					}
				}
				// A page shorter than 20 rows is the last one, so footer refresh stays off until
				// Search turns it back on.
				if (_list.size() < 20) {
					activity.pullToRefreshViewController.isRefreshFoot = false;
				}
			} else {
				Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			activity.pullToRefreshViewController.onRefreshComplete();

			// With no rows at all, the loading screen closes at once and a dialog reports that
			// there are no records.
			if (activity.list.size() == 0) {
				activity.finishActivity(0);
				activity.ErrorMsg("暂无报名记录");
			} else {
				switch (msg.what) {
				case 0:
					activity.myBaseAdapter.notifyDataSetChanged();
					if (activity.isFirstLoad) {
						activity.isFirstLoad = false;
					}
					// A failed page is asked for again.
					if (_list != null)
						activity.pageIndex++;
					break;
				}
				// Otherwise the loading screen, request code 0, closes one second after the rows
				// appear.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup_list);
		pullToRefreshViewController = (PullToRefreshViewController) this
				.findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		init();
	}

	public String ID = "";

	private void init() {
		Intent intent = getIntent();
		ID = intent.getExtras().getString("ID");
		// 返回按钮
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		// ListView
		listView = (ListView) this.findViewById(R.id.lsitView);
		myBaseAdapter = new MyBaseAdapter(SignupListActivity.this,
				R.layout.signup_list_item, list, this);
		// 设置接口回调
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		LoadData();
	}

	/*
	 * 加载数据
	 */
	private void LoadData() {
		if (thread == null) {
			// Captured before the thread starts so the reply carries the number of the load that
			// produced it.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					List<ListItemModel> _list = null;
					try {
						// pageIndex is read when the thread runs; any exception leaves _list null,
						// which the handler treats as a failed load.
						_list = BasicIndex.getTrainListByID(ID, pageIndex, 20);
					} catch (Exception e) {
					}
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	/**
	 * Only drops the reference so LoadData may start again; a running thread still posts its
	 * reply, and loadIndex decides whether that reply is used.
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

	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {
		Vector vector = new Vector(convertView);

		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getTitle());

		TextView mRemark = vector.getRemarkTextView();
		// Each row shows its item's title, card number and creation time.
		mRemark.setText(itemModel.getCardNum());

		TextView mPublisherTime = vector.getPublisherTimeTextView();
		mPublisherTime.setText(itemModel.getCreatedt());
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		LoadData();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		Search();

	}

	/*
	 * 查询 重新绑定信息
	 */
	private void Search() {
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		// Page 1, an empty list and a restored footer flag together make the next reply replace
		// the old rows instead of extending them.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// Clearing the reference lets LoadData start a fresh load at once even while one is
		// running; the new load number makes the older reply stale.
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
		default:
			break;
		}
	}

	/*
	 * 提示
	 */
	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		// Shares request code 0 with the loading screen, so finishActivity(0) after 1000 ms closes
		// any activity this one started with that code.
		startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}

}
