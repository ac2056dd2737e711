/*
 * Shows a paged list of items fetched 20 at a time and lets a row be deleted after a confirm
 * panel. Fetches and deletes run on a worker thread whose reference doubles as a busy flag. They
 * report to a weak-reference handler on the main thread: message 0 appends a page, and message 1
 * reloads from page 1 after a delete. Pull-down clears the list and restarts at page 1, while
 * pull-up asks for the next page. A loading screen started under request code 0 covers each job
 * and is closed by finishActivity(0), the same code the brief message dialog uses.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的采购车界面
 */
public class SkillMyShopCarActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener, MyBaseAdapter.IConvertView, View.OnClickListener {
    /**
     * 返回
     **/
    public ImageView mBackImageView;
    /**
     * 下拉刷新
     */
    public PullToRefreshViewController pullToRefreshViewController;
    /**
     * 上下文
     **/
    public Context context;
    /**
     * listView
     */
    public ListView listView;
    /**
     * 适配器
     */
    public MyBaseAdapter myBaseAdapter = null;
    /**
     * 线程
     */
    public Thread thread = null;
    /**
     * list
     **/
    public List<ListItemModel> list = new ArrayList<>();
    /**
     * 是否是首次进入
     **/
    public boolean isFirstLoad = true;
    /**
     * page
     **/
    public int pageIndex = 1;
    /**
     * Counts page loads started; it begins at 0, so the first load is numbered 1 and its reply
     * must carry arg1 1 to be used.
     */
    private int loadIndex = 0;

    /**
     * Confirm button on the delete panel: hides the panel and deletes the row whose id was stored
     * last.
     */
    public Button mExitButton;
    /**
     * Cancel button on the delete panel: only hides it, and leaves id as it was.
     */
    public Button mCancalButton;

