/*
 * Shows a paged list of medical institutions near the device, filtered by keyword and category and
 * sorted by the chosen order. onCreate opens a loading screen, builds the views and starts Baidu
 * location. Each fix calls LoadData, which fetches a page of 20 rows on a worker thread; on the
 * first load it also fetches the category list. The results are posted to the handler, which
 * appends rows to the list shared with the adapter, builds the category strip once, advances
 * pageIndex and closes the loading screen opened with request code 0. Search resets paging and
 * reloads, and a footer pull loads the next page.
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
import android.util.Log;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalInstitutionActivity extends Activity implements
		PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener,
		MyBaseAdapter.IConvertView, View.OnClickListener {
	public PullToRefreshViewController pullToRefreshViewController;
	public MyBaseAdapter myBaseAdapter = null;
	public Context context;
	public TextView mTextView;
	public ListView listView;
	public Thread thread = null;
	/**
	 * Rows bound to the adapter; they are added in the handler and cleared in Search, both on the
	 * main thread.
	 */
	public List<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Stays true until a reply with rows arrives, so a failed first load fetches the categories
	 * again on the next load.
	 */
	public boolean isFirstLoad = true;
	/**
	 * One-based page number sent with each request; the page size is fixed at 20.
	 */
	public int pageIndex = 1;
	/**
	 * Sequence number of the latest load; the handler ignores any reply tagged with an older
	 * number.
	 */
	private int loadIndex = 0;
	public int index = 0;
	public LocationClient client;
	public MyLocationListenner myListener = new MyLocationListenner();
	public double latitude;
	public double longitude;
	
	public ArrayList<String> strlist = new ArrayList<String>();
	public ArrayList<String> idlist = new ArrayList<String>();
	
	public ImageView mBackImageView;//返回
	public ImageView mOrderImageView; //排序
	public TextView mOrderClickButtom;  //按点击量排序
	public TextView mOrderTimeButton;  //按时间排序
	public LinearLayout mLinearLayout;
	public EditText mEditText; //搜索框	
	public RelativeLayout mItemRelativeLayout;
	public ImageView ivDeleteText; //清除关键字
	
	public TextView mTitle; 
	public ImageView mOrder_01;
	public ImageView mOrder_02;
	/**
	 * Sort code passed to getHospital: 100 is set by the click-count button and 101 by the time
	 * button.
	 */
	public int OrderState = 100;
	/**
	 * Category entries with "id" and "name" keys; entry 0 is the all-categories entry added in
	 * init, and loaded categories follow it.
	 */
	public List<Map<String, String>> maplist = new ArrayList<Map<String,String>>();
	/**
	 * An empty id means no category filter; it is set from the tapped category entry.
	 */
	public String TypeID = "";
	public int position = -1;  //当前选中类型 索引
	public int previousPosition = -1; //上一次选中类型 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medical_institution);
		pullToRefreshViewController = (PullToRefreshViewController) this
				.findViewById(R.id.pull_to_refresh);
		pullToRefreshViewController.setOnHeaderRefreshListener(this);
		pullToRefreshViewController.setOnFooterRefreshListener(this);
		context = this;
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		// Request code 0 is shared by every overlay here, so each finishActivity(0) closes
		// whichever of them is open.
		this.startActivityForResult(intent, 0);
		// Views and the adapter must exist before location starts, because a fix calls LoadData,
		// which reads mEditText and later notifies myBaseAdapter.
		init();
		client = new LocationClient(this);
		client.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打開gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是经纬度
		client.setLocOption(option);
		// The first fix supplies the coordinates and starts a load; until then latitude and
		// longitude hold their default 0.0.
		client.start();
	}
	
	private void init(){
		mOrder_01 = (ImageView)findViewById(R.id.mOrder_01);
		mOrder_02 = (ImageView)findViewById(R.id.mOrder_02);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "");
		map.put("name", "所有类别");
		maplist.add(map);
		
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mOrderImageView = (ImageView)findViewById(R.id.mOrderImageView);
		mOrderImageView.setOnClickListener(this); //排序
		mOrderClickButtom = (TextView)findViewById(R.id.mOrderClickButtom);
		mOrderClickButtom.setOnClickListener(this);
		mOrderTimeButton = (TextView)findViewById(R.id.mOrderTimeButton);
		mOrderTimeButton.setOnClickListener(this);
		
		//删除关键字监听
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the keyword reloads the list from page 1 with no keyword.
				mEditText.setText("");
				Search();
			}
		});
		
		mEditText = (EditText)findViewById(R.id.mEditText); 
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the box holds text.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
		     @Override 
		     public boolean onEditorAction(TextView v, int actionId,KeyEvent event) { 
		      // Any editor action starts a search; returning false keeps the default handling of
		      // the action.
		      Search();
		      return false; 
		     } 
		    });
		
		mItemRelativeLayout = (RelativeLayout)findViewById(R.id.mItemRelativeLayout);
		mItemRelativeLayout.setOnClickListener(this);
		mLinearLayout = (LinearLayout)findViewById(R.id.mLinearLayout);
		mLinearLayout.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.lsitView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the shared list; the tapped row's id and title are passed to
				// WorkGuideTypeListActivity.
				Log.i("mlog", "id:" + list.get(position).getId());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", list.get(position).getId());
				bundle.putString("title", list.get(position).getTitle());
				intent.putExtras(bundle);
				intent.setClass(MedicalInstitutionActivity.this,
						WorkGuideTypeListActivity.class);
				startActivity(intent);
			}
		});
		// The row layout is inflated by the adapter and filled through ConvertView.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.work_guide_type_nav_item,
				this.list,this);
		myBaseAdapter.setIConvertView(this);
		listView.setAdapter(myBaseAdapter);
	}
	
	/**
	 * Shows msg in MyDialogActivity and closes it after 2 seconds with finishActivity(0).
	 */
	public void ErrorMsg(String msg){
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(context, MyDialogActivity.class);
		this.startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				MedicalInstitutionActivity.this.finishActivity(0);
			}
		}, 2000);
	}

	private void LoadData() {
		// At most one load runs at a time. A call made while a load is in progress is dropped. The
		// handler clears the reference through stopThread, which lets the next load start; a search
		// clears it first, and the reply of the load it replaced is dropped.
		if (thread == null) {
				// The load number travels in arg1 so the handler can tell this reply from a later
				// one.
				final int load = ++loadIndex;
				thread = new Thread(new Runnable() {
					public void run() {
						List<ListItemModel> _list = null;
						List<Map<String, String>> _maplist = new ArrayList<Map<String, String>>();
						try {
							// Keyword, category, sort code and coordinates are read at request
							// time on the worker thread; the page is fixed at 20 rows.
							_list = BasicIndex.getHospital(TypeID, mEditText.getText().toString(), pageIndex, 20, longitude, latitude,OrderState);
							// Categories are fetched only on the first load. The handler appends
							// them after the "所有类别" entry, whose empty id means no type filter.
							if(isFirstLoad){
								List<ListItemModel> typelist = BasicIndex.getHospitalType();
								Map<String, String> map = null;
								for (ListItemModel listItemModel : typelist) {
									map = new HashMap<String, String>();
									map.put("id", listItemModel.getId());
									map.put("name", listItemModel.getTitle());
									_maplist.add(map);
								}
							}
						} catch (Exception e) {
							
						}
						// This is sent even when the load threw (no rows: null), so the loading
						// screen is always closed. The main thread adds the rows and categories.
						handler.obtainMessage(0, load, 0, new Object[] { _list, _maplist }).sendToTarget();
					}
				});
				if (!thread.isAlive()) {
					thread.start();
				}
		}
	}
	
	/**
	 * Adds one text row per category to mLinearLayout, so child index i matches maplist entry i,
	 * and marks entry 0 as selected. Tapping entry 2 while 0 is selected turns child 0 white, sets
	 * TypeID to entry 2's id, greys entry 2, stores position 2 and searches.
	 */
	public void notifyData(){
		for (int i = 0; i < maplist.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.list_view_item, null);
			final Map<String, String> map = maplist.get(i);
			// A copy of the loop index is kept for the click listener.
			final int index = i;
			final TextView textView = (TextView)view.findViewById(R.id.NameTextView);
			textView.setText(map.get("name"));
			if(i == 0){
				textView.setBackgroundColor(Color.LTGRAY);
				this.position = i;
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousPosition = position;
					if(previousPosition != -1) {
						// The previous selection is found by child index, which relies on the
						// strip holding only these rows.
						View view = mLinearLayout.getChildAt(previousPosition);
						if(view != null)
							((TextView)view.findViewById(R.id.NameTextView)).setBackgroundColor(Color.WHITE);
					}
					TypeID = map.get("id");
					textView.setBackgroundColor(Color.LTGRAY);
					position = index;
					Search();
				}
			});
			mLinearLayout.addView(view);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// If Search starts load 4 while load 3 runs, load 3's reply has arg1 3, not 4, so its
			// rows never reach the cleared list.
			if (msg.arg1 != loadIndex)
				return;
			// Clearing the reference lets the next LoadData call start a thread.
			stopThread();
			List<ListItemModel> _list = (List<ListItemModel>) ((Object[]) msg.obj)[0];
			switch (msg.what) {
			case 0:
				if (_list != null) {
					if (_list.size() > 0) {
						for (int i = 0; i < _list.size(); i++) {
							list.add(_list.get(i));
						}
					}
					// A short page, such as 13 rows, is taken as the last one and turns off footer
					// loading; Search turns it back on.
					if (_list.size() < 20) {
						pullToRefreshViewController.isRefreshFoot = false;
					}
					if(isFirstLoad){
						isFirstLoad=false;
						// The fetched categories follow the all-categories entry, and the strip is
						// built once from the full list.
						maplist.addAll((List<Map<String, String>>) ((Object[]) msg.obj)[1]);
						notifyData();
					}
					// The next footer refresh asks for the following page; a failed page is asked
					// for again. Search resets this to 1 and clears the list.
					pageIndex++;
				} else {
					Toast.makeText(MedicalInstitutionActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				myBaseAdapter.notifyDataSetChanged();
				pullToRefreshViewController.onRefreshComplete();
				break;
			}
			// With no results, the loading screen is closed and an error dialog is shown instead.
			// Otherwise (or when the load failed) the loading screen is closed after 1 second.
			if(list.size() == 0 && _list != null){
				finishActivity(0);
				ErrorMsg("无医疗机构信息");
			}else
				handler.postDelayed(new Runnable() {
					public void run() {
						MedicalInstitutionActivity.this.finishActivity(0);
					}
				}, 1 * 1000);
			super.handleMessage(msg);
		}

	};

	/**
	 * Only drops the reference so LoadData may start again; a running thread is not interrupted.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}
	
	@Override
	protected void onPause() {
		// This only drops the reference. A load that is already running still posts its result to
		// the handler, which drops it once a later load has started.
		stopThread();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates so that no further fix calls LoadData after destroy.
		client.unRegisterLocationListener(myListener);
		client.stop();
		super.onDestroy();
	}

	@Override
	public void ConvertView(int position, View convertView,final ListItemModel itemModel) {
		Vector vector = new Vector(convertView);
		TextView title = vector.getTitleTextView();
		TextView phone = vector.getPhoneTextView();
		title.setText(itemModel.getTitle());
		phone.setText(itemModel.getPhone());
		TextView navTextView = vector.getNavTextView();
		navTextView.setText(itemModel.getAddress());
		TextView mDistanceTextView = vector.getDistanceTextView();
		mDistanceTextView.setText(itemModel.getDistance());
		
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("phoneNum", itemModel.getPhone());
				intent.putExtras(bundle);
				intent.setClass(MedicalInstitutionActivity.this, DialogActivity.class);
				MedicalInstitutionActivity.this.startActivity(intent);
			}
		});
		
		//导航按钮
		navTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("elatitude", itemModel.getLatiture());//终点坐标
				bundle.putDouble("elongitude", itemModel.getLongiture());//终点坐标
				bundle.putString("address", itemModel.getAddress());
				intent.putExtras(bundle);
				intent.setClass(MedicalInstitutionActivity.this, MapNavigtionActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewController view) {
		// Requests the page after the last one received; it is dropped while a load is running.
		LoadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewController view) {
		// Pulling the header restarts the list from page 1 with the current filters.
		Search();
	}
	
	/**
	 * Hides the sort panel, shows the loading screen, and empties the list before loading so old
	 * rows disappear at once.
	 */
	private void Search(){
		if (mItemRelativeLayout.getVisibility() == View.VISIBLE) {
			mItemRelativeLayout.setVisibility(View.GONE);
		}
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		startActivityForResult(intent, 0);
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		// This must run before LoadData, or its guard would drop the call while an older load is
		// still running.
		stopThread();
		// A new search may have more than one page, so footer loading is enabled again.
		pullToRefreshViewController.isRefreshFoot = true;
		LoadData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mBackImageView:
				finish();
				break;
			case R.id.mSearchButton: //搜索按钮
				Search();
				break;
			case R.id.mOrderImageView: //排序按钮
				mItemRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
				break;
			case R.id.mCloseRelativeLayout: //关闭图层
				mItemRelativeLayout.setVisibility(RelativeLayout.GONE);
				break;
			case R.id.mOrderClickButtom: //按点击量排序
				// The chosen sort button is greyed and the other set to white, then the list
				// reloads in the new order.
				this.OrderState = 100;
				mOrderTimeButton.setBackgroundColor(Color.WHITE);
				mOrderClickButtom.setBackgroundColor(Color.rgb(195, 195, 195));
				Search();
				break;
			case R.id.mOrderTimeButton://按时间排序
				this.OrderState = 101;
				mOrderTimeButton.setBackgroundColor(Color.rgb(195, 195, 195));
				mOrderClickButtom.setBackgroundColor(Color.WHITE);
				Search();
				break;
		}
	}
	//显示图层
	public void showItemLinearLayout(){
		// Toggles the sort panel between shown and hidden.
		if(mItemRelativeLayout.getVisibility() == RelativeLayout.GONE)
			mItemRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
		else
			mItemRelativeLayout.setVisibility(RelativeLayout.GONE);
	}
	
	/*
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, which keeps the previous coordinates.
			if (location == null)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Each fix that arrives while no load is running starts one, using the page number
			// reached so far.
			LoadData();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
	    // 必不可少，否则所有的组件都不会有TouchEvent了
	    if (getWindow().superDispatchTouchEvent(ev)) {
	        return true;
	    }
	    return onTouchEvent(ev);
	    }
}
