/*
 * Shows a paged list of course items for the id in the starting intent, filtered by the search box
 * text and a sort code. LoadData runs BasicIndex.GetCourse on a worker thread for one page of 20
 * rows and posts the result to MyHandler with a load number. The handler, on the main thread,
 * drops stale replies, appends the rows, advances pageIndex, turns footer paging off after a short
 * page, and closes the loading screen. The clear icon, keyboard action, pull-down and sort buttons
 * all go through Search, which empties the list and reloads from page 1. Tapping a row opens
 * SkillInfoActivity with that row's fields.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class SkillActivity extends Activity  implements PullToRefreshViewController.OnHeaderRefreshListener,PullToRefreshViewController.OnFooterRefreshListener,MyBaseAdapter.IConvertView,View.OnClickListener{

	public PullToRefreshViewController pullToRefreshViewController;
    public ListView listView;
    public MyBaseAdapter myBaseAdapter = null;
    public Context context;
    public Thread thread = null;
    public List<ListItemModel> list = new ArrayList<ListItemModel>();
    public boolean isFirstLoad = true;
    /**
     * pageIndex is the next page to request, starting at 1; the worker reads it when it runs and
     * the handler moves it on.
     */
    public int pageIndex = 1,index = 0;
    /**
     * Numbers each load: LoadData increments it and tags its reply with the value, and the handler
     * acts only on the reply carrying the current value.
     */
    private int loadIndex = 0;
    public ArrayList<String> strlist = new ArrayList<String>(),idlist = new ArrayList<String>();
    /**
     * Sort code sent with each request: the time button sets 101, the other sort button 100, so
     * the default matches the time button.
     */
    public int OrderState = 101;
    public String id;
    public TextView mTextView;
    public RelativeLayout mItemRelativeLayout;
    public ImageView mBackImageView,mOrderImageView,mOrder_01,mOrder_02,ivDeleteText;
    public LinearLayout mLinearLayout;
    public EditText mEditText;
    public TextView mOrderClickButtom,mOrderTimeButton,mCloseRelativeLayout;
    public String WorkGuideID = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the window throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除title 
        setContentView(R.layout.activity_skill);
        pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
        pullToRefreshViewController.setOnHeaderRefreshListener(this);
        pullToRefreshViewController.setOnFooterRefreshListener(this);
        context = this;

        // Loading screen uses request code 0. It is closed by finishActivity(0) in the handler one
        // second after a load ends, or in onPause when no load is running.
        Intent intent = new Intent();
        intent.setClass(this, LoadingActivity.class);
        startActivityForResult(intent, 0);  
        init();
    }
    
    private void init(){
    	ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
    	
    	ivDeleteText.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Clearing the box also reloads, so the list goes back to the unfiltered results
				// at once.
				mEditText.setText("");				
				Search();
			}
		});
    	
    	mEditText = (EditText)findViewById(R.id.mEditText);	
    	mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	mEditText.addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The clear icon is shown only while the box holds text; an empty box hides it.
				if(s.length() == 0){
					ivDeleteText.setVisibility(View.GONE);
				}else{
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
    	});
    	
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				//搜索
				Search();
				// Returning false leaves the action unhandled, so the default handling of the done
				// action still runs after the search starts.
				return false;
			}
		});
        
        mLinearLayout = (LinearLayout)findViewById(R.id.mLinearLayout);
        mOrder_01 = (ImageView)findViewById(R.id.mOrder_01);
        mOrder_02 = (ImageView)findViewById(R.id.mOrder_02);
        mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);
        mOrderImageView = (ImageView)findViewById(R.id.mOrderImageView);
        mOrderImageView.setOnClickListener(this);
        mOrderClickButtom = (TextView)findViewById(R.id.mOrderClickButtom);
        mOrderClickButtom.setOnClickListener(this);
        mOrderTimeButton = (TextView)findViewById(R.id.mOrderTimeButton);
        mOrderTimeButton.setOnClickListener(this);
        mCloseRelativeLayout = (TextView)findViewById(R.id.mCloseRelativeLayout);
        mCloseRelativeLayout.setOnClickListener(this);
        // The starting intent must carry extras with an "id" string; it is both the heading text
        // and the first argument of every GetCourse call.
        id = getIntent().getExtras().getString("id");
        mTextView = (TextView)findViewById(R.id.mTextView);
        mTextView.setText(id);
        mItemRelativeLayout = (RelativeLayout)findViewById(R.id.mItemRelativeLayout);
        mItemRelativeLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lsitView);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// Position indexes straight into list, which the adapter also shows, so row and
				// item stay matched as long as list only changes on the main thread.
				mBundle.putString("id", list.get(position).getId());
				mBundle.putString("title", list.get(position).getTitle());
				mBundle.putString("jyzt", list.get(position).getDistance());
				mBundle.putString("remark", list.get(position).getRemark());
				mIntent.putExtras(mBundle);
				mIntent.setClass(context, SkillInfoActivity.class);
				startActivity(mIntent);
			}  
        	
        });
        // This activity is the adapter's IConvertView, so ConvertView binds each row from its
        // ListItemModel.
        myBaseAdapter = new MyBaseAdapter(this, R.layout.work_guide_type_item, list, this);
        myBaseAdapter.setIConvertView(this);
        listView.setAdapter(myBaseAdapter);
		// The first page loads behind the loading screen started in onCreate.
		LoadData();
	}
    

    /**
     * A non-null thread marks a load in progress, so a footer refresh made while loading is
     * ignored until the handler clears it. A reply whose number is no longer loadIndex belongs to a
     * load that a later one replaced (a search), and is dropped.
     */
    private void LoadData() {
        if (thread == null) {
            // Captured as final so the reply carries the number of the load that made it, even if
            // loadIndex moves on meanwhile.
            final int load = ++loadIndex;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ListItemModel> _list = null;
                    try {

                        // The page, search text and sort code are read on the worker thread when
                        // it runs; the page size of 20 is the same figure the handler uses to
                        // detect the last page.
                        _list = BasicIndex.GetCourse(id,pageIndex,20,mEditText.getText().toString(),OrderState);

                    } catch (Exception ex) {
                          
                    }
                    // The rows go to the main thread, which adds them; no rows (null) tells of a
                    // failed request. Sent either way, so the refresh indicator and loading
                    // screen are always closed.
                    mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
                }
            });

            // A new Thread is never alive yet, so this always starts it.
            if (!thread.isAlive()) {

                thread.start();
            }

        }
    }

    /**
     * Static, holding the activity only weakly, so queued messages do not keep a closed screen in
     * memory.
     */
    static class MyHandler extends Handler { 
        WeakReference<SkillActivity> mActivity; 
        public MyHandler(SkillActivity activity) { 
            mActivity =new WeakReference<SkillActivity>(activity); 
        } 
        @Override 
        public void handleMessage(Message msg) { 
        	final SkillActivity activity=mActivity.get(); 
        	// A reply whose load number is not the current loadIndex comes from a replaced load
        	// and changes nothing, not even the loading screen.
        	if (msg.arg1 != activity.loadIndex)
        		return;

            // Clears the in-progress marker so the next footer refresh or search can start a load.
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
                        // A short page means the last one: 13 rows, or 0 rows, stop footer paging
                        // until a search turns it on again.
                        if(_list.size()<20){
                        	activity.pullToRefreshViewController.isRefreshFoot = false;
                        }
                        // Advances only for a page that arrived: the first load fetches page 1, so
                        // the next footer refresh asks for page 2, and a failed page is asked again.
                        activity.pageIndex = activity.pageIndex + 1;
                    } else {
                        Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    activity.myBaseAdapter.notifyDataSetChanged();
                    // Called on both success and failure so the pull indicator never stays
                    // spinning.
                    activity.pullToRefreshViewController.onRefreshComplete();
                    if (activity.isFirstLoad) {
                    	activity.isFirstLoad = false;
                    }
                    break;
            }
            // close the loading screen after a short delay
            activity.mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					// finishActivity(0) ends whatever this screen started with request code 0,
					// which includes any loading screen still open after a reply.
					activity.finishActivity(0);
				}}, 1000);
            super.handleMessage(msg); 
        } 
    }

    /**
     * Created during construction on the main thread, so its messages run on the main looper and
     * may touch views.
     */
    public MyHandler mHandler = new MyHandler(this);
    
    /**
     * Only drops the reference; the worker is not interrupted, and the handler discards its later
     * reply only when a newer load has changed loadIndex.
     */
    private void stopThread() {

        if (thread != null) {
            thread = null;
        }

    }
    
    @Override
    protected void onPause() {
    	// Starting the loading screen pauses this screen too, so the loading screen is closed only
    	// when no load is running. The load marker is dropped; a thread that is still running keeps
    	// going and its message is still handled, unless a later load replaced it.
    	if (thread == null)
    		finishActivity(0);
    	stopThread();
    	super.onPause();
    }
    
    public int position = -1,previousPosition = -1;
    
    @Override
    public void ConvertView(int position, View convertView,
    		ListItemModel itemModel) {
        Vector vector = new Vector(convertView);
        TextView titleTextView = vector.getTitleTextView();
        titleTextView.setText(itemModel.getTitle());
    }

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		// Loads the next page; a pull made while a load is running starts nothing, and the running
		// load's reply completes the refresh.
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// Pull-down is a full reload, the same as a new search.
		Search();
	}
	
	/**
	 * Hides the sort panel, shows the loading screen, and restarts from page 1 with an empty list;
	 * a load still running is replaced, and paging is on again for the new first page.
	 */
	private void Search(){	
		if(mItemRelativeLayout.getVisibility() == View.VISIBLE){
			mItemRelativeLayout.setVisibility(View.GONE);
		}
		Intent intent = new Intent();
        intent.setClass(this, LoadingActivity.class);
        startActivityForResult(intent, 0); 
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// Clearing the marker before LoadData is what lets the new load start at once. The page
		// and list are reset first, so the new worker reads page 1.
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mSearchButton:
			Search();
			break;
		case R.id.mOrderImageView:
			mItemRelativeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mCloseRelativeLayout:
			mItemRelativeLayout.setVisibility(View.GONE);
			break;
		case R.id.mOrderClickButtom:
			OrderState = 100;
			// The chosen sort button turns grey and the other white, then the list reloads from
			// page 1 in the new order.
			mOrderTimeButton.setBackgroundColor(0xFFFFFFFF);
			mOrderClickButtom.setBackgroundColor(0xFFC3C3C3);
			Search();
			break;
		case R.id.mOrderTimeButton:
			OrderState = 101;
			mOrderTimeButton.setBackgroundColor(0xFFC3C3C3);
			mOrderClickButtom.setBackgroundColor(0xFFFFFFFF);
			Search();
			break;
		}
	}
	
	/**
	 * Toggles the sort panel between shown and gone.
	 */
	public void showItemLinearLayout() {
        	if (mItemRelativeLayout.getVisibility() == View.GONE) {
        		mItemRelativeLayout.setVisibility(View.VISIBLE);
        	} else {
        		mItemRelativeLayout.setVisibility(View.GONE);
        	}
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, hides the soft keyboard when AndroidUtility.isShouldHideInput says
        // so for the focused view and this event, then dispatches normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AndroidUtility.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
   }


}
