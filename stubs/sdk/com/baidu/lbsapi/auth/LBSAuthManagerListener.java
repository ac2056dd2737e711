// Stand-in for the map SDK's key-check listener interface; the navigation stand-in never calls it.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
