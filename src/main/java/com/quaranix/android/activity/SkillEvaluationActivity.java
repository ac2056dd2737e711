/*
 * Shows a paged list of evaluation items from BasicIndex.Getcourse_pj, 20 per page, each page
 * fetched on a worker thread behind a loading screen. LoadData opens that screen and starts the
 * worker, which posts its rows with a load number to MyHandler. On the main thread the handler
 * drops stale replies, closes the loading screen, appends rows, and advances pageIndex. It also
 * shows Basic.errorMsg in a dialog when that is not empty. Pull-down and an "action.refresh"
 * broadcast both reset to page 1 and reload. Each row's button opens SkillEvaluationInfoActivity
 * for that item.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.List;

public class SkillEvaluationActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener,PullToRefreshViewController.OnFooterRefreshListener,MyBaseAdapter.IConvertView, View.OnClickListener {
	
	public PullToRefreshViewController pullToRefreshViewController;
    public ListView listView;
    public ImageView mBackImageView;
    public MyBaseAdapter myBaseAdapter = null;
    public Context context;
    public Thread thread = null;
    public List<ListItemModel> list = new ArrayList<ListItemModel>();
    public boolean isFirstLoad = true;
    public int pageIndex = 1;	
    /**
     * Incremented by each load; the handler ignores a reply tagged with an older value.
     */
    private int loadIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_skill_evaluation);
        context = this;
        pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
        pullToRefreshViewController.setOnHeaderRefreshListener(this);
        pullToRefreshViewController.setOnFooterRefreshListener(this);
        
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("action.refresh");

        // Registered here and unregistered in onDestroy, so refresh broadcasts reach this screen
        // for its whole life.
        registerReceiver(mRefreshBroadcastReceiver, myIntentFilter);
        
        Init();
    }
    
    private MyHandler mHandler = new MyHandler(this);
	
    /**
     * Static with a weak reference to the activity, so pending messages do not keep a closed
     * screen alive.
     */
    private static class MyHandler extends Handler{
    	WeakReference<SkillEvaluationActivity> mActivity;

    	MyHandler(SkillEvaluationActivity activity) {
    		mActivity = new WeakReference<SkillEvaluationActivity>(activity);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		SkillEvaluationActivity activity = mActivity.get();
    		// A reply of a load that a later one replaced (a refresh) is dropped.
    		if (msg.arg1 != activity.loadIndex)
    			return;
    		// The loading screen closes as soon as the current load answers, whether rows arrived
    		// or not.
    		activity.finishActivity(0);
    		activity.stopThread();
    		switch (msg.what) {
				case 0:
					List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
					if (_list != null) {
						if (_list.size() > 0) {
							for (int i = 0; i < _list.size(); i++) {
								activity.list.add(_list.get(i));
							}
						}  
						// Fewer than 20 rows, including none, marks the last page and stops footer
						// paging until a refresh turns it back on.
						if(_list.size()<20){
							activity.pullToRefreshViewController.isRefreshFoot = false;
						}
						// Advances only for a page that arrived, so a failed page is asked again.
						activity.pageIndex = activity.pageIndex + 1;
					} else {
						Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
					activity.myBaseAdapter.notifyDataSetChanged();
					activity.pullToRefreshViewController.onRefreshComplete();
					if (activity.isFirstLoad) {
						activity.isFirstLoad = false;
					}
					
					// Basic.errorMsg is a shared static string; whenever it is not empty after a
					// reply, its text is shown in a dialog.
					if(!Basic.errorMsg.equals("")){
						activity.ErrorMsg(Basic.errorMsg);
					}
					break;
			
			}
			super.handleMessage(msg);
    	}
    }   
 
    private void Init(){
    	mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lsitView);
        myBaseAdapter = new MyBaseAdapter(this, R.layout.skill_type_item_02, list, this);
        myBaseAdapter.setIConvertView(this);
        listView.setAdapter(myBaseAdapter);
    	LoadData();
    }

    private void LoadData() {
        if (thread == null) {
        	// The loading screen opens only when a load really starts; a footer pull during a
        	// running load opens nothing.
        	Intent intent = new Intent();
            intent.setClass(this, LoadingActivity.class);
            startActivityForResult(intent, 0);  
        	
            final int load = ++loadIndex;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ListItemModel> _list = null;
                    try {

                        // pageIndex is read on the worker thread at run time, so a reset made
                        // before LoadData is seen by the new request.
                        _list = BasicIndex.Getcourse_pj(pageIndex,20);

                    } catch (Exception ex) {
                          
                    }
                    // Always sent, with the rows for the main thread to add (null after an
                    // exception), so the loading screen and refresh indicator are closed.
                    mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
                }
            });

            if (!thread.isAlive()) {

                thread.start();
            }

        }
    }

    /**
     * The dialog uses request code 0, the same as the loading screen, so the delayed
     * finishActivity(0) one second later closes whichever of them is open.
     */
    public void ErrorMsg(String msg){
		Intent mIntent = new Intent();
		mIntent.putExtra("msg",msg);
		mIntent.setClass(this, MyDialogActivity.class);
		startActivityForResult(mIntent,0);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}
    
    /**
     * Only drops the in-progress marker; the worker keeps running, and its reply is dropped only
     * if a newer load changed loadIndex.
     */
    private void stopThread() {

        if (thread != null) {
            thread = null;
        }

    }
    
    @Override
    protected void onDestroy() {
    	stopThread();
    	super.onDestroy();
    	// Undoes the registration made in onCreate.
    	unregisterReceiver(mRefreshBroadcastReceiver);
    }
    
    @Override
    public void ConvertView(int position, View convertView,
    		final ListItemModel itemModel) {
        Vector vector = new Vector(convertView);
        TextView titleTextView = vector.getTitleTextView();
        titleTextView.setText(itemModel.getTitle());
        
        Button mButton = (Button) convertView.findViewById(R.id.mButton);
        // A new listener is set on every bind and captures that call's itemModel, so a reused row
        // view opens the item it now shows.
        mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("id",itemModel.getId());
				mBundle.putString("name", itemModel.getTitle());
				mBundle.putString("img", itemModel.getImageUrl());
				mIntent.putExtras(mBundle);
				mIntent.setClass(SkillEvaluationActivity.this, SkillEvaluationInfoActivity.class);
				startActivity(mIntent);
			}
		});
    }

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// Pull-down starts again from page 1 with an empty list, replacing a load still running,
		// with paging on again.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mBackImageView:
			// Closes any request-code-0 screen still open, the loading screen or the error dialog,
			// before this one finishes.
			finishActivity(0);
			finish();
			break;
		}
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//更新界面
			Log.i("mlog","intent.getAction():"+intent.getAction());
			
			// Does the same reset as a pull-down: page 1, empty list, paging on, and any running
			// load replaced.
			if(intent.getAction().equals("action.refresh")){
				pageIndex = 1;
				list.clear();
				myBaseAdapter.notifyDataSetChanged();
				stopThread();
				pullToRefreshViewController.isRefreshFoot = true;
				LoadData();
			}
			
		}

	};

}
