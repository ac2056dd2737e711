/*
 * Shows a paged, searchable list of work-guide entries for the id passed in the intent, with a
 * horizontal strip of categories and two sort orders. Each load runs on a background thread that
 * fetches a 20-row page and, on the first load, the categories. It posts them to MyHandler on the
 * main thread, which appends the rows, advances pageIndex, builds the category strip once and
 * closes the loading screen. Search resets to page 1 with an empty list and starts a new load; it
 * is run from the search field, the clear icon, a category tap, a sort button or a pull-down,
 * while a pull-up asks for the next page. Every fetch reads its filters from shared fields: the
 * search text, WorkGuideID for the category and OrderState for the order.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both pull-to-refresh listeners, as the row binder for MyBaseAdapter and as the click
 * handler for the back, order-panel and sort views.
 */
public class WorkGuideTypeActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener,PullToRefreshViewController.OnFooterRefreshListener,MyBaseAdapter.IConvertView, View.OnClickListener{

	 
    
    /**
     * Holds the category strip; child i is the view built for maplist entry i, which the highlight
     * code in notifyData relies on.
     */
    public LinearLayout mLinearLayout;
	public PullToRefreshViewController pullToRefreshViewController;
	public  Context context;
	public ListView listView;
	public MyBaseAdapter myBaseAdapter=null;
	public Thread thread=null;
	/**
	 * Backing list shared with myBaseAdapter; it is filled by MyHandler and cleared by Search,
	 * both on the main thread.
	 */
	public List<ListItemModel> list=new ArrayList<ListItemModel>();
	/**
	 * Also read by the fetch thread to decide whether categories are fetched with the page.
	 */
	public boolean isFirstLoad=true;
	public String id;
	/**
	 * One-based page asked for by the next fetch.
	 */
	public int pageIndex=1;
	/**
	 * Number of the newest load; each reply carries the number of the load that sent it.
	 */
	private int loadIndex=0;
	public EditText mEditText;
	public int index=0;
	public ArrayList<String> strlist=new ArrayList<String>();
	public ArrayList<String> idlist=new ArrayList<String>();
	public TextView mTextView;
	public ImageView mBackImageView;
	public ImageView mOrderImageView;
	public RelativeLayout mItemRelativeLayout;
	public TextView mOrderClickButtom;
	public TextView mCloseRelativeLayout;
	public TextView mOrderTimeButton;
	/**
	 * Sort order sent with each fetch: 101 at start and from the time button, 100 from the other
	 * sort button.
	 */
	public int OrderState=101;
	public ImageView ivDeleteText,mOrder_01,mOrder_02;
	/**
	 * Category filter sent with each fetch; set to the id of the tapped strip entry, and the first
	 * entry carries an empty id.
	 */
	public String WorkGuideID="";
	/**
	 * Strip entries as id/name maps: entry 0 is added in init, the rest are appended from the
	 * categories of the first page that arrives.
	 */
	public List<Map<String, String>> maplist=new ArrayList<Map<String, String>>();
	public MyHandler mHandler=new MyHandler(this);
	  /**
	   * Static, holding the activity only through a weak reference, so a queued message does not
	   * keep the activity alive.
	   */
	  static class MyHandler extends Handler {
	        WeakReference<WorkGuideTypeActivity> mActivity;
	        public MyHandler(WorkGuideTypeActivity activity) {
	            mActivity = new WeakReference<WorkGuideTypeActivity>(activity);
	        }
	        @Override
	        public void handleMessage(Message msg) {
	        	final WorkGuideTypeActivity activity = mActivity.get();
	        	// Example: a page load numbered 1 is replaced by Search's load 2; when reply 1
	        	// arrives, arg1 is 1 and loadIndex is 2, so it is ignored and its rows never mix
	        	// into the new list.
	        	if (msg.arg1 != activity.loadIndex)
	        		return;
	        	// Clearing the thread reference lets the next LoadData start a fetch. Until this
	        	// runs, further LoadData calls are ignored; Search drops the running load first.
	        	activity.stopThread();
	            switch (msg.what) {
	            case 0:
	            	// The two-element array from LoadData: index 0 holds the page rows, or null on
	            	// failure, and index 1 holds the categories when they were fetched.
	            	Object[] lists = (Object[]) msg.obj;
	            	List<ListItemModel> _list = (List<ListItemModel>) lists[0];
	            	if (_list != null) {
						if (_list.size() > 0) {
							for (int i = 0; i < _list.size(); i++) {
								activity.list.add(_list.get(i));
							}
						}
						// A short page means there is no next one: 13 rows, for example, turns
						// footer loading off until Search turns it on again.
						if (_list.size()<20)
						{
							activity.pullToRefreshViewController.isRefreshFoot=false;
						}
						// Advanced only for a page that arrived, so the next footer refresh asks for
						// the following page, and a failed page is asked for again.
						activity.pageIndex++;	
	            	} else {
						Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
	            	}
	            	// Runs on failure too, so the pull indicator is dismissed either way.
	            	activity.myBaseAdapter.notifyDataSetChanged();
					activity.pullToRefreshViewController.onRefreshComplete();
					// The category strip is built once, from the categories that came with the first
					// page that arrived; after a failed fetch the next one asks for them again.
					if (activity.isFirstLoad && _list != null) {
						// Each category becomes an id/name map appended after the first entry, so
						// strip indexes line up with maplist.
						for (ListItemModel listItemModel : (List<ListItemModel>) lists[1]) {
							  Map<String, String> map=new HashMap<String, String>();
								 map.put("id", listItemModel.getId());
								 map.put("name", listItemModel.getTitle());
								 activity.maplist.add(map);
						}
						activity.notifyData();
						activity.isFirstLoad=false;
					}
	            	break;
	            default:
	                break;
	            }
	         
	                // Runs after each handled reply, failures included: a second later it closes
	                // the loading screen, which onCreate and Search both start with request code
	                // 0.
	                activity.mHandler.postDelayed(new Runnable(){
	                	          @Override
	                              public void run() {
	                	        	  activity.finishActivity(0);
	                              }
	                }, 1000);
	            super.handleMessage(msg);
	        }
	    }
	
