/*
 * Shows an item's title, lesson text and group text from the launching intent, and loads its
 * detail page into a WebView. The page URL is built from the screen width and the item id. A
 * year/month label can be changed through a two-wheel dialog. Tapping add sends either a user with
 * an empty Basic.UserID to the login screen, or runs ADD_Desire. ADD_Desire shows LoadingActivity
 * with request code 0 and calls BasicIndex.ADD_Desire on a background thread with the id and the
 * label's digits. MyHandler then closes the loading screen and reports success or Basic.errorMsg
 * through MyDialogActivity. The thread field blocks overlapping submissions until stopThread
 * clears it.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.ArrayWheelAdapter;
import com.quaranix.android.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SkillInfoActivity extends Activity 
{
	public TextView mTextView;
	public ImageView mBackImageView;
	public Thread thread=null;
	public TextView mTimeTextView;
	public int ScreenWidth;
	public WebView mWebView;
	public Button mAddButton;
	public String id;
	public LinearLayout mLinearLayout;
	public Context context;
	public ImageView mOK;
	public ImageView mBack;
	public Button mSearchButton;
	public String result="";
	public ArrayList<String> strlist=new ArrayList<String>();
	/**
	 * Saved wheel positions, one year/month pair per btnState value; the dialog's OK handler
	 * writes only index and mindex.
	 */
	public int index01=0;
	public int mindex01=0;
	
	public int eindex01=0;
	public int emindex01=0;
	public int index=0;
	public int mindex=0;
	
	public int eindex=0;
	public int emindex=0;
	public ArrayList<String> mlist=new ArrayList<String>();
	/**
	 * 按钮状态
	 */
	public int btnState=0;
	public TextView mKSTextView;
	public TextView mKSTextView_01;
	
	public String bengin="";
	public String end="";
	public String bengin01="";
	public String end01="";
	public Button mBeginButton;
	public Button mEndButton;
	
	public Button mBeginButton01;
	public Button mEndButton01;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_skill_info);
		context=this;
		
		// Years 2015 to 2050 give 36 entries, so wheel index i maps to year 2015+i.
		for(int i=2015;i<=2050;i++)
		{
			strlist.add(i+"年");
		}
		
		// Months below 10 get a leading zero, so every month label has two digits before the
		// suffix.
		for(int i=1;i<=12;i++)
		{
			if(i<10)
			{
				mlist.add("0"+i+"月");
			}
			else
			{
				mlist.add(i+"月");
			}
		}
		//接收参数
		Bundle bundle = getIntent().getExtras();
		mKSTextView_01=(TextView)findViewById(R.id.mKSTextView_01);
		mKSTextView=(TextView)findViewById(R.id.mKSTextView);
		mTextView=(TextView)findViewById(R.id.mTextView);
		mTimeTextView=(TextView)findViewById(R.id.mTimeTextView);
		// Starts in the same "year年month月" format that the dialog writes, so ADD_Desire's suffix
		// stripping works on either source.
		mTimeTextView.setText(AndroidUtility.GetSystemTime("yyyy年MM月"));
		
		mLinearLayout=(LinearLayout)findViewById(R.id.mLinearLayout);
		mLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				showSelectDialog();
			}
		});
		if(bundle!=null)
		{
			mTextView.setText(bundle.getString("title"));
			mKSTextView.setText("课时:"+bundle.getString("remark"));
			mKSTextView_01.setText("适用人群类别:"+bundle.getString("jyzt"));
			id=bundle.getString("id");
		}
		else
		{
			finish();
		}
		//屏幕宽度
		ScreenWidth=AndroidUtility.getScreenWidth(this, context);
		//webview
		mWebView = (WebView)findViewById(R.id.mWebView);
        //设置Web视图
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//加载详情页
		Log.i("mlog","http://portal.example:6808/web/WorkguidServlet?IWIDTH="+ScreenWidth+"&CODEID="+id+"&TYPE=6");
		mWebView.loadUrl("http://portal.example:6808/web/WorkguidServlet?IWIDTH="+ScreenWidth+"&CODEID="+id+"&TYPE=6");
        // Setting a WebViewClient makes links load inside this WebView; the super call returns
        // false, letting the WebView load the URL itself.
        mWebView.setWebViewClient(new WebViewClient() 
        {  
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {  
                return super.shouldOverrideUrlLoading(view, url);  
            }  
        }); 
		
		//关闭当前画面
		mBackImageView=(ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});	
		//加入意向
		mAddButton=(Button)findViewById(R.id.mAddButton);
		mAddButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// An empty Basic.UserID opens IsLoginActivity instead of submitting.
				if("".equals(Basic.UserID))
				{
					//去登录
					startActivity(new Intent().setClass(SkillInfoActivity.this, IsLoginActivity.class));
				}
				else
				{
					ADD_Desire();
				}
			}
		});
	}
	
	/**
	 * 添加意向
	 */
	public void ADD_Desire()
	{
		// Only one submission at a time; taps while thread is non-null are ignored.
		if(thread==null)
		{
			Intent intent=new Intent();
			intent.setClass(this, LoadingActivity.class);
			// The loading screen uses request code 0 so the handler can close it with
			// finishActivity(0).
			this.startActivityForResult(intent, 0);
			thread=new Thread(new Runnable()
			{
				public void run() 
				{
					try
					{
						// Removing both suffixes leaves the year digits followed by the two-digit
						// month. For example, year index 15 and month index 2 give "2030年03月",
						// which is sent as "203003".
						BasicIndex.ADD_Desire(id, mTimeTextView.getText().toString().replace("年", "").replace("月", ""));
					}
					catch(Exception e)
					{
						
					}
					// Posted whether or not the call threw; the handler decides the outcome from
					// Basic.errorMsg.
					mHandler.sendEmptyMessage(0);
				}
			});
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	
	/**
	 * 显示错误信息
	 * @param msg
	 */
	public void ErrorMsg(String msg)
	{
		Intent intent=new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		this.startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				SkillInfoActivity.this.finishActivity(0);
			}
		}, 1000);
	}
	
	/***
	 * 关闭线程
	 */
	private void stopThread()
	{
		if(thread!=null)
		{
			thread=null;
		}
	}

	@Override
	protected void onPause() 
	{
		stopThread();
		super.onPause();
	}
	/**
	 * 选择日期
	 */
	@SuppressWarnings("deprecation")
	private void showSelectDialog()
	{
		View view = getLayoutInflater().inflate(R.layout.select_dialog_two,null); 
		final WheelView mWheelView = (WheelView) view.findViewById(R.id.mWheelView);
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(strlist));
		// Restores the year wheel to the saved position for the current btnState; the month wheel
		// below does the same.
		switch(btnState)
		{
		case 0:
			mWheelView.setCurrentItem(index);
			break;
		case 1:
			mWheelView.setCurrentItem(eindex);
			break;
		case 2:
			mWheelView.setCurrentItem(index01);
			break;
		case 3:
			mWheelView.setCurrentItem(eindex01);
			break;
		}
		final WheelView mWheelViewRight = (WheelView) view.findViewById(R.id.mWheelViewLeft);
		mWheelViewRight.setVisibleItems(5);
		mWheelViewRight.setCyclic(false);
		mWheelViewRight.setAdapter(new ArrayWheelAdapter<String>(mlist));
		switch(btnState)
		{
		case 0:
			mWheelViewRight.setCurrentItem(mindex);
			break;
		case 1:
			mWheelViewRight.setCurrentItem(emindex);
			break;
		case 2:
			mWheelViewRight.setCurrentItem(mindex01);
			break;
		case 3:
			mWheelViewRight.setCurrentItem(emindex01);
			break;
		}
		//创建对话框
		final Dialog dialog =new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = AndroidUtility.getScreenWidthPixels(this); 
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// Dismissing by an outside tap or the back image leaves the saved indices and the label
		// unchanged.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView mTitleTextView=(TextView)view.findViewById(R.id.mTitle);
		mTitleTextView.setText("费款所属期");
		//return button
		mBack = (ImageView)view.findViewById(R.id.mBack);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		//ok button
		mOK=(ImageView)view.findViewById(R.id.mOk);
		mOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Saving both indices makes the wheels reopen at the last confirmed choice when
				// btnState is 0.
				index=mWheelView.getCurrentItem();
				mindex=mWheelViewRight.getCurrentItem();
				// Builds the label as year entry plus month entry, for example "2030年" + "03月".
				bengin=strlist.get(index)+mlist.get(mindex);
				mTimeTextView.setText(bengin);
				dialog.dismiss();
			}
		});
	}

	
	/**
	 * Created during construction on the main thread, so worker messages run on the UI thread; the
	 * weak reference keeps the handler from holding the activity alive.
	 */
	private MyHandler mHandler=new MyHandler(this);
	static class MyHandler extends Handler
	{
		WeakReference<SkillInfoActivity> mActivity;

		public MyHandler(SkillInfoActivity activity)
		{
			mActivity = new WeakReference<SkillInfoActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			final SkillInfoActivity activity = mActivity.get();
			// Clears the guard and closes the loading screen before either result dialog opens.
			activity.stopThread();
			activity.finishActivity(0);
            switch (msg.what)
            {
            case 0:
            	// Any exception while showing the result is only logged.
            	try
    			{
		            	if(!Basic.errorMsg.equals(""))
		            	{
		            		activity.ErrorMsg(Basic.errorMsg);
		            	}
		            	else
		            	{
		            		Intent intent=new Intent();
		            		intent.putExtra("msg", "成功加入意向车");
		            		intent.setClass(activity, MyDialogActivity.class);
		            		activity.startActivityForResult(intent, 0);
		            		// The success dialog stays for 1000 ms before it and this screen
		            		// close.
		            		new Handler().postDelayed(new Runnable() {
		            			
		            			@Override
		            			public void run() 
		            			{
		            				activity.finishActivity(0);
		            				//关闭当前窗口
		            				activity.finish();
		            			}
		            		}, 1000);
		            	}
		        	}
		        	catch(Exception e)
		        	{
		        		Log.i("mlog", "异常："+e.getMessage());
		        	}
            	
            	break;
            }
			super.handleMessage(msg);
		}
	}
	


}
