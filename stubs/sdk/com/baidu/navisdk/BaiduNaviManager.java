// Stand-in for the navigation SDK: no engine or route planner; launchNavigator hands the given route on as the navigator's configuration.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		// Start and success are reported at once on the caller's thread; the SDK reports success
		// or failure only after loading its engine.
		listener.engineInitStart();
		listener.engineInitSuccess();
	}

	public void launchNavigator(Activity activity, double startLatitude, double startLongitude, String startName,
			double endLatitude, double endLongitude, String endName, int mode, boolean flag, int strategy,
			OnStartNavigationListener listener) {
		Bundle config = new Bundle();
		config.putDouble("start_latitude", startLatitude);
		config.putDouble("start_longitude", startLongitude);
		config.putString("start_name", startName);
		config.putDouble("end_latitude", endLatitude);
		config.putDouble("end_longitude", endLongitude);
		config.putString("end_name", endName);
		config.putInt("mode", mode);
		config.putInt("strategy", strategy);
		listener.onJumpToNavigator(config);
	}
}
