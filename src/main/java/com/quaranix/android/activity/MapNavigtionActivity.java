/*
 * Reads start and end coordinates and an address from the launching intent's extras. It shifts
 * both points by the same fixed amounts and asks BaiduNaviManager to start navigation. When the
 * SDK calls back, this screen closes and BNavigatorActivity opens with the SDK's configuration
 * bundle.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.baidu.navisdk.BaiduNaviManager;

public class MapNavigtionActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(R.layout.activity_map_navigation);
        init();
    }
    
    private void init() {
        // The caller must supply extras. getDouble returns 0.0 for any coordinate key that is
        // missing.
        Bundle bundle = this.getIntent().getExtras();
        double latitude = bundle.getDouble("latitude");
        double longitude = bundle.getDouble("longitude");
        double elatitude = bundle.getDouble("elatitude");
        double elongitude = bundle.getDouble("elongitude");
        String address = bundle.getString("address");
        
        Log.i("mlog", "导航信息:latitude:" + latitude + "--longitude:" + longitude + "---elatitude:" + elatitude
                + "---elongitude:" + elongitude + "---address:" + address);
        launchNavigator(latitude, longitude, elatitude, elongitude, address);
        
    }
    
    private void launchNavigator(double latitude, double longitude, double elatitude, double elongitude, String address) {
        // 起点和终点坐标均做固定偏移修正后再发起导航
        BaiduNaviManager.getInstance()
                .launchNavigator(this, latitude - 0.005118, longitude - 0.006519, "我的位置", elatitude - 0.005118,
                        elongitude - 0.006519, address, 2, true,
                        1, new BaiduNaviManager.OnStartNavigationListener() {
                            
                            @Override
                            public void onJumpToNavigator(Bundle configParams) {
                                Log.i("mlog", "123");
                                // This screen finishes first, so Back from navigation does not
                                // return to it.
                                finish();
                                Intent intent = new Intent(MapNavigtionActivity.this, BNavigatorActivity.class);
                                // The SDK's configuration bundle is passed on unchanged as the new
                                // screen's extras.
                                intent.putExtras(configParams);
                                startActivity(intent);
                            }
                            
                            @Override
                            public void onJumpToDownloader() {
                                
                            }
                            
                        });
    }
    
}
