/*
 * Asks the location client for one high-accuracy fix and hands it back to the caller as the
 * activity result. The listener is registered and the options set before start, so the first fix
 * reaches the listener, which ends the activity; onDestroy stops the client.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Finds the user's position and returns it to NearbyActivity with resultCode 1 and the extras
 * "latitude" and "longitude".
 */
public class MyLocationActivity extends Activity {
	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	public LocationClient client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_location);

		client = new LocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored, so the screen stays open and waits for the next callback.
				if (location == null)
					return;
				Intent data = new Intent();
				data.putExtra("latitude", location.getLatitude());
				data.putExtra("longitude", location.getLongitude());
				setResult(1, data);
				// Finishing right after setResult makes the first usable fix the only one
				// returned.
				finish();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		client.setLocOption(option);
		client.start();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the activity goes away, whether it finished on a fix or
		// was closed by the user.
		client.stop();
		super.onDestroy();
	}
}
