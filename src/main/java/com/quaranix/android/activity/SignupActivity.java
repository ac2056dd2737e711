/*
 * Lists sign-up entries in pages of 20 with pull-to-refresh, and has a category panel that filters
 * the list. LoadData fetches one page (plus the categories on the first successful load) on a
 * background thread and posts it to MyHandler. The handler uses a loadIndex token to drop stale
 * replies, appends the rows, moves paging forward, and closes the LoadingActivity overlay. Picking
 * a category, or pulling the header, goes through Search, which resets paging and starts a fresh
 * load. LoadingActivity and MyDialogActivity are both opened under request code 0, and
 * finishActivity(0) closes them.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignupActivity extends Activity implements
		PullToRefreshViewController.OnHeaderRefreshListener,
		PullToRefreshViewController.OnFooterRefreshListener,
		MyBaseAdapter.IConvertView, View.OnClickListener {
	public Context context;
	public ListView listView;
	public MyBaseAdapter myBaseAdapter = null;
	public Thread thread = null;
	/**
	 * Backing rows for myBaseAdapter; only the main thread changes them, in MyHandler and Search.
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Stays true until a load succeeds, so the category fetch and the building of the category
	 * rows happen only once.
	 */
	public boolean isFirstLoad = true;
	public int pageIndex = 1;
	/**
	 * Raised by every LoadData; a reply whose arg1 no longer matches belongs to a replaced load
	 * and is ignored.
	 */
	private int loadIndex = 0;
	public int index = 0;
	public MyHandler mHandler = new MyHandler(this);
	/**
	 * Category entries, each with "id" and "name". The first one, added in init, has an empty id
	 * and stands for all categories.
	 */
	public List<Map<String, String>> maplist = new ArrayList<Map<String, String>>();
	public LinearLayout mLinearLayout;
	public RelativeLayout mItemRelativeLayout;
	public ImageView mOrderImageView;
	public ImageView mBackImageView;
	public TextView mCloseRelativeLayout;
	/**
	 * Index of the highlighted category row in mLinearLayout; -1 means none.
	 */
	public int position = -1;
	public int previousPosition = -1;
	/**
	 * Category id sent with each page request; empty while the first entry is selected.
	 */
	public String WorkGuideID = "";

	public PullToRefreshViewController pullToRefreshViewController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup);

		pullToRefreshViewController = (PullToRefreshViewController) this
				.findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);

		context = this;

		Intent intent = new Intent();
		intent.setClass(SignupActivity.this, LoadingActivity.class);
		// Opens the loading overlay under request code 0; MyHandler closes it once the first reply
		// arrives.
		startActivityForResult(intent, 0);

		init();
	}

	private void init() {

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

		listView = (ListView) this.findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position from the click indexes list directly, because the adapter is built on
				// that same list.
				bundle.putString("id", list.get(position).getId());
				bundle.putString("title", list.get(position).getTitle());
				intent.putExtras(bundle);
				intent.setClass(SignupActivity.this, SignupInfoActivity.class);
				startActivity(intent);

			}
		});
		myBaseAdapter = new MyBaseAdapter(this, R.layout.signup_item, list,
				this);
		myBaseAdapter.setIConvertView(this);

		listView.setAdapter(myBaseAdapter);

		LoadData();
	}

	/**
	 * Adds one clickable row to mLinearLayout for each maplist entry and highlights the first one.
	 * The un-highlighting relies on a row's child index in mLinearLayout matching its maplist
	 * index.
	 */
	public void notifyData() {
		for (int i = 0; i < maplist.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.list_view_item, null);
			final Map<String, String> map = maplist.get(i);
			final int index = i;
			final TextView textView = (TextView) view.findViewById(R.id.NameTextView);
			textView.setText(map.get("name"));
			if (i == 0) {
				textView.setBackgroundColor(Color.LTGRAY);
				position = i;
			}

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 取消上一个选中项的高亮
					previousPosition = position;
					if (previousPosition != -1) {
						View v1 = mLinearLayout.getChildAt(previousPosition);
						if (v1 != null) {
							View mTextView1 = v1
									.findViewById(R.id.NameTextView);
							mTextView1.setBackgroundColor(Color.WHITE);
						}
					}

					// The category chosen here is what Search passes on to every page request.
					WorkGuideID = map.get("id");
					textView.setBackgroundColor(Color.LTGRAY);
					position = index;

					Search();
				}
			});

			mLinearLayout.addView(view);
		}
	}

	private void LoadData() {
		// Only one pull-up load runs at a time. The guard is cleared by stopThread when MyHandler
		// handles the reply; a search replaces a running load, whose reply is then dropped.
		if (thread == null) {
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {

					ArrayList<ListItemModel> _list = null;
					try {
						_list = BasicIndex.getTrainList(pageIndex, 20,
								WorkGuideID);

						// The categories are appended to maplist here, but notifyData only turns
						// them into rows after the reply is handled.
						if (isFirstLoad) {
							List<ListItemModel> trainTypes = BasicIndex.GetTrainType();
							for (ListItemModel item : trainTypes) {

								Map<String, String> map = new HashMap<String, String>();
								map.put("id", item.getId());
								map.put("name", item.getTitle());
								maplist.add(map);

							}

						}

					} catch (Exception e) {
						_list = null;
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed page or category fetch. Sent either way, so the handler still closes
					// the loading overlay.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(SignupActivity.this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		// Closes the dialog after 1000 ms through request code 0, which the loading overlay also
		// uses.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finishActivity(0);

			}
		}, 1000);
	}

	static class MyHandler extends Handler {
		WeakReference<SignupActivity> mActivity;

		public MyHandler(SignupActivity activity) {
			mActivity = new WeakReference<SignupActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final SignupActivity activity = mActivity.get();
			// Matching on arg1 keeps a replaced load's rows out of the list after Search has
			// cleared it.
			if (msg.arg1 != activity.loadIndex)
				return;
			activity.stopThread();

			switch (msg.what) {
			case 0:
				ArrayList<ListItemModel> _list = (ArrayList<ListItemModel>) msg.obj;
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							activity.list.add(_list.get(i));
						}
					}
					// A short page means no more data, so the footer stops asking. For example, a
					// page of 20 rows keeps paging on and raises pageIndex from 1 to 2, while a
					// page of 7 turns paging off.
					if (_list.size() < 20)
						activity.pullToRefreshViewController.isRefreshFoot = false;
					// Advanced after every page that arrived, so the next footer refresh asks for
					// the following page, and a failed page is asked again. Search resets it to 1.
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				// A failed load leaves the flag set, so the next load fetches the categories again.
				if (_list != null && activity.isFirstLoad) {
					activity.isFirstLoad = false;
					activity.notifyData();
				}
				break;

			default:
				break;
			}

			// A non-empty Basic.errorMsg replaces the overlay with the error dialog at once and is
			// then cleared. Otherwise the overlay closes after 1000 ms.
			if (!Basic.errorMsg.equals("")) {
				activity.finishActivity(0);
				activity.ErrorMsg(Basic.errorMsg);
				Basic.errorMsg = "";
			} else {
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

	/**
	 * Only drops the guard so that LoadData can start again; a thread that is already running
	 * still finishes and posts its reply.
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
		// Vector gives the row's text views for convertView.
		Vector vector = new Vector(convertView);
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getTitle());

		TextView mRemark = vector.getRemarkTextView();
		mRemark.setText(itemModel.getDistance());

		TextView mPublisherTime = vector.getPublisherTimeTextView();
		// Puts the start and end dates on two labelled lines.
		mPublisherTime.setText("报名开始日期："
				+ itemModel.getCreatedt()
				+ "\n报名截止日期："
				+ itemModel.getEndCreatedt());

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
	 * Starts over from page 1 with the current WorkGuideID. It empties the list, turns footer
	 * paging back on, and shows the loading overlay again. Because stopThread runs before
	 * LoadData, the new load gets a fresh loadIndex even if an old load is still running.
	 */
	private void Search() {

		if (mItemRelativeLayout.getVisibility() == View.VISIBLE)
			mItemRelativeLayout.setVisibility(View.GONE);

		Intent intent = new Intent();
		intent.setClass(SignupActivity.this, LoadingActivity.class);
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

		switch (v.getId()) {
		// Shows the category panel; the close text and Search both hide it again.
		case R.id.mOrderImageView:
			Log.i("mlog", "mOrderImageView");
			mItemRelativeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mCloseRelativeLayout:
			mItemRelativeLayout.setVisibility(View.GONE);
			break;
		case R.id.mBackImageView:
			this.finish();
			break;
		}

	}

}
