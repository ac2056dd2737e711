// Stand-in for the map SDK's initializer: the map engine is not rebuilt, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
