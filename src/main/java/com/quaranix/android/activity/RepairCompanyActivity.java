/*
 * Lists repair records page by page, filtered by the two text fields and a start year picked on a
 * wheel dialog. Search clears the list, shows LoadingActivity under request code 0 and calls
 * LoadData. LoadData's background thread fetches one page from BasicIndex.getRepairList and posts
 * it to MyHandler, tagged with a load number. On the main thread the handler drops stale replies,
 * appends the rows, advances pageIndex, and then either closes the loading screen or shows a
 * pending error. Pulling the header reruns Search, pulling the footer fetches the next page, and
 * tapping a row opens RepairInfoActivity with that row's id.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.ArrayWheelAdapter;
import com.quaranix.android.widget.PullToRefreshViewController;
import com.quaranix.android.widget.PullToRefreshViewController.OnFooterRefreshListener;
import com.quaranix.android.widget.PullToRefreshViewController.OnHeaderRefreshListener;
import com.quaranix.android.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 维修单位查询
 *
 */
public class RepairCompanyActivity extends Activity implements OnHeaderRefreshListener,
		OnFooterRefreshListener,MyBaseAdapter.IConvertView,OnClickListener {
	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * Reference to the running loader; null means LoadData may start a new one. Clearing it does
	 * not stop the thread itself.
	 */
	public Thread thread = null;
	/**
	 * Rows shown by the list view. The adapter reads this same list, so the handler appends to it
	 * and Search clears it, both on the main thread.
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	
	public PullToRefreshViewController pullToRefreshViewController;
	public boolean isFirstLoad = true;// 判断是否第一次加载数据
	/**
	 * Next page to request. Search resets it to 1 and each page that arrives advances it by one.
	 */
	public int pageIndex = 1;
	/**
	 * Number of the latest load, raised by LoadData and carried back in the reply's arg1. Example:
	 * a search during load 1 starts load 2, so the late reply of load 1 (arg1 is 1) no longer
	 * matches and is dropped.
	 */
	private int loadIndex = 0;

	public Context context;
	public String id;
	
	public ImageView mBack;
	public ImageView mOK;
	
	/** 选择项  */
	public int index01 = 0;
	public int mindex01 = 0;
	public int eindex01 = 0;
	public int emindex01 = 0;
	
	/** 选择项  */
	public int index = 2015;
	public int mindex = 0;
	public int eindex = 0;
	public int emindex = 0;
	
	/**
	 * Wheel entries: position 0 is the cancel entry, then "2013年" to "2020年", nine entries in all.
	 */
	public ArrayList<String> strlist = new ArrayList<String>();
	public ArrayList<String> mlist = new ArrayList<String>();
	
	/** 日期选择状态  */
	public int btnState = 0;
	
	/**
	 * Start-year filter sent with every page. It starts as "2015" to match the button text set in
	 * init, and the cancel entry clears it to "".
	 */
	public String bengin = "2015";
	public String end = "";
	
	public String bengin01 = "";
	public String end01 = "";

	public ListView listView;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. The handler holds
	 * the activity only weakly, so it does not keep the activity alive.
	 */
	public MyHandler mHandler = new MyHandler(this);
	
	static class MyHandler extends Handler {
		WeakReference<RepairCompanyActivity> mActivity;

	    public MyHandler(RepairCompanyActivity activity) {
	    	mActivity = new WeakReference<RepairCompanyActivity>(activity);
	    }
		
		@Override
		public void handleMessage(Message msg) {
			RepairCompanyActivity activity = mActivity.get();
			// A reply of a load that a later one replaced (a search) is dropped.
			if (msg.arg1 != activity.loadIndex)
				return;
			// Clears the thread reference so the next pull or search can start a load.
			activity.stopThread();
			switch (msg.what) {
			case 0:
				// The fetched page, or null when the fetch threw.
				List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							activity.list.add(_list.get(i));
						}
					}
					// A page shorter than the 20 rows requested is the last one, so footer loading
					// is switched off. For example, if 7 rows arrive, paging stops until Search
					// turns it back on. A null page leaves paging on.
					if (_list.size() <20) {
						activity.pullToRefreshViewController.isRefreshFoot = false;
					}
					// Advances only for a page that arrived, so a failed page is asked for again.
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				// Runs for both outcomes, so the pull-to-refresh indicator always stops.
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				break;

			}
			// Basic.errorMsg is shared static state. A message there closes the loading screen at
			// once, opens the error dialog and is then cleared; otherwise the loading screen
			// closes after one second.
			if(Basic.errorMsg != ""){
				activity.finishActivity(0);
				activity.ErrorMsg(Basic.errorMsg);
				Basic.errorMsg = "";
			}else{
				activity.mHandler.postDelayed(new Runnable() {
					public void run() {
						activity.finishActivity(0);
					}
				}, 1000);
			}
			super.handleMessage(msg);
		}
	}
	
	public ImageView ivDeleteText;
	public ImageView ivNumDeleteText;
	public EditText mEditText;
	public EditText mNumEditText;
	public TextView mTitle;
	public ImageView mBackImageView;
	public Button mBeginButton;
	public Button mBeginButton01;
	public Button mEndButton;
	public Button mEndButton01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_repair_company);

		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		
		context = this;
		init();
	}
	
	/**
	 * Builds the year wheel entries and wires the two filter fields, their clear icons, the date
	 * button and the result list.
	 */
	private void init(){

		strlist.add("取消选择");
		for(int i = 2013; i <= 2020 ; i++){
			// When the loop reaches 2015, index becomes 3, its position after the cancel entry,
			// 2013 and 2014. This makes the wheel first open on the default start year.
			if(i == 2015){
				index = 3;
			}
			strlist.add(i+"年");
		}
		
		mlist.add("取消选择");
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				mlist.add("0" + i + "月");
			} else {
				mlist.add(i + "月");
			}
		}
		
	    ivDeleteText = (ImageView)findViewById(R.id.ivDeleteText);
	    // Clearing the name filter searches again at once, so the list is never left filtered by
	    // text that is no longer shown.
	    ivDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
				Search();
			}
		});
	    
	    ivNumDeleteText = (ImageView)findViewById(R.id.ivNumDeleteText);
	    ivNumDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mNumEditText.setText("");
				Search();
			}
		});
	    
	    mEditText = (EditText)findViewById(R.id.mEditText);
	    //输入框里的文字发生变化后调用的方法
	    mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    // Shows the clear icon only while the field holds text.
	    mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					ivDeleteText.setVisibility(View.GONE);
				}else{
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
	    //监听软键盘按钮
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Any editor action runs a new search. Returning false leaves the action to the
                // field's default handling as well.
                Search();
                return false;
            }     
        });
		
		mNumEditText = (EditText)findViewById(R.id.mNumEditText);
	    //输入框里的文字发生变化后调用的方法
		mNumEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mNumEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					ivNumDeleteText.setVisibility(View.GONE);
				}else{
					ivNumDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
	    //监听软键盘按钮
		mNumEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                Search();
                return false;
            }     
        });
		
		mTitle = (TextView)findViewById(R.id.mTitle);
		
		mBeginButton = (Button)findViewById(R.id.mBeginButton);
		mBeginButton.setOnClickListener(this);
		mBeginButton.setText("2015");
		
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
	
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Positions match list because the adapter is built over it.
				startActivity(new Intent().setClass(RepairCompanyActivity.this, RepairInfoActivity.class).putExtra("id", list.get(position).getId()));
			}
		});
		// The adapter calls back into ConvertView on this activity to fill each row from list.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.payment_company_item, list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
	}
	
	/**
	 * At most one loader runs at a time. While thread is non-null, further calls do nothing until
	 * the handler, onPause or a search clears it. Pages hold 20 rows.
	 */
	private void LoadData() {
		if (thread == null) {
			// Numbered before the thread starts so that its reply can be matched against
			// loadIndex.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					List<ListItemModel> _list = null;
					try {
						// The filters and pageIndex are read when the thread runs, so the reset
						// that Search makes just before is what gets requested.
						_list = BasicIndex.getRepairList(mEditText.getText().toString(),mNumEditText.getText().toString(), bengin, end, bengin01, end01, pageIndex, 20);
					} catch (Exception e) {
						Log.i("mlog", "异常：" + e.getMessage());
					}
					// Sent on success and on exception alike (no rows: null), so the loading screen
					// always closes and the thread reference is always cleared. The main thread
					// adds the rows.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Opens MyDialogActivity with the message under request code 0 and closes it after two seconds
	 * through finishActivity(0).
	 */
	public void ErrorMsg(String msg){
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(RepairCompanyActivity.this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity(0);
			}
		}, 2000);
	}
	
	/**
	 * 停止当前线程
	 */
	private void stopThread() {
		// Only drops the reference. A running fetch still finishes and posts its reply, which
		// MyHandler keeps or drops by load number.
		if (thread != null) {
			thread = null;
		}
	}
	
	@Override
	protected void onPause() {
		// Lets a new load start after the activity returns, even while an older fetch is still
		// under way.
		stopThread();
		super.onPause();
	}

	public String name = "";
	@Override
	public void ConvertView(int position, View convertView, ListItemModel itemModel) {
		if("".equals(name)){
			name = itemModel.getTitle();
			mTitle.setText("姓名："+itemModel.getTitle());
		}
		Log.i("mlog", "姓名："+itemModel.getTitle());
		// Vector wraps the row view and hands back its text views, each of which is filled from a
		// model field.
		Vector vector = new Vector(convertView);
		
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getPublishertime());
		
		TextView mPriceTextView = vector.getPriceTextView();
		mPriceTextView.setText(itemModel.getRemark());
		
		TextView mPublishertimeTextView = vector.getPublisherTimeTextView();
		mPublishertimeTextView.setText(itemModel.getPrice());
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
	 * The page and list are reset before LoadData so the first page replaces the old rows instead
	 * of adding to them. A load still running is replaced, and paging is on again.
	 */
	private void Search(){
		name = "";
		Intent intent = new Intent();
		intent.setClass(RepairCompanyActivity.this, LoadingActivity.class);
		// This is the screen that the handler closes with finishActivity(0) once the page arrives.
		startActivityForResult(intent, 0);
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		stopThread();
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}

	@Override
	public void onClick(View v) {
		// Each date button stores btnState before opening the wheel, so the dialog's OK knows
		// which bound it edits.
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mSearchButton:
			Search();
			break;
		case R.id.mBeginButton:
			btnState = 0;
			showSelectDialog(context);
			break;
		case R.id.mEndButton:
			btnState = 1;
			showSelectDialog(context);
			break;
		case R.id.mBeginButton01:
			btnState = 2;
			showSelectDialog(context);
			break;
		case R.id.mEndButton01:
			btnState = 3;
			showSelectDialog(context);
			break;
		default:
			break;
		}
	}
	
	private void showSelectDialog(Context context) {
		// Shows strlist on a five-row, non-cyclic wheel that starts at index, in a full-width
		// dialog that closes on an outside touch.
		View view = getLayoutInflater().inflate(R.layout.select_dialog, null);
		final WheelView mWheelView = (WheelView)view.findViewById(R.id.mWheelView);
       	mWheelView.setVisibleItems(5);  
       	mWheelView.setCyclic(false);
       	mWheelView.setAdapter(new ArrayWheelAdapter<String>(strlist));
       	mWheelView.setCurrentItem(index);
       	
    	final Dialog dialog = new Dialog(RepairCompanyActivity.this, R.style.transparentFrameWindowStyle);
   		dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   		Window window = dialog.getWindow();
   		window.setWindowAnimations(R.style.main_menu_animstyle);
   		WindowManager.LayoutParams wl = window.getAttributes();
   		wl.x = 0;
   		wl.y = AndroidUtility.getScreenWidthPixels(RepairCompanyActivity.this);
   		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
   		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
   		dialog.onWindowAttributesChanged(wl);
   		dialog.setCanceledOnTouchOutside(true);
   		dialog.show();
   		
   	 	// This local mTitle is the dialog's own title view, not the activity's field.
   	 	TextView mTitle = (TextView)view.findViewById(R.id.mTitle);
   		mTitle.setText("费款所属期");

    	mBack = (ImageView)view.findViewById(R.id.mBack);
    	mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	mOK = (ImageView)view.findViewById(R.id.mOk);
    	mOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only btnState 0 changes a filter; any other state just closes the dialog.
				switch (btnState) {
				case 0:
					// Kept in index so the next dialog reopens on this entry. Position 0 clears
					// the start filter. Any other position strips the suffix, so "2016年" gives
					// bengin "2016". A new search then runs.
					index = mWheelView.getCurrentItem();
					if(index != 0){
						bengin = strlist.get(index).replace("年", "");
						mBeginButton.setText(strlist.get(index));
					}else{
						bengin = "";
						mBeginButton.setText("开始费款所属期");
					}
					Search();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// On a press, the keyboard is hidden when AndroidUtility.isShouldHideInput judges the
    	// touch to be outside the focused field, and the event is then dispatched normally.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (AndroidUtility.isShouldHideInput(v, ev)) {	        	
	            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            if (imm != null) {
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	        return super.dispatchTouchEvent(ev);
    	}
 
		// Other events go to the window first and fall back to onTouchEvent, as Activity does by
		// default.
		if (getWindow().superDispatchTouchEvent(ev)) {
		    return true;
		}
		return onTouchEvent(ev);
    }
}