    /**
     * Index of the highlighted strip entry; -1 until the strip is built.
     */
    public int position=-1;
    public int previousPosition=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_guide_type);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		// Request code 0 is what MyHandler passes to finishActivity to close this screen.
		startActivityForResult(intent, 0);
		init();

	
	}

	/**
	 * Wires the views and adds the first strip entry, then reads the id extra and binds the
	 * adapter; LoadData comes last, after the adapter exists, since the reply handler notifies it.
	 */
	private void init() {
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text and searching reloads page 1 with an empty query.
				mEditText.setText("");
				Search();
			}
		});
		
		mEditText=(EditText) findViewById(R.id.mEditText);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);  
		
		mEditText.addTextChangedListener(new TextWatcher() {  
            
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                  
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {  
                // The clear icon shows only while the field has text.
                if (s.length() == 0) {  
                    ivDeleteText.setVisibility(View.GONE);  
                } else {  
                	ivDeleteText.setVisibility(View.VISIBLE);
                }  
            }  
        });
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Runs for any editor action, not only Done.
				Search();
				// False lets the field's default Done handling run as well.
				return false;
			}
		});
		
		 // Added before any fetched category, so the first entry sits at index 0 and is the one
		 // notifyData highlights.
		 Map<String, String> map=new HashMap<String, String>();
		 map.put("id", "");
		 map.put("name", "所有类别");
		 maplist.add(map);
		mLinearLayout=(LinearLayout) findViewById(R.id.mLinearLayout);
		mOrder_01=(ImageView) findViewById(R.id.mOrder_01);
		mOrder_02=(ImageView) findViewById(R.id.mOrder_02);
		
		mBackImageView=(ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		mOrderImageView=(ImageView) findViewById(R.id.mOrderImageView);
		mOrderImageView.setOnClickListener(this);
		
        mOrderClickButtom=(TextView) findViewById(R.id.mOrderClickButtom);
        mOrderClickButtom.setOnClickListener(this);
        mOrderTimeButton=(TextView) findViewById(R.id.mOrderTimeButton);	
        mOrderTimeButton.setOnClickListener(this);
        mCloseRelativeLayout=(TextView) findViewById(R.id.mCloseRelativeLayout);
        mCloseRelativeLayout.setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		// The starting intent must carry extras with an "id" string; that value is used in every
		// fetch and shown in the header.
		id = bundle.getString("id");
		
		mTextView=(TextView) findViewById(R.id.mTextView);
		mTextView.setText(id);
		
       mItemRelativeLayout=(RelativeLayout) findViewById(R.id.mItemRelativeLayout);
       mItemRelativeLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The tapped position indexes the same list the adapter shows.
				bundle.putString("id", list.get(position).getId());
				bundle.putString("title", list.get(position).getTitle()	);
				intent.putExtras(bundle);
				intent.setClass(WorkGuideTypeActivity.this,
						WorkGuideTypeListActivity.class);
				startActivity(intent);
			}
		});
		// Built over the very list MyHandler appends to, so notifyDataSetChanged is enough to show
		// new rows.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.work_guide_type_item,
				list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		LoadData();
	}

	/**
	 * Starts at most one fetch at a time. A non-null thread means the last fetch has not been
	 * handled yet, so the call does nothing; Search drops it first, so its new query is fetched.
	 */
	private void LoadData() {
	
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a search, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			   // The filters are read when the thread runs, so a change made just before a load is
			   // included in it.
			   thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<ListItemModel> _list = null;
					List<ListItemModel> categories = null;
					try {
						// Asks for 20 rows of page pageIndex; MyHandler, not this thread, advances
						// the page.
						_list = BasicIndex.getWorkGuideByOwnerDep(id,pageIndex,20,WorkGuideID,mEditText.getText().toString(),OrderState);
						
						// Categories are fetched only while isFirstLoad is set; the handler adds
						// them and clears it after building the strip.
						if (isFirstLoad) {
							categories = BasicIndex.getWorkGuide(id);
						}
						
					} catch (Exception ex) {
						// Any exception is reported to the handler as null rows.
						_list = null;
					}
					// The rows and categories go to the main thread, which adds them; no rows
					// (null) tells of a failed fetch. Sent either way, so the refresh indicator
					// and loading screen are still dismissed.
					mHandler.obtainMessage(0, load, 0, new Object[] { _list, categories }).sendToTarget();
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}
	/**
	 * Inflates one text view per maplist entry and appends it to the strip; MyHandler calls it
	 * once, after the first successful load, so child indexes match maplist indexes.
	 */
	public void notifyData(){
		
 
		
		for (int i = 0; i < maplist.size(); i++) {
			
			View view=LayoutInflater.from(WorkGuideTypeActivity.this).inflate(R.layout.list_view_item, null);
			
			final Map<String, String> map=maplist.get(i);
			// Captured so the click can record which entry is now highlighted.
			final int index=i;
			final TextView textView=(TextView) view.findViewById(R.id.NameTextView);
			textView.setText(map.get("name"));
			// Entry 0 starts highlighted, matching the empty WorkGuideID the first load used.
			if (i==0) {
				textView.setBackgroundColor(Color.LTGRAY);
				position=i;
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// previousPosition holds the previously highlighted entry, whose view is reset to
					// white before the tapped one is highlighted.
					previousPosition=position;
					if (previousPosition!=-1) {
						// The child at that index is the view built for the previous entry, since
						// the strip was added in maplist order.
						View previousView=mLinearLayout.getChildAt(previousPosition);
						 if (previousView!=null) {
							 TextView previousTextView=(TextView) previousView.findViewById(R.id.NameTextView) ;
							 previousTextView.setBackgroundColor(Color.WHITE);	
						}
					}
					
					// The tapped entry's id becomes the category filter before Search reloads.
					WorkGuideID=map.get("id");
					textView.setBackgroundColor(Color.LTGRAY);	
					position=index;
					Search();
				}
			});
			mLinearLayout.addView(view);	
		}	
		
		
	}
     
	/**
	 * Only forgets the reference: a running thread is not stopped, and its reply still arrives to
	 * be checked against loadIndex.
	 */
	private void stopThread() {

		if (thread != null)
			thread = null;
	}

	@Override
	protected void onPause() {
		// After a pause the next LoadData starts a freshly numbered load, and the paused load's
		// reply no longer matches.
		stopThread();
		super.onPause();
	}

	/**
	 * Called by MyBaseAdapter for each row; only the title is bound.
	 */
	@Override
	public void ConvertView(int position, View convertView,
			final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getTitle());
	}
	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		// Fetches page pageIndex; does nothing while a load is still unhandled.
		LoadData();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		Search();
	}
	  /**
	   * Hides the order panel, shows the loading screen, and restarts from page 1 with an empty
	   * list.
	   */
	  private void Search(){
		  if (mItemRelativeLayout.getVisibility()==View.VISIBLE) {
	        mItemRelativeLayout.setVisibility(RelativeLayout.GONE);
		}
	    	
	        Intent intent = new Intent();
		    intent.setClass(WorkGuideTypeActivity.this, LoadingActivity.class);
		    startActivityForResult(intent, 0);
			pageIndex=1;
			// Old rows are cleared and the view refreshed before the new page arrives.
			list.clear();
			myBaseAdapter.notifyDataSetChanged();
			// A load still running is replaced, and paging is on again for the new first page.
			stopThread();
			pullToRefreshViewController.isRefreshFoot=true;
			LoadData();
	    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mSearchButton:
			Search();
			break;
		case R.id.mOrderImageView:
			mItemRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
			break;
		case R.id.mCloseRelativeLayout:
			mItemRelativeLayout.setVisibility(RelativeLayout.GONE);
			break;
		case R.id.mOrderClickButtom:
			// Sort 100, with this button shaded and the time button reset to white, then a reload
			// from page 1.
			OrderState=100;	
			mOrderTimeButton.setBackgroundColor(Color.WHITE);
			mOrderClickButtom.setBackgroundColor(0xFFC3C3C3);	
			Search();
			break;
	    case R.id.mOrderTimeButton:
	    	// Sort 101, with the time button shaded, then a reload from page 1.
	    	OrderState=101;
	    	mOrderTimeButton.setBackgroundColor(0xFFC3C3C3);
			mOrderClickButtom.setBackgroundColor(Color.WHITE);	
	    	Search();
			break;
		default:
			break;
		}
	}
	public void showItemLinearLayout(){
		// Toggles the order panel.
		if (mItemRelativeLayout.getVisibility()==View.GONE) {
			mItemRelativeLayout.setVisibility(RelativeLayout.VISIBLE);	
		}else {
			mItemRelativeLayout.setVisibility(RelativeLayout.GONE);
		}
	
}
	
	 @Override 
	    public boolean dispatchTouchEvent(MotionEvent ev) { 
	        // On a press, hides the keyboard when AndroidUtility.isShouldHideInput says so for the
	        // focused view and this touch, then dispatches as usual.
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
	        // Other events go to the window first and fall back to onTouchEvent when it does not
	        // consume them.
	        if (getWindow().superDispatchTouchEvent(ev)) { 
	            return true; 
	        } 
	        return onTouchEvent(ev); 
				
	    } 
}
