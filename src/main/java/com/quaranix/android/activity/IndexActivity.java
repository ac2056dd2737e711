/*
 * Home screen where each of seven tiles opens another screen, while a banner slider is filled in
 * the background. LoadHSDataSource fetches the banner list with BasicIndex.getIndexBanner,
 * downloads each banner's image into a drawable, collects the items in hlist and then signals
 * MyHandler on the main thread. The handler clears the thread reference and hides the default
 * image. It hands hlist to the slider only when the list holds at least one item.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.HorizontalSlideModel;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.HorizontalSlide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IndexActivity extends Activity implements HorizontalSlide.IHorizontalSlide, OnClickListener {
    public Context context;
    public ImageView mDefaultImage;
    public HorizontalSlide mHorizontalSlide;
    /**
     * Filled by the loading thread and read by the handler only after that thread's message
     * arrives.
     */
    public ArrayList<HorizontalSlideModel> hlist = new ArrayList<>();
    public TextView mMy_01;
    public TextView mMy_02;
    public TextView mMy_03;
    public TextView mMy_04;
    public TextView mMy_05;
    public TextView mMy_06;
    public TextView mMy_07;
    /**
     * Non-null while the banner load counts as running; LoadHSDataSource starts nothing while it
     * is set.
     */
    public Thread thread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_index);
        context = this;
        initController();
        initHorizontalSlide();
    }

    private void initController() {
        mDefaultImage = findViewById(R.id.mDefaultImage);

        mMy_01 = findViewById(R.id.mMy_01);
        mMy_01.setOnClickListener(this);
        mMy_02 = findViewById(R.id.mMy_02);
        mMy_02.setOnClickListener(this);
        mMy_03 = findViewById(R.id.mMy_03);
        mMy_03.setOnClickListener(this);
        mMy_04 = findViewById(R.id.mMy_04);
        mMy_04.setOnClickListener(this);
        mMy_05 = findViewById(R.id.mMy_05);
        mMy_05.setOnClickListener(this);
        mMy_06 = findViewById(R.id.mMy_06);
        mMy_06.setOnClickListener(this);
        mMy_07 = findViewById(R.id.mMy_07);
        mMy_07.setOnClickListener(this);
    }

    /**
     * 初始化 水平翻页
     */
    public void initHorizontalSlide() {
        mHorizontalSlide = findViewById(R.id.mHorizontalSlide);
        mHorizontalSlide.setIHorizontalSlide(this);
        // The page size comes from AndroidUtility.getScreenWidthDensity with the argument 10.
        mHorizontalSlide.PageWidthHeight = AndroidUtility.getScreenWidthDensity(this, this, 10);
        mHorizontalSlide.isAnimation = true;// 是否使用动画
        mHorizontalSlide.seconds = 3;// 设置动画时间
        mHorizontalSlide.isShowPage = false;// 是否显示页码
        LoadHSDataSource();
    }

    /**
     * 加载数据源
     */
    public void LoadHSDataSource() {
        // Guarded by thread, so repeated calls start only one load until the handler clears the
        // reference.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<HorizontalSlideModel> list = BasicIndex.getIndexBanner();
                        Log.i("mlog", "list.size()：" + list.size());
                        // Each image is downloaded on this thread before its item joins hlist, so
                        // the slider receives ready drawables.
                        for (HorizontalSlideModel h : list) {
                            Log.i("mlog", h.getUrl());
                            h.setDrawable(AndroidUtility.getBitmapToDrawable(AndroidUtility.getBitmap(h.getUrl(), context)));
                            hlist.add(h);
                        }
                    } catch (Exception e) {
                        // A failure keeps the items added before it, and the message below is sent
                        // in every case, so the default image is hidden even after an error.
                        Log.i("mlog", "异常信息(LoadHSDataSource)：" + e.getMessage());
                    }
                    mHandler.sendEmptyMessage(0);
                }

            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }

    }

    @Override
    public void ClickViewPager() {

    }

    /**
     * Only drops the reference; it does not stop a running load.
     */
    public void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its own screen, and this screen stays beneath it because it is not
        // finished.
        switch (v.getId()) {
            case R.id.mMy_01:
                startActivity(new Intent().setClass(this, WorkGuideActivity.class));
                break;
            case R.id.mMy_02:
                startActivity(new Intent().setClass(this, WorkNavigatorActivity.class));
                break;
            case R.id.mMy_03:
                startActivity(new Intent().setClass(this, NetworkNavigatorActivity.class));
                break;
            case R.id.mMy_04:
                startActivity(new Intent().setClass(this, SearchInformationActivity.class));
                break;
            case R.id.mMy_05:
                startActivity(new Intent().setClass(this, NoticeActivity.class));
                break;
            case R.id.mMy_06:
                startActivity(new Intent().setClass(this, SignupActivity.class));
                break;
            case R.id.mMy_07:
                startActivity(new Intent().setClass(this, NewModelActivity.class));
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep a closed screen alive; a reply
     * that arrives after the screen is gone is ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<IndexActivity> mActivity;

        MyHandler(IndexActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexActivity activity = mActivity.get();
            if (activity == null) { // the screen is gone
                return;
            }
            switch (msg.what) {
                case 0:
                    activity.stopThread();
                    activity.mDefaultImage.setVisibility(View.GONE);
                    // With no banners the slider gets no adapter and stays empty once the default
                    // image is hidden.
                    if (activity.hlist.size() > 0) {
                        activity.mHorizontalSlide.setAdapter(activity.hlist);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created with the activity on the main thread, so the loading thread's message is handled
     * there.
     */
    private MyHandler mHandler = new MyHandler(this);
}
