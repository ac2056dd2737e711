/*
 * Shows a list fetched by BasicIndex.getWorkGuideList, each row with a title and a description,
 * and opens WorkGuideTypeActivity with the tapped row's id. LoadData fetches on a worker thread
 * and sends the reply, tagged with a load number, to a weak-reference handler. The handler appends
 * the rows, refreshes the adapter and closes the refresh header, then closes the loading screen
 * 1000 ms later. The thread reference is a busy flag that the handler and onPause clear. Pull-down
 * empties the list before fetching, while pull-up fetches and appends.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.PullToRefreshViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作指南
 */
public class WorkGuideActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener, MyBaseAdapter.IConvertView, View.OnClickListener {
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
     * Number of the latest load; it begins at 0, so the first load is numbered 1.
     */
    private int loadIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features are requested before this call, as Android requires.
        setContentView(R.layout.activity_work_guide);
        context = this;
        pullToRefreshViewController = (PullToRefreshViewController) findViewById(R.id.pull_to_refresh);
        pullToRefreshViewController.isRefreshFoot = false;
        pullToRefreshViewController.setOnHeaderRefreshListener(this);
        pullToRefreshViewController.setOnFooterRefreshListener(this);
        Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		// Request code 0 lets finishActivity(0) close this loading screen later.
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The row's id is passed to WorkGuideTypeActivity under the key id.
                bundle.putString("id", list.get(position).getId());
                intent.putExtras(bundle);
                intent.setClass(WorkGuideActivity.this, WorkGuideTypeActivity.class);
                startActivity(intent);
            }
        });
        // The adapter gets the same list object the handler fills; list is only changed in place
        // (add, clear), each time followed by notifyDataSetChanged.
        myBaseAdapter = new MyBaseAdapter(this, R.layout.work_guide_item, list, this);
        myBaseAdapter.setIConvertView(this);
        listView.setAdapter(myBaseAdapter);
        LoadData();
    }

    /**
     * 加载数据
     */
    private void LoadData() {
        // A non-null thread marks a fetch in progress, so a pull in that state is ignored.
        if (thread == null) {
            // A reply whose number is no longer loadIndex belongs to a load that a later one
            // replaced (a load after a pause), and is dropped.
            final int load = ++loadIndex;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ListItemModel> _list = null;
                    try {
                        // Takes no page number, so each call asks for the full list; any exception
                        // leaves _list null.
                        _list = BasicIndex.getWorkGuideList();
                    } catch (Exception e) {

                    }
                    // The rows go to the main thread, which adds them; no rows (null) tells of a
                    // failed fetch. Sent either way, so the refresh header and loading screen are
                    // still closed.
                    mHandler.obtainMessage(0, load, 0, _list).sendToTarget();
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /* 声明一个弱引用的handler，防止出现内存泄露 */
    private MyHandler mHandler = new MyHandler(this);

    static class MyHandler extends Handler {
        WeakReference<WorkGuideActivity> mActivity;

        MyHandler(WorkGuideActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final WorkGuideActivity workGuideActivity = mActivity.get();
            // Stale replies are dropped before stopThread, so a newer fetch keeps its busy
            // reference.
            if (msg.arg1 != workGuideActivity.loadIndex)
                return;
            workGuideActivity.stopThread();
            switch (msg.what) {
                case 0:
                    ArrayList<ListItemModel> _list = (ArrayList<ListItemModel>) msg.obj;
                    if (_list != null) {
                        if (_list.size() > 0) {
                            for (int i = 0; i < _list.size(); i++) {
                                workGuideActivity.list.add(_list.get(i));
                            }
                        }
                        // After the first load this is 2. A pull-down resets it to 1; a failed
                        // load leaves it.
                        workGuideActivity.pageIndex++;
                    } else {
                        Toast.makeText(workGuideActivity, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    workGuideActivity.myBaseAdapter.notifyDataSetChanged();
                    workGuideActivity.pullToRefreshViewController.onRefreshComplete();
                    if (workGuideActivity.isFirstLoad)
                        workGuideActivity.isFirstLoad = false;
                    break;
            }
            // Closes the loading screen 1000 ms after the reply, whether the load succeeded or
            // not.
            workGuideActivity.mHandler.postDelayed(new Runnable() {
                public void run() {
                    workGuideActivity.finishActivity(0);
                }
            }, 1000);
            super.handleMessage(msg);
        }
    }

    /**
     * 停止线程
     */
    private void stopThread() {
        // Only drops the reference; the thread runs to its end and still posts its reply.
        if (thread != null) {
            thread = null;
        }
    }

    @Override
    protected void onPause() {
        // Closes the loading screen when leaving, then drops the busy reference. A still-running
        // fetch posts its reply anyway, and loadIndex filters that reply if a newer load has
        // started.
        finishActivity(0);
        stopThread();
        super.onPause();
    }

    @Override
    public void ConvertView(int position, View convertView, ListItemModel itemModel) {
        // Vector wraps the row view and supplies its title and remark text views.
        Vector vector = new Vector(convertView);
        TextView titleTextView = vector.getTitleTextView();
        TextView remarkTextView = vector.getRemarkTextView();
        titleTextView.setText(itemModel.getTitle());
        // getNoticedesp fills the second text line under the title.
        remarkTextView.setText(itemModel.getNoticedesp());
    }

    @Override
    public void onFooterRefresh(PullToRefreshViewController view) {
        LoadData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshViewController view) {
        // Page 1, an empty list and the adapter told of it all come before the fetch, so the new
        // rows replace the old ones rather than following them.
        pageIndex = 1;
        list.clear();
        myBaseAdapter.notifyDataSetChanged();
        LoadData();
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
