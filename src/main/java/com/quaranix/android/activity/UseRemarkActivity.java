/*
 * Shows a help page in a WebView, sized to the screen width. The worker thread started by LoadData
 * only posts message 0. The handler on the main thread looks up the WebView, loads a page whose
 * address carries the width, and closes the loading screen 1000 ms later with finishActivity(0).
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.utility.AndroidUtility;

import java.lang.ref.WeakReference;

/**
 * 使用说明
 */
public class UseRemarkActivity extends Activity implements View.OnClickListener {
    /**
     * 返回
     **/
    public ImageView mBackImageView;
    /**
     * 上下文
     **/
    public Context context;
    /**
     * Thread
     **/
    public Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_use_remark);
        context = this;
        Intent intent = new Intent();
        intent.setClass(UseRemarkActivity.this, LoadingActivity.class);
        // Request code 0 lets the handler close this loading screen with finishActivity(0).
        startActivityForResult(intent, 0);
        Init();
    }

    public WebView mWebView;
    public int ScreenWidth;

    /**
     * 初始化
     */
    private void Init() {
        // The width is read before LoadData so the handler can put it in the page address.
        ScreenWidth = AndroidUtility.getScreenWidth(UseRemarkActivity.this, context);
        mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);
        LoadData();
    }

    /**
     * 加载数据
     */
    private void LoadData() {
        // A set thread means message 0 is still pending; onPause clears it, so a later call could
        // post again.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // All the work happens on the main thread; this thread only hands off to the
                    // handler.
                    mHandler.sendEmptyMessage(0);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * 停止线程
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

    public MyHandler mHandler = new MyHandler(this);

    static class MyHandler extends Handler {
        WeakReference<UseRemarkActivity> mActivity;

        public MyHandler(UseRemarkActivity activity) {
            mActivity = new WeakReference<UseRemarkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UseRemarkActivity useRemarkActivity = mActivity.get();
            // The WebView is looked up here on the main thread, not in Init, and stored in the
            // public field.
            useRemarkActivity.mWebView = (WebView) useRemarkActivity.findViewById(R.id.mWebView);
            // ScreenWidth fills the IWIDTH parameter; the other two parameters are fixed.
            String url = "http://portal.example:6808/web/WorkguidServlet?IWIDTH=" + useRemarkActivity.ScreenWidth + "&CODEID=0&TYPE=3";
            useRemarkActivity.mWebView.loadUrl(url);
            useRemarkActivity.stopThread();
            // loadUrl returns before the page has loaded, so the loading screen is held for 1000
            // ms and then closed.
            useRemarkActivity.mHandler.postDelayed(new Runnable() {
                public void run() {
                    useRemarkActivity.finishActivity(0);
                }
            }, 1000);
            super.handleMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBackImageView:
                finish();
                break;
        }
    }
}
