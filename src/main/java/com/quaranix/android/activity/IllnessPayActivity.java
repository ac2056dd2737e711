/*
 * Shows a paged list of illness payment records, filtered by a begin and an end settlement period
 * that the user picks from year and month wheels in a bottom dialog. A background thread fetches
 * one page of 20 rows for the current pageIndex and the begin and end filters, then posts the rows
 * to MyHandler on the main thread. MyHandler appends the rows, advances the page and closes the
 * loading screen that onCreate and Search open. A footer pull loads the next page. A header pull
 * or the search button empties the list and starts again from page 1. A number kept in loadIndex
 * tags each load so that replies from replaced loads are dropped.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.quaranix.android.widget.ArrayWheelAdapter;
import com.quaranix.android.widget.PullToRefreshViewController;
import com.quaranix.android.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull listener, row binder for MyBaseAdapter and click listener for the back,
 * search and period buttons.
 */
public class IllnessPayActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener, MyBaseAdapter.IConvertView, View.OnClickListener{

	public PullToRefreshViewController pullToRefreshViewController;
	public MyBaseAdapter myBaseAdapter = null;
	public Thread thread = null;
	/**
	 * Backing list shared with myBaseAdapter; rows are added only by MyHandler on the main thread
	 * and removed only by Search.
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	public ListView listView;
	public boolean isFirstLoad = true;
	/**
	 * Page number sent to the fetch, starting at 1; Search resets it and MyHandler increments it
	 * once per page that arrives.
	 */
	public int pageIndex = 1;
	/**
	 * Incremented by each LoadData; a reply is kept only if it carries the current value.
	 */
	private int loadIndex = 0;
	
	public ImageView mBackImageView;//返回按钮
	
	public Button mBeginButton;
	
	public Context context;
	
	public ImageView mBack;
	
	public ImageView mOK;
	
	/**
	 * index and mindex are the confirmed year and month wheel positions for the begin period, and
	 * eindex and emindex are those for the end period; 0 means no choice.
	 */
	public int index = 0;
	
	public int mindex = 0;
	
	public int eindex = 0;
	
	public int emindex = 0;
	
	/**
	 * Position 0 is the cancel entry and position i holds year 1969+i, so 1970 sits at 1 and 2050
	 * at 81.
	 */
	public ArrayList<String> strlist = new ArrayList<String>();//年份
	
	public ArrayList<String> mlist = new ArrayList<String>();//月份
	
	public Button mEndButton;
	
	public Button mSearchButton;
	
	/**
	 * Tells the shared dialog which period it edits: 0 for begin, 1 for end.
	 */
	public int btnState = 0;
	
	/**
	 * Begin filter sent to the fetch: empty, a year such as "2020", or a year and month such as
	 * "202003".
	 */
	public String bengin = "";
	
	public String end = "";
	