    /**
     * Panel holding the confirm and cancel buttons; a row's delete icon makes it visible.
     */
    public RelativeLayout relativeLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_skill_my_shop_car);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        mExitButton = (Button) findViewById(R.id.mExitButton);
        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLoading.setVisibility(View.GONE);
                DELETE_desire();
            }
        });
        mCancalButton = (Button) findViewById(R.id.mCancalButton);
        mCancalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLoading.setVisibility(View.GONE);
            }
        });

        context = this;
        pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
        pullToRefreshViewController.isRefreshFoot = false;
        pullToRefreshViewController.setOnHeaderRefreshListener(this);
        pullToRefreshViewController.setOnFooterRefreshListener(this);
        // Started under request code 0 so that finishActivity(0) in the handler closes it when the
        // first page arrives.
        Intent intent = new Intent();
        intent.setClass(this, LoadingActivity.class);
        startActivityForResult(intent, 0);
        Init();
    }

    /**
     * 初始化
     */
    private void Init() {
        mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lsitView);
        // The adapter gets the same list object the handler fills; list is only changed in place
        // (add, clear) and each change is followed by notifyDataSetChanged.
        myBaseAdapter = new MyBaseAdapter(this, R.layout.skill_type_item_01, list, this);
        myBaseAdapter.setIConvertView(this);
        listView.setAdapter(myBaseAdapter);
        LoadData();
    }

    /**
     * 加载数据
     */
    private void LoadData() {
        // A non-null thread means a fetch or delete is running, so a call in that state does
        // nothing.
        if (thread == null) {
            // A reply whose number is no longer loadIndex belongs to a load that a later one
            // replaced (after a pause dropped the busy flag), and is dropped.
            final int load = ++loadIndex;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ListItemModel> _list = null;
                    // Any exception from the fetch is swallowed and leaves _list null, which the
                    // handler reports as a failed load.
                    try {
                        // Page size is 20; pageIndex is read here on the worker thread but only
                        // changed on the main thread.
                        _list = BasicIndex.Get_desire(pageIndex, 20);
                    } catch (Exception e) {

                    }
                    // Message 0 means a page load has finished, with its rows for the main thread
                    // to add (null when the load failed). Message 1 means a delete has finished.
                    mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * 提示信息
     *
     * @param msg 提示信息
     */
    public void ErrorMsg(final String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        intent.setClass(SkillMyShopCarActivity.this, MyDialogActivity.class);
        startActivityForResult(intent, 0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finishActivity(0);
            }
        }, 1000);
    }

    /* 声明一个弱引用的handler，防止出现内存泄露 */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Created on the main thread, so its messages run there and may touch views and the list; it
     * holds the activity only weakly.
     */
    private static class MyHandler extends Handler {
        WeakReference<SkillMyShopCarActivity> mActivity;

        MyHandler(SkillMyShopCarActivity activity) {
            mActivity = new WeakReference<SkillMyShopCarActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SkillMyShopCarActivity activity = mActivity.get();
            // Message 1 carries no load number and is never filtered. A stale page is dropped
            // before stopThread, so a newer fetch keeps its busy reference.
            if (msg.what == 0 && msg.arg1 != activity.loadIndex)
                return;
            // Clears the busy reference and closes the loading screen before the outcome is
            // handled, so the reload started below for a delete can begin at once.
            activity.stopThread();
            activity.finishActivity(0);
            switch (msg.what) {
                case 0:
                    List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
                    if (_list != null) {
                        if (_list.size() > 0) {
                            for (int i = 0; i < _list.size(); i++) {
                                activity.list.add(_list.get(i));
                            }
                        }
                        // The page number goes up only for a page that arrived, so a failed page
                        // is asked again. After the first load it is 2.
                        activity.pageIndex++;
                    } else {
                        Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    activity.myBaseAdapter.notifyDataSetChanged();
                    activity.pullToRefreshViewController.onRefreshComplete();
                    if (activity.isFirstLoad)
                        activity.isFirstLoad = false;
                    // Basic.errorMsg is a shared static text checked after every page reply; when
                    // it is not empty it is shown in the dialog, even if rows arrived.
                    if (!Basic.errorMsg.equals("")) {
                        activity.ErrorMsg(Basic.errorMsg);
                    }
                    break;
                case 1:
                    // After a delete, a non-empty Basic.errorMsg means failure and the list stays
                    // as it is. Otherwise the list is emptied and page 1 is fetched again with 20
                    // rows per page.
                    if (!Basic.errorMsg.equals("")) {
                        activity.ErrorMsg(Basic.errorMsg);
                    } else {
                        activity.pageIndex = 1;
                        activity.list.clear();
                        activity.myBaseAdapter.notifyDataSetChanged();
                        activity.ErrorMsg("删除成功");
                        // LoadData can start here only because stopThread above cleared thread.
                        activity.LoadData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 停止线程
     */
    private void stopThread() {
        // Only drops the reference; the thread runs to its end and still posts its message.
        if (thread != null) {
            thread = null;
        }
    }

    @Override
    protected void onPause() {
        // Dropping the reference on pause lets the next LoadData start a new fetch while an
        // earlier one may still be running.
        stopThread();
        super.onPause();
    }

    @Override
    public void ConvertView(int position, View convertView, final ListItemModel itemModel) {
        // Vector wraps the row view and supplies its title text view.
        Vector vector = new Vector(convertView);
        TextView titleTextView = vector.getTitleTextView();
        titleTextView.setText(itemModel.getTitle());
        ImageView mDeleteImageView = (ImageView) convertView.findViewById(R.id.mDeleteImageView);
        // A new listener is set each time a row view is filled, so a reused view deletes the model
        // it now shows.
        mDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last tapped row is kept in the shared field, and the confirm button
                // deletes that one.
                id = itemModel.getId();
                relativeLoading.setVisibility(View.VISIBLE);
                Log.i("mlog","id:"+id);
            }
        });

    }

    /**
     * Id of the row chosen for deletion; empty until a delete icon is tapped.
     */
    public String id = "";

    public void DELETE_desire() {
        // While a page load is running the delete is skipped without notice; the panel is already
        // hidden by then.
        if (thread == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoadingActivity.class);
            startActivityForResult(intent, 0);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions are swallowed; the handler judges the outcome from
                        // Basic.errorMsg.
                        BasicIndex.DELETE_desire(id);
                    } catch (Exception e) {

                    }
                    // Sent with arg1 0, which is fine because the load-number check applies only
                    // to message 0.
                    mHandler.sendEmptyMessage(1);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshViewController view) {
        // Asks for pageIndex, which is the page after the last one that arrived.
        LoadData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshViewController view) {
        // Page 1, an empty list and the adapter told of it all come before the fetch, so the new
        // rows don't follow old ones.
        pageIndex = 1;
        list.clear();
        myBaseAdapter.notifyDataSetChanged();
        LoadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBackImageView:
                // Closes the loading screen or message dialog, if one is open, before finishing.
                finishActivity(0);
                finish();
                break;
        }
    }
}
