/*
 * Shows the detail page of one payment record, given by the "id" extra, in a WebView. onCreate
 * opens the loading screen with request code 0, reads the id and screen width, and calls LoadData.
 * LoadData starts a thread whose only work is to post message 0 to MyHandler. On the main thread,
 * the handler builds the page address from the width and the URL-encoded id, loads it, and closes
 * the loading screen 1000 ms later.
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * 缴费详情
 *
 */
public class PaymentInfoActivity extends Activity implements View.OnClickListener {
    /**
     * 上下文
     */
    public Context context;
    /**
     * 线程
     */
    public Thread thread;
    /**
     * handler
     */
    public MyHandler mHandler = new MyHandler(this);

    /**
     * mWebView
     */
    public WebView mWebView;

    /**
     * Screen width from AndroidUtility.getScreenWidth, sent as the page's width query parameter.
     */
    public int ScreenWidth;

    public ImageView mBackImageView;
    /***
     * 消息ID
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_info);
        context = this;
        Intent intent = new Intent();
        intent.setClass(this, LoadingActivity.class);
        // Request code 0 lets MyHandler close this loading screen with finishActivity(0).
        startActivityForResult(intent, 0);
        Init();
    }

    /***
     * 初始化
     */
    private void Init() {
        Bundle bundle = this.getIntent().getExtras();
        // The list screen puts the tapped row's id under the "id" key.
        id = bundle.getString("id");
        ScreenWidth = AndroidUtility.getScreenWidth(this, context);
        mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);
        LoadData();
    }

    /**
     * @return void
     * @Title: LoadData
     * @Description:初始化
     */
    private void LoadData() {
        // A non-null thread marks a load in progress, so a second call starts nothing.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only posts message 0. The view lookup and page load happen in MyHandler on
                    // the main thread.
                    mHandler.sendEmptyMessage(0);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * @return void
     * @Title: stopThread
     * @Description:释放数据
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

    /**
     * Percent-encodes the value as UTF-8 so characters such as & or spaces cannot break the query.
     * String.valueOf turns null into the text "null".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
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

    static class MyHandler extends Handler {
        WeakReference<PaymentInfoActivity> mActivity;

        public MyHandler(PaymentInfoActivity activity) {
            mActivity = new WeakReference<PaymentInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PaymentInfoActivity activity = mActivity.get();
            // The WebView is looked up here, just before its first use.
            activity.mWebView = (WebView) activity.findViewById(R.id.mWebView);
            String url = "http://payment.example:6808/web/PayDetailServlet?IWIDTH=" + activity.ScreenWidth + "&CODEID=" + encodeQueryValue(activity.id);
            activity.mWebView.loadUrl(url);
            activity.stopThread();
            // The loading screen stays up for 1000 ms after the page load starts.
            activity.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finishActivity(0);
                }
            }, 1000);
            super.handleMessage(msg);
        }
    }
}
