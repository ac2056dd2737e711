/*
 * Shows a list fetched in one call by BasicIndex.GetCourseCategory and opens SkillActivity for a
 * tapped row. LoadData fetches on a worker thread and passes the rows, tagged with a load number,
 * to a weak-reference handler on the main thread. The handler appends them, refreshes the adapter
 * and closes the refresh header. A loading screen under request code 0 covers the load and is
 * closed through finishActivity(0) from stopThread, from the handler 1000 ms later, and on pause.
 * Pull-down clears the list before fetching again, while pull-up fetches again and appends.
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
 * 课程分类列表
 */
public class SkillTypeActivity extends Activity implements PullToRefreshViewController.OnHeaderRefreshListener, PullToRefreshViewController.OnFooterRefreshListener, MyBaseAdapter.IConvertView, View.OnClickListener {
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
     * Number of the latest load; the handler ignores any message whose arg1 differs.
     */
    private int loadIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_skill_type);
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
                // The row's title, not its id, is passed to SkillActivity under the key id.
                bundle.putString("id", list.get(position).getTitle());
                intent.putExtras(bundle);
                intent.setClass(SkillTypeActivity.this, SkillActivity.class);
                startActivity(intent);
            }
        });
        myBaseAdapter = new MyBaseAdapter(this, R.layout.skill_type_item, list, this);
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
            // replaced (after a pause dropped the busy flag), and is dropped.
            final int load = ++loadIndex;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ListItemModel> _list = null;
                    try {
                        // Takes no page number, so each load asks for the same full list;
                        // pageIndex is not passed on.
                        _list = BasicIndex.GetCourseCategory();
                    } catch (Exception e) {

                    }
                    // Message 0 is sent even after an exception (with no rows, null), so the
                    // refresh header and loading screen are always closed.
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
        WeakReference<SkillTypeActivity> mActivity;

        MyHandler(SkillTypeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SkillTypeActivity activity = mActivity.get();
            // Checked for every message; only message 0 is ever sent here. A stale reply is
            // dropped before stopThread, so a newer fetch keeps its busy reference.
            if (msg.arg1 != activity.loadIndex)
                return;
            // When thread is still set, stopThread also closes the loading screen at once.
            activity.stopThread();
            switch (msg.what) {
                case 0:
                    List<ListItemModel> _list = (List<ListItemModel>) msg.obj;
                    if (_list != null) {
                        if (_list.size() > 0) {
                            for (int i = 0; i < _list.size(); i++) {
                                activity.list.add(_list.get(i));
                            }
                        }
                        // After the first load this is 2. It goes up for a load that arrived and
                        // is reset to 1 on a pull-down.
                        activity.pageIndex++;
                    } else {
                        Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    activity.myBaseAdapter.notifyDataSetChanged();
                    activity.pullToRefreshViewController.onRefreshComplete();
                    if (activity.isFirstLoad)
                        activity.isFirstLoad = false;
                    break;
            }
            // Closes the loading screen 1000 ms later as well, which covers a reply arriving after
            // onPause had already cleared thread, when stopThread closed nothing.
            activity.mHandler.postDelayed(new Runnable() {
                public void run() {
                    activity.finishActivity(0);
                }
            }, 1000);
            super.handleMessage(msg);
        }
    }

    /**
     * 停止线程
     */
    private void stopThread() {
        if (thread != null) {
            thread = null;
            // The loading screen is closed only when a fetch was marked running.
            finishActivity(0);
        }
    }

    @Override
    protected void onPause() {
        stopThread();
        // Runs even when stopThread found no thread. The thread keeps running after its reference
        // is dropped, and its reply is filtered by loadIndex.
        finishActivity(0);
        super.onPause();
    }

    @Override
    public void ConvertView(int position, View convertView, ListItemModel itemModel) {
        // Vector wraps the row view and supplies its title text view.
        Vector vector = new Vector(convertView);
        TextView titleTextView = vector.getTitleTextView();
        titleTextView.setText(itemModel.getTitle());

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
