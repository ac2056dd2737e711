/*
 * Hosts the app's four main screens as TabHost tabs. A bottom RadioGroup serves as the tab
 * switcher: onCheckedChanged selects a tab by tag, and UpdateTab restyles every radio button.
 * onCreate first installs StrictMode policies, then starts the Baidu navigation engine, whose
 * success callback sets mIsEngineInitSuccess. The third tab is shown only when Basic.UserID is
 * non-empty; otherwise the main screen is restarted with LoginActivity on top.
 */
package com.quaranix.android.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.quaranix.android.data.Basic;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    
    private RadioGroup group;
    
    public TabHost tabHost;
    
    public static final String TAB_ITEM_1 = "tabItem1";
    
    public static final String TAB_ITEM_2 = "tabItem2";
    
    public static final String TAB_ITEM_3 = "tabItem3";
    
    public static final String TAB_ITEM_4 = "tabItem4";
    
    public static final String TAB_ITEM_5 = "tabItem5";
    
    // 百度地图初始化成功与否的判断开关
    public boolean mIsEngineInitSuccess = false;
    
    /**
     * Records 0, 1 or 3 for the home, nearby and more tabs. The third-tab branch leaves it
     * unchanged.
     */
    public int index = 0;
    
    // 百度地图初始化侦听器
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
        @Override
        public void engineInitSuccess() {
            // 导航initEngine成功后的回调，使用导航引擎的功能的前提是引擎初始化成功
            mIsEngineInitSuccess = true;
            Log.i("mlog", "mIsEngineInitSuccess:" + mIsEngineInitSuccess);
        }
        
        @Override
        public void engineInitStart() {
        }
        
        @Override
        public void engineInitFail() {
        }
    };
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ---------------strict模式处理--------------------
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // On API levels above Gingerbread MR1, main-thread disk and network access is logged.
            // A leaked SQLite object kills the process, because of penaltyDeath. Both policies are
            // set before super.onCreate, so they cover the rest of startup.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                    .detectNetwork() // or .detectAll() for all detectable
                                     // problems
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
                    .penaltyDeath().build());
        }
        // ---------------------------------------------
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(R.layout.activity_main);
        
        // -----------------百度地图导航引擎初始化--------------
        BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int status, String msg) {
            }
        });
        // ----------------------------------------------
        
        InitTabHost();
    }
    
    /**
     * Returns the external storage path only when the state is MEDIA_MOUNTED. Any other state,
     * such as a read-only mount, gives null.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
    
    private void InitTabHost() {
        group = (RadioGroup)findViewById(R.id.main_radio);
        // The listener is attached before the tabs exist, but it only fires on later radio
        // changes.
        group.setOnCheckedChangeListener(this);
        
        // 从TabActivity中获取TabHost
        tabHost = this.getTabHost();
        // 创建一个TabSpec
        TabHost.TabSpec tab1 = this.tabHost.newTabSpec(TAB_ITEM_1);
        TabHost.TabSpec tab2 = this.tabHost.newTabSpec(TAB_ITEM_2);
        TabHost.TabSpec tab3 = this.tabHost.newTabSpec(TAB_ITEM_3);
        TabHost.TabSpec tab4 = this.tabHost.newTabSpec(TAB_ITEM_4);
        // Each tab's tag is the string that onCheckedChanged passes to setCurrentTabByTag.
        tab1.setIndicator(TAB_ITEM_1).setContent(new Intent(this, IndexActivity.class));
        tab2.setIndicator(TAB_ITEM_2).setContent(new Intent(this, NearbyActivity.class));
        tab3.setIndicator(TAB_ITEM_3).setContent(new Intent(this, SettingActivity.class));
        tab4.setIndicator(TAB_ITEM_4).setContent(new Intent(this, MoreActivity.class));
        // 全部添加完成后，执行如下方法，添加TabSpec
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
        tabHost.addTab(tab4);
        
        // Switching tabs in code does not touch the RadioGroup, so UpdateTab is called directly to
        // highlight the home button.
        tabHost.setCurrentTab(0);
        UpdateTab(R.id.main_index_view);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.main_index_view:
            index = 0;
            tabHost.setCurrentTabByTag(TAB_ITEM_1);
            UpdateTab(checkedId);
            break;
        case R.id.main_needby_view:
            index = 1;
            tabHost.setCurrentTabByTag(TAB_ITEM_2);
            UpdateTab(checkedId);
            break;
        
        case R.id.main_my_view:
            // 未登录时重新打开主界面并跳转到登录界面
            if (Basic.UserID == "") {
                finish();
                startActivity(new Intent().setClass(this, MainActivity.class));
                startActivity(new Intent().setClass(this, LoginActivity.class));
                UpdateTab(R.id.main_index_view);
            }
            else {
                tabHost.setCurrentTabByTag(TAB_ITEM_3);
                UpdateTab(checkedId);
            }
            break;
        case R.id.main_more_view:
            index = 3;
            tabHost.setCurrentTabByTag(TAB_ITEM_4);
            UpdateTab(checkedId);
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Highlights the button whose ID matches and resets all the others. For example,
     * main_more_view gives the fourth button the highlight text color and table_more_check, while
     * the other three get the plain color and icons. The background color is the same in both
     * cases.
     */
    public void UpdateTab(int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton)group.getChildAt(i);
            if (null != button) {
                if (button.getId() == checkedId) {
                    button.setTextColor(0xffffa000);
                    button.setBackgroundColor(0xfff5f5f5);
                    switch (button.getId()) {
                    case R.id.main_index_view:
                        // The icon goes in the top slot, above the button text.
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_home_check, 0, 0);
                        break;
                    case R.id.main_needby_view:
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.table_search_check, 0, 0);
                        break;
                    case R.id.main_my_view:
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.table_user_check, 0, 0);
                        break;
                    
                    case R.id.main_more_view:
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.table_more_check, 0, 0);
                        break;
                    default:
                        break;
                    }
                    
                }
                else {
                    button.setTextColor(0xffc3c3c3);
                    button.setBackgroundColor(0xfff5f5f5);
                    switch (button.getId()) {
                    case R.id.main_index_view:
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_home, 0, 0);
                        break;
                    case R.id.main_needby_view:
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.table_search, 0, 0);
                        break;
                    case R.id.main_my_view:
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.table_user, 0, 0);
                        break;
                    
                    case R.id.main_more_view:
                        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.table_more, 0, 0);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Back key releases reach an empty branch, and every key event is passed to super, so Back
        // keeps its default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_UP) {
            }
            
        }
        return super.dispatchKeyEvent(event);
    }
}
