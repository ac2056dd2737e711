/*
 * Lists the guide entries under one type, whose id and title come from the intent extras. LoadData
 * fetches every row for that id on a background thread and posts them, tagged with a load number,
 * to the handler. The handler appends them, ends the refresh indicator and, a second later, closes
 * the loading screen. A pull-down clears the list and loads again. Tapping a row opens
 * WorkGuideTypeInfoActivity when its isnav value is "否", otherwise
 * WorkGuideTypeNavigationActivity, passing id, title and _id.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.util.ArrayList;
import java.util.List;

public class WorkGuideTypeListActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener,PullToRefreshViewController.OnFooterRefreshListener,MyBaseAdapter.IConvertView, View.OnClickListener{
	public TextView mTitle;
	public Button mWorkGuideType; 
	public LinearLayout mItemLinearLayout;
	public PullToRefreshViewController pullToRefreshViewController;
	public ListView listView;
	public MyBaseAdapter myBaseAdapter=null;
	public Thread thread=null;
	public List<ListItemModel> list=new ArrayList<ListItemModel>();
	public boolean isFirstLoad=true;
	public String id;
	public int pageIndex=1;
	/**
	 * Number of the newest load; replies carrying any other number are ignored.
	 */
	private int loadIndex=0;
	public ImageView mOrderImageView;
	public int index=0;
	public ArrayList<String> strlist=new ArrayList<String>();
	public ImageView mBackImageView,mBack;
	public TextView mTextView;
	public LinearLayout mLinearLayout;
	/**
	 * Created on the main thread, so replies from the fetch thread are handled there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {	
			if (msg.arg1 != loadIndex)
				return;
			stopThread();
			switch (msg.what) {
			case 0:
				stopThread();
				// The row list from LoadData, or null when the fetch failed.
				List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							list.add(_list.get(i));
						}
					}
					// Fewer than 20 rows switches footer refresh off (it is off from the start: the
					// request has no paging).
					if (_list.size()<20)
					{
						pullToRefreshViewController.isRefreshFoot=false;
					}
					pageIndex++;	
				} else {
					Toast.makeText(WorkGuideTypeListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				myBaseAdapter.notifyDataSetChanged();
				pullToRefreshViewController.onRefreshComplete();
				if (isFirstLoad) {
					isFirstLoad=false;
				}
				break;			
			default:
				break;
			}
			// Runs after each handled reply, failures included, closing the loading screen started
			// with request code 0.
			handler.postDelayed(new Runnable(){
          	          @Override
  public void run() {
          	        	  finishActivity(0);
  }
       	}, 1000);
			
			super.handleMessage(msg);
		}
	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_guide_type_list);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		// Set before the listeners are attached, so a pull-up does nothing from the start.
		pullToRefreshViewController.isRefreshFoot=false;
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		init();

	
	}

	private void init() {
		
		mBackImageView=(ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		// The starting intent must carry extras with "id" and "title".
		Bundle bundle = this.getIntent().getExtras();
		id = bundle.getString("id");
		String title = bundle.getString("title");
		
		mTextView=(TextView) findViewById(R.id.mTextView);
		mTextView.setText(title);
						
		listView = (ListView) findViewById(R.id.lsitView);
		myBaseAdapter = new MyBaseAdapter(this, R.layout.work_guide_type_item,
				list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		LoadData();
	}

	/**
	 * At most one fetch runs at a time; thread stays non-null until the handler clears it.
	 * getWorkGuideTypeByID takes only the id, not pageIndex: one load brings all the rows, so
	 * footer refresh is off (onCreate) and only a pull-down loads them again.
	 */
	private void LoadData() {
	
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a load after a pause), and is dropped.
			final int load = ++loadIndex;
			   thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<ListItemModel> _list = null;
					try {
						// An exception leaves _list null, which the handler reports as a load
						// failure.
						_list = BasicIndex.getWorkGuideTypeByID(id);
						
					} catch (Exception ex) {
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the refresh indicator and loading screen
					// are still dismissed.
					handler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}
 
	/**
	 * Only forgets the reference; a running fetch still posts its reply.
	 */
	private void stopThread() {

		if (thread != null)
			thread = null;
	}

	@Override
	protected void onPause() {
		// Lets the next LoadData start a new load even if the one started before the pause has not
		// replied.
		stopThread();
		super.onPause();
	}

	@Override
	public void ConvertView(int position, View convertView,final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getTitle());

		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", itemModel.getId());
				bundle.putString("title", itemModel.getTitle()	);
				bundle.putString("_id", itemModel.get_id());
				intent.putExtras(bundle);
				String isNav=itemModel.getIsnav();
		        // Only the exact value "否" leads to the detail page; any other value, null
		        // included, leads to the navigation screen.
		        if ("否".equals(isNav)) {
		        	intent.setClass(WorkGuideTypeListActivity.this,
							WorkGuideTypeInfoActivity.class);
				}else {
					intent.setClass(WorkGuideTypeListActivity.this,
							WorkGuideTypeNavigationActivity.class);
				}		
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
		// If a load is still running, LoadData does nothing, and that load's rows refill the
		// cleared list.
		pageIndex=1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		LoadData();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		case R.id.mBackImageView:
			finish();
			break;
			
		default:
			break;
		}
	}
}
