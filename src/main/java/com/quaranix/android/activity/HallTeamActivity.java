package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import com.quaranix.android.widget.PullToRefreshViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged list loaded 20 rows at a time; pull-down reloads from the first page, pull-up appends the
 * next.
 */
public class HallTeamActivity extends Activity implements MyBaseAdapter.IConvertView,
		PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener,
		View.OnClickListener {

	private MyHandler mHandler = new MyHandler(this);

	private PullToRefreshViewController pullToRefreshViewController;

	private MyBaseAdapter myBaseAdapter = null;

	private ListView listView;

	private Thread thread = null;

	List<ListItemModel> list = new ArrayList<ListItemModel>();
	private boolean isFirstLoad = true;
	private int pageIndex = 1;
	private int loadIndex = 0;

	ImageView mBackImageView;
	
	
	TextView mTextView;

	private Context context;
	
	private int index = 0;
	
	String id;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hall_team);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		
		context = this;
		
		Intent intent = new Intent();
		intent.setClass(HallTeamActivity.this, LoadingActivity.class);
		// Request code 0 is closed by the handler one second after the first page arrives.
		startActivityForResult(intent, 0);
		
		init();
	}

	private void init() {
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		mTextView = (TextView)findViewById(R.id.mTextView);
		// Title is the current date in yyyy-MM-dd form followed by a fixed label.
		mTextView.setText(AndroidUtility.GetSystemTime("yyyy-MM-dd")+"窗口查询");
		
		listView = (ListView) findViewById(R.id.lsitView);
		myBaseAdapter = new MyBaseAdapter(this, R.layout.hall_team_item, list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		
		
		LoadData();
	}
	
	

	private void LoadData() {
		// Only one load at a time; a pull-up while a page is loading starts nothing.
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a search, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					List<ListItemModel> _list = null;
					try {
						// Pages are 1-based, 20 rows each; pageIndex starts at 1.
						_list = BasicIndex.getHallTeam(pageIndex, 20);
					} catch (Exception e) {
					}

					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the loading screen closes and the refresh
					// indicator resets.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}
	
	protected void onPause() {
		stopThread();
		super.onPause();
	}
	

	/**
	 * Static, holding the activity only weakly, so a pending message does not keep a finished
	 * activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<HallTeamActivity> mActivity;

		MyHandler(HallTeamActivity activity) {
			mActivity = new WeakReference<HallTeamActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final HallTeamActivity activity = mActivity.get();

			switch (msg.what) {
			case 0:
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

					// A short page means there is nothing more to load
					if (_list.size() < 20)
						activity.pullToRefreshViewController.isRefreshFoot = false;
					// Advances only for a page that arrived: after the first load it is 2, so
					// the next pull-up asks for page 2, and a failed page is asked for again.
					activity.pageIndex = activity.pageIndex + 1;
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
			// Close the loading screen after a second
			activity.mHandler.postDelayed(new Runnable() {
				public void run() {
					activity.finishActivity(0);
				}
			}, 1000);

			super.handleMessage(msg);
		}
	}

	@Override
	public void ConvertView(int position, View convertView,
			ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		
		TextView title = vector.getTitleTextView();
		title.setText(itemModel.getTitle());
		
		TextView mTotalOkTextView = vector.getTotalOkTextView();
		mTotalOkTextView.setText(itemModel.getTotalok());
		
		TextView mTotalWaitTextView = vector.getTotalWaitTextView();
		mTotalWaitTextView.setText(itemModel.getTotalwait());
		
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
	 * Resets to page 1 and empties the list before reloading, showing the loading screen again
	 * under request code 0.
	 */
	private void Search() {
		Intent intent = new Intent();
		intent.setClass(HallTeamActivity.this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// A load still running is replaced, and paging is on again for the new first page.
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		}
	}
}