	public String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illness_pay);
		pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		Intent in = new Intent();
		in.setClass(this, LoadingActivity.class);
		// Request code 0 is what MyHandler later passes to finishActivity to close this loading
		// screen.
		startActivityForResult(in, 0);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		strlist.add("取消选择");
		for (int i = 1970; i <= 2050; i++) {
			strlist.add(i+"年");
		}
		
		mlist.add("取消选择");
		for (int i = 1; i <= 12; i++) {
			// Pads to two digits, so the labels run "01月" to "12月" and a chosen month adds exactly
			// two characters to the filter.
			if (i < 10) {
				mlist.add("0"+i+"月");
			}else{
				mlist.add(i+"月");
			}
		}
				
		mBeginButton = (Button)findViewById(R.id.mBeginButton);
		mBeginButton.setOnClickListener(this);
		mEndButton = (Button)findViewById(R.id.mEndButton);
		mEndButton.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mSearchButton = (Button)findViewById(R.id.mSearchButton);
		mSearchButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The position indexes list directly, because the adapter is built on that same
				// list.
				bundle.putString("remark", list.get(position).getRemark());
				intent.putExtras(bundle);
				intent.setClass(IllnessPayActivity.this, IllnessPayInfoActivity.class);
				IllnessPayActivity.this.startActivity(intent);
			}
		});
		myBaseAdapter = new MyBaseAdapter(this, R.layout.payment_item, list, this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
		LoadData();
	}
	
	/**
	 * 加载数据
	 */
	private void LoadData(){

		// Only one load runs at a time for a footer pull: a new thread starts only while thread is
		// null, and the handler clears it after each load finishes.
		if (thread == null) {
			// A reply whose number is no longer loadIndex belongs to a load that a later one
			// replaced (a search, or a load after a pause), and is dropped.
			final int load = ++loadIndex;
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<ListItemModel> _list = null;
					try {
						// Asks for page pageIndex with 20 rows, passing two empty strings ahead of
						// the begin and end filters; an exception leaves _list null.
						_list = BasicIndex.getIllnessPaymentList("", "", bengin, end, pageIndex, 20);
					} catch (Exception ex) {
						
					}
					// The rows go to the main thread, which adds them; no rows (null) tells of a
					// failed fetch. Sent either way, so the handler always clears the thread,
					// refreshes the list and closes the loading screen.
					mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
				}
			});

			// A freshly built thread is not yet alive, so it is started here.
			if (!(thread.isAlive())) {
				thread.start();
			}
		}
	}
	
	/**
	 * Only drops the reference, which lets LoadData start a new thread; a thread already running
	 * still sends its reply, and MyHandler ignores that reply if a newer load has started.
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
	public void ConvertView(int position, View convertView,ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView titleTextView = vector.getTitleTextView();
		titleTextView.setText(itemModel.getPublishertime());
		TextView mPriceTextView = vector.getPriceTextView();
		mPriceTextView.setText(itemModel.getPrice());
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
	 * 搜索
	 */
	private void Search(){
		// Reopens the loading screen and empties the list before the new load, so rows from the
		// old filter never stay on screen.
		Intent in = new Intent();
		in.setClass(this, LoadingActivity.class);
		startActivityForResult(in, 0);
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
		switch(v.getId()){
		case R.id.mBackImageView:
			this.finish();
			break;
		case R.id.mSearchButton:
			//搜索条件查询
			Search();
			break;
		case R.id.mBeginButton:
			// Set before the dialog opens because the dialog reads btnState to pick its starting
			// positions and to decide which period its OK button writes.
			btnState = 0;
			showSelectDialog(context);
			break;
		case R.id.mEndButton:
			btnState = 1;
			showSelectDialog(context);
			break;
		}
	}
	
	/**
	 * 日期选择
	 * Dialog
	 */
	private void showSelectDialog(Context context){
		View view = getLayoutInflater().inflate(R.layout.select_dialog_two, null);
		final  WheelView mWheelView = (WheelView)view.findViewById(R.id.mWheelView);//年份
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(strlist));
		// Each wheel opens on the last confirmed position for the button that was tapped, or on
		// the cancel entry the first time.
		switch(btnState){
		case 0:
			mWheelView.setCurrentItem(index);
			break;
		case 1:
			mWheelView.setCurrentItem(eindex);
			break;
		}
		// This wheel holds the month list even though its layout id and variable name say
		// otherwise.
		final  WheelView mWheelViewRight = (WheelView)view.findViewById(R.id.mWheelViewLeft);//月份
		mWheelViewRight.setVisibleItems(5);
		mWheelViewRight.setCyclic(false);
		mWheelViewRight.setAdapter(new ArrayWheelAdapter<String>(mlist));
		switch(btnState){
		case 0:
			mWheelViewRight.setCurrentItem(mindex);
			break;
		case 1:
			mWheelViewRight.setCurrentItem(emindex);
			break;
		}

		final  Dialog dialog = new  Dialog(this, R.style.transparentFrameWindowStyle);                                                
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();                                        
		// 设置窗口弹出动画                                               
		window.setWindowAnimations(R.style.main_menu_animstyle);                                          
		//  获取对话框当前的参数值                                                
		WindowManager.LayoutParams wl = window.getAttributes();                                       
		// 设置窗口出现的位置                                               
		wl.x =  0;                                              
		wl.y =  AndroidUtility.getScreenWidthPixels(this);                                          
		// 宽度控制                                   
		wl.width =  ViewGroup.LayoutParams.FILL_PARENT;
		//高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);                                        
		// 设置点击外围解散                                   
		dialog.setCanceledOnTouchOutside( true);                                        
		dialog.show();
		TextView mTitle = (TextView)view.findViewById(R.id.mTitle);
		mTitle.setText("选择结算期");
		mBack = (ImageView)view.findViewById(R.id.mBack);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		mOK = (ImageView)view.findViewById(R.id.mOk);
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(btnState){
				case 0:
					// Example: year position 51 ("2020年") and month position 3 ("03月") give bengin
					// "202003" and the button text "2020年03月". With month position 0 the filter
					// becomes "2020" and the text becomes "2020年".
					index = mWheelView.getCurrentItem();
					mindex = mWheelViewRight.getCurrentItem();
					if (index != 0) {
						bengin = strlist.get(index).replace("年", "");
						if (mindex != 0) {
							bengin += mlist.get(mindex).replace("月", "");
						}
						// Removing the cancel label leaves only the year when no month is chosen.
						mBeginButton.setText(strlist.get(index)+mlist.get(mindex).replace("取消选择", ""));
					}else{
						// Cancelling the year clears the whole filter and ignores the month wheel.
						bengin = "";
						mBeginButton.setText("开始结算期");
					}
					break;
				case 1:
					eindex = mWheelView.getCurrentItem();
					emindex = mWheelViewRight.getCurrentItem();
					if (eindex != 0) {
						end = strlist.get(eindex).replace("年", "");
						if (emindex != 0) {
							end += mlist.get(emindex).replace("月", "");
						}
						mEndButton.setText(strlist.get(eindex)+mlist.get(emindex).replace("取消选择", ""));
					}else{
						end = "";
						mEndButton.setText("截至结算期");
					}
					break;
				}
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
	    // On a touch down, hides the soft keyboard from the focused view when
	    // AndroidUtility.isShouldHideInput returns true, then dispatches as usual. Other actions
	    // go to the window first and fall back to onTouchEvent.
	    boolean handled = false;
	    if(ev.getAction() == MotionEvent.ACTION_DOWN)
	    {
	        View v = getCurrentFocus();
	        if(AndroidUtility.isShouldHideInput(v, ev))
	        {
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            if(imm != null)
	            {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	        handled = super.dispatchTouchEvent(ev);
	    }
	    else
	    {
	        handled = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
	    }
	    return handled;
	}
	
	/**
	 * Holds the activity only through a WeakReference, so a pending message does not keep it
	 * reachable after it is gone.
	 */
	static class MyHandler extends Handler {
		WeakReference<IllnessPayActivity> mActivity;

		public MyHandler(IllnessPayActivity activity) {
			mActivity = new WeakReference<IllnessPayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final IllnessPayActivity activity = mActivity.get();
			// Drops a reply tagged with an older load number, for example a page still being
			// fetched when Search started a new first page.
			if (msg.arg1 != activity.loadIndex)
				return;
			// Clearing the thread here is what allows the next footer refresh to load again.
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
					// A page with fewer than 20 rows is taken as the last one, so footer paging
					// stops until Search turns it back on.
					if (_list.size() < 20) {
						activity.pullToRefreshViewController.isRefreshFoot=false;
					}
					// Advanced only for a page that arrived, so the next footer refresh asks for
					// the following page, and a failed page is asked for again.
					activity.pageIndex++;
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				// Runs even when the fetch failed, so the pull indicator is always reset.
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.pullToRefreshViewController.onRefreshComplete();
				break;
			}
			// 关闭加载界面
			activity.mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Closes the loading screen opened with request code 0, one second after the
					// reply is handled.
					activity.finishActivity(0);
				}
			}, 1000);
			super.handleMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there, where the list and views may be changed.
	 */
	public MyHandler mHandler = new MyHandler(this);
	
}
