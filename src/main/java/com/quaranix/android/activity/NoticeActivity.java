/*
 * Lists notices page by page in a pull-to-refresh list, with a panel of categories that filter it.
 * Each load runs on a worker thread that fetches ten rows for pageIndex and WorkGuideID, plus the
 * categories until one load succeeds. The worker posts the result to the main-thread handler,
 * tagged with its load number. The handler drops superseded replies, appends rows, advances
 * pageIndex, builds the category rows once, and closes the loading screen that onCreate and Search
 * open. Tapping a row opens NoticeInfoActivity with the notice id.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener,
		PullToRefreshViewController.OnFooterRefreshListener, MyBaseAdapter.IConvertView, View.OnClickListener {
	public Context context;// 上下文
	public PullToRefreshViewController pullToRefreshViewController;// 下拉刷新控件
	public MyBaseAdapter myBaseAdapter = null;// 适配器
	public ListView listView;// ListView
	/**
	 * Non-null while a load is in flight, and LoadData starts nothing until stopThread clears it.
	 */
	public Thread thread = null; // 线程
	public List<ListItemModel> list = new ArrayList<ListItemModel>();// 集合
	/**
	 * Stays true until a load succeeds, and while it is true each load also fetches the
	 * categories.
	 */
	public boolean isFirstLoad = true;// 第一次加载
	public int pageIndex = 1;// 第几页
	/**
	 * Counts loads started; each reply carries its number in arg1, and the handler ignores any
	 * reply that is not the latest.
	 */
	private int loadIndex = 0;
	public ImageView mBackImageView;// 返回
	public ImageView mOrderImageView;// 筛选
	public RelativeLayout mItemRelativeLayout;
	public TextView mCloseRelativeLayout;// 关闭
	public LinearLayout mLinearLayout;
	/**
	 * Category entries as id/name maps; Init seeds a first entry with an empty id, and notifyData
	 * turns each entry into a row in the same order.
	 */
	public List<Map<String, String>> maplist = new ArrayList<Map<String, String>>();
	/**
	 * Index of the highlighted category row, -1 until notifyData runs.
	 */
	public int position = -1;
	public int previousPosition = -1;
	/**
	 * Category filter read by every page request; it starts empty and takes the id of the tapped
	 * category row.
	 */
	public String WorkGuideID = "";// 类别ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		context = this;
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		Intent intent = new Intent();
		intent.setClass(NoticeActivity.this, LoadingActivity.class);
		// The loading screen opens under request code 0, and the handler closes it with
		// finishActivity(0) once the first load replies.
		startActivityForResult(intent, 0);
		Init();
	}

	private void Init() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "");
		map.put("name", "所有类别");
		maplist.add(map);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
		mOrderImageView = (ImageView) findViewById(R.id.mOrderImageView);
		mOrderImageView.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mCloseRelativeLayout = (TextView) findViewById(R.id.mCloseRelativeLayout);
		mCloseRelativeLayout.setOnClickListener(this);
		mItemRelativeLayout = (RelativeLayout) findViewById(R.id.mItemRelativeLayout);
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("mlog", "position:" + position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", list.get(position).getId());
				intent.putExtras(bundle);
				intent.setClass(NoticeActivity.this, NoticeInfoActivity.class);
				startActivity(intent);
			}
		});
		// The adapter is given list; rows appended to list show after notifyDataSetChanged, and
		// ConvertView below fills each row.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.notice_item, list, this);// 获取适配器
		myBaseAdapter.setIConvertView(this);// 重写接口
		listView.setAdapter(myBaseAdapter);
		LoadData();
	}

	/**
	 * Called once, after the first successful load, to add one clickable row per category to
	 * mLinearLayout, with row 0 greyed. A tap whitens the child of mLinearLayout at the stored
	 * position, greys its own row, and records its index. It then searches with that row's id.
	 * Example: with 0 selected, tapping row 2 whitens child 0, greys row 2 and sets position to 2.
	 */
	public void notifyData() {
		for (int i = 0; i < maplist.size(); i++) {
			final int index = i;
			final View view = LayoutInflater.from(this).inflate(R.layout.list_view_item, null);
			final Map<String, String> map = maplist.get(i);
			final TextView textView = (TextView) view.findViewById(R.id.NameTextView);
			textView.setText(map.get("name"));
			if (i == 0) {
				textView.setBackgroundColor(Color.LTGRAY);
				position = i;
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousPosition = position;
					if (previousPosition != -1) {
						View view = mLinearLayout.getChildAt(previousPosition);
						if (view != null) {
							view.findViewById(R.id.NameTextView).setBackgroundColor(Color.WHITE);
						}
					}
					WorkGuideID = map.get("id");
					textView.setBackgroundColor(Color.LTGRAY);
					position = index;
					Search();
				}
			});
			mLinearLayout.addView(view);
		}
	}

	/**
	 * Starts a fresh query for the current WorkGuideID. It closes the filter panel, reopens the
	 * loading screen and empties the list before loading page 1.
	 */
	private void Search() {
		if (mItemRelativeLayout.getVisibility() == View.VISIBLE) {
			mItemRelativeLayout.setVisibility(View.GONE);
		}
		Intent intent = new Intent();
		intent.setClass(NoticeActivity.this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// A load still running is replaced: its reply is dropped and the new query's load starts.
		stopThread();
		LoadData();
	}

	private void LoadData() {
		// A non-null thread means a pull-up load is running, so pull-ups that arrive meanwhile
		// are ignored. stopThread only drops the reference; a running thread still finishes and
		// posts its message, which the handler drops once loadIndex has moved on.
		if (thread == null) {
			// Taken on the main thread before the worker starts, so the number matches loadIndex
			// until a newer load begins.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list = null;
					try {
						// pageIndex and WorkGuideID are read when the worker runs, not when it is
						// created.
						_list = BasicIndex.getNoticeList(pageIndex, 10, WorkGuideID);
						if (isFirstLoad) {
							List<ListItemModel> listModel = BasicIndex.GetBusinessType();
							for (ListItemModel item : listModel) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", item.getId());
								map.put("name", item.getTitle());
								maplist.add(map);
							}
						}
					} catch (Exception e) {
						// A failure in either fetch, including the category fetch, discards the
						// page as well.
						_list = null;
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed page or category fetch. Sent either way, so the loading screen closes.
					handler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: loads 3 and 4 overlap, and the reply tagged 3 arrives when loadIndex is 4.
			// It is dropped without touching the list or the loading screen.
			if (msg.arg1 != loadIndex)
				return;
			stopThread();
			switch (msg.what) {
			case 0:// 加载内容
				stopThread();
				ArrayList<ListItemModel> _list = (ArrayList<ListItemModel>) msg.obj;
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							list.add(_list.get(i));
						}
					}
					// A page shorter than 10 keeps the footer on: isRefreshFoot is set, so a
					// pull up still asks for the next page, as after a short filtered page.
					if (_list.size() < 10) {
						pullToRefreshViewController.isRefreshFoot = true;
					}
					// pageIndex is the next page to fetch. A refresh resets it to 1, the load
					// fetches page 1, and 2 is left for the footer. A failed page is asked again.
					pageIndex++;
				} else {
					Toast.makeText(NoticeActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				myBaseAdapter.notifyDataSetChanged();
				pullToRefreshViewController.onRefreshComplete();
				// A failed load leaves the first-load flag set, so the next load fetches the
				// categories again.
				if (_list != null && isFirstLoad) {
					isFirstLoad = false;
					notifyData();
				}
				break;
			default:
				break;
			}
			// A non-empty Basic.errorMsg closes the loading screen at once and shows the message
			// in a timed dialog, then is cleared so it shows only once. Otherwise the loading
			// screen closes after one second.
			if (!Basic.errorMsg.equals("")) {
				finishActivity(0);
				ErrorMsg(Basic.errorMsg);
				Basic.errorMsg = "";
			} else {
				handler.postDelayed(new Runnable() {
					public void run() {
						finishActivity(0);
					}
				}, 1 * 1000);
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 弹出框
	 * @param msg要显示的提示语
	 */
	public void ErrorMsg(String msg) {
		// The dialog shares request code 0 with the loading screen, so finishActivity(0) a second
		// later closes whichever of them is still open.
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(NoticeActivity.this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				finishActivity(0);
			}
		}, 1 * 1000);
	}
	
	/*
	 * 停止线程
	 */
	private void stopThread() {
		// loadIndex is left unchanged, so the dropped thread's reply is still applied unless a
		// newer load has started.
		if (thread != null) {
			thread = null;
		}
	}

	@Override
	protected void onPause() {
		// After a pause, a footer pull can start a second load while the first still runs; the
		// newer load wins through loadIndex.
		stopThread();
		super.onPause();
	}

	@Override
	public void ConvertView(int position, View convertView, ListItemModel model) {
		// Vector wraps the row view and hands out its text views, which are filled with id, title,
		// description and the publish time after a label.
		Vector v = new Vector(convertView);
		TextView idTextView = v.getIdTextView();
		TextView titleTextView = v.getTitleTextView();
		TextView remarkTextView = v.getRemarkTextView();
		idTextView.setText(model.getId());
		titleTextView.setText(model.getTitle());
		remarkTextView.setText(model.getNoticedesp());
		TextView mPublisherTimeTextView = v.getPublisherTimeTextView();
		mPublisherTimeTextView.setText("发布时间："+model.getPublishertime());
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// The same reset as Search, but it neither shows the loading screen nor closes the filter
		// panel.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		stopThread();
		LoadData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mOrderImageView:
			Log.i("mlog", "mOrderImageView");
			// Shows the category panel; tapping a category or the close view hides it again.
			mItemRelativeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mCloseRelativeLayout:
			mItemRelativeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
