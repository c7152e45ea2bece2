/*
 * Shows a paged list of traffic violations, loaded either by member (listType 0) or by the
 * member's bound device (listType 1), inside a SmartRefreshLayout. A pull-down refresh or a call
 * to switchType resets page to 1, and a pull-up load-more raises it; both then call getViolaList.
 * In device mode, getViolaList first checks that the bound device belongs to the current member,
 * then uses the same callback as member mode. That callback fills violationBeanList, which the
 * adapter and TasksManager both read, and finishRefresh settles the refresh state and the page
 * counter.
 */
package com.solrotro.trafficviolationrecord;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ddpaisdk.demo.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solrotro.trafficviolationrecord.adapter.TasksManager;
import com.solrotro.trafficviolationrecord.adapter.ViolaItemAdapter;
import com.solrotro.trafficviolationrecord.bean.DeviceInfoBean;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.retrofit.HttpResult;
import com.solrotro.trafficviolationrecord.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViolaListActivity extends AppCompatActivity {
    private String TAG = getClass().getSimpleName();
    Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBarCircularIndeterminate loadingLayout;
    ViolaItemAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Posts notifyDataSetChanged through runOnUiThread, so callers that are not on the UI thread
     * can use it; nothing is posted while there is no adapter.
     */
    public void postNotifyDataChanged() {
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    RelativeLayout emptyLayout;

    /**
     * The adapter is built on this list object; page 1 clears it and later pages append to it in
     * place.
     */
    private List<ViolationBean> violationBeanList = new ArrayList<>();
    /**
     * Cleared to null in onDestroy.
     */
    public static ViolationBean currentBean;
    /**
     * The 1-based value sent as pageIndex: refresh sets it to 1, load-more adds 1, and a failed
     * load-more takes 1 away.
     */
    private int page = 1;
    /**
     * 0 loads the member's own list and 1 loads the bound device's list; switchType colours the
     * tabs from it.
     */
    private int listType = 0;

    private Button userTypeBt;
    private Button deviceTypeBt;
    private RelativeLayout switchLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viola_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadingLayout = (ProgressBarCircularIndeterminate) findViewById(R.id.loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ViolaItemAdapter(violationBeanList, this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-up load-more works even when the items don't fill the screen, but it doesn't fire
        // on its own when the list is scrolled to the bottom.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableAutoLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 also makes onSucceed clear the list before adding the
                // results.
                page = 1;
                getViolaList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                getViolaList();
            }
        });

        userTypeBt = (Button) findViewById(R.id.user_type_bt);
        deviceTypeBt = (Button) findViewById(R.id.device_type_bt);
        userTypeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so the list isn't
                // reloaded.
                if (listType != 0) {
                    listType = 0;
                    switchType();
                }
            }
        });

        deviceTypeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listType != 1) {
                    listType = 1;
                    switchType();
                }
            }
        });
        // With no bound device id, the tab bar is hidden.
        if (Utils.isEmpty(Utils.member.getBindDeviceId())) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
            listType = 0;
        }

        // A caller that passes listType 1 opens on the device tab and shows a toast first.
        if (getIntent().getIntExtra("listType", 0) == 1) {
            Utils.showToast(this, "设备绑定成功");
            listType = 1;
        }

        // The manager gets a WeakReference, so this reference alone doesn't keep the activity
        // alive.
        TasksManager.getImpl().onCreate(new WeakReference<>(this));

        // Starts the first load: autoRefresh in switchType calls the refresh listener for page 1.
        switchType();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viola_list, menu);
        return true;
    }

    /**
     * Colours the selected tab with colorPrimary and the other one gray, then calls autoRefresh so
     * the list reloads from page 1 through onRefresh.
     */
    private void switchType() {
        if (listType == 0) {
            userTypeBt.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            deviceTypeBt.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryGray));
        } else {
            userTypeBt.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryGray));
            deviceTypeBt.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        refreshLayout.autoRefresh();
    }

    /**
     * Builds one callback that both modes share. Member mode asks for its list directly, while
     * device mode first looks the device up by uuid; each request asks for 10 items.
     */
    private void getViolaList() {

        final HashMap<String, Object> params = new HashMap<>();

        final HttpCallBack<HttpResult<List<ViolationBean>>> mCallBack = new HttpCallBack<HttpResult<List<ViolationBean>>>() {
            @Override
            public void onError(int error, final String message) {
                // finishRefresh runs first, so a failed load-more steps page back before anything
                // else happens.
                finishRefresh(false);
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                Utils.showToast(ViolaListActivity.this, "获取数据失败：" + message);
            }

            @Override
            public void onSucceed(HttpResult<List<ViolationBean>> result) throws Exception {
                finishRefresh(true);
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // Clearing and notifying before the append means an empty first page leaves an
                // empty list.
                if (page == 1) {
                    violationBeanList.clear();
                    postNotifyDataChanged();
                }
                if (result.getData() != null && result.getData().size() > 0) {
                    violationBeanList.addAll(result.getData());
                    // TasksManager is rebuilt from the whole list gathered so far, not just the
                    // new page.
                    TasksManager.getImpl().initTasksManager(violationBeanList);
                    postNotifyDataChanged();
                }

                // With a total of 23, page 2 leaves 20 items and load-more stays on; page 3 brings
                // 23, and since 23 <= 23, load-more is switched off.
                if (result.getPage().getTotal() <= violationBeanList.size()) {
                    refreshLayout.setLoadmoreFinished(true);
                } else {
                    refreshLayout.setLoadmoreFinished(false);
                }

                // The empty view depends on the list after merging, not on the size of this page.
                if (violationBeanList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        };

        if (listType == 0) {
            params.put("mid", Utils.member.getMid());
            params.put("pageIndex", page);
            params.put("pageSize", 10);
            Log.e(TAG, "" + params);
            HttpHandler.getViolaList(params, mCallBack);
        } else if (listType == 1) {
            // The bound device must belong to the current member before its list is loaded
            HashMap<String, Object> deviceParams = new HashMap<>();
            deviceParams.put("deviceUuid", Utils.member.getBindDeviceId());
            HttpHandler.getDeviceByUuid(deviceParams, new HttpCallBack<HttpResult<DeviceInfoBean>>() {

                @Override
                public void onError(int error, String message) {
                    Utils.showToast(ViolaListActivity.this, "当前绑定的不是本号码，请重新扫描二维码");
                    finishRefresh(false);
                }

                @Override
                public void onSucceed(HttpResult<DeviceInfoBean> result) throws Exception {
                    // Lists are asked for only when the device's owner mid matches the current
                    // member; if it doesn't match, a toast is shown and the refresh ends as
                    // failed.
                    if (result.getData().getMid().equals(Utils.member.getMid())) {
                        // Fills the outer params map that the lambda captures; mCallBack then
                        // handles the reply the same way as in member mode.
                        params.put("deviceUuid", Utils.member.getBindDeviceId());
                        params.put("pageIndex", page);
                        params.put("pageSize", 10);
                        HttpHandler.getViolaListByDeviceId(params, mCallBack);
                    } else {
                        Utils.showToast(ViolaListActivity.this, "当前绑定的不是本号码，请重新扫描二维码");
                        finishRefresh(false);
                    }
                }
            });
        }
    }

    private void test() {
        for (int i = 0; i < 4; i++) {
            violationBeanList.get(i).setDisposeStatus(2);
        }
        for (int i = 8; i < 10; i++) {
            violationBeanList.get(i).setDisposeStatus(3);
        }
    }

    /**
     * Page 1 always comes from pull-down refresh, and later pages come from load-more. A failed
     * load-more steps the page back, so the next pull-up asks for the same page again.
     */
    private void finishRefresh(boolean success) {
        if (page == 1) {
            refreshLayout.finishRefresh(success);
        } else {
            refreshLayout.finishLoadmore(success);
            if (!success) {
                page--;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home button closes the screen.
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
            case R.id.action_sort:
                // The field takes the list that the sort returns; TasksManager is re-fed with it
                // and the adapter is told to redraw.
                violationBeanList = Utils.sortViolationBeanList(violationBeanList);
                TasksManager.getImpl().initTasksManager(violationBeanList);
                postNotifyDataChanged();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field so it doesn't keep a bean after this screen is gone.
        currentBean = null;
    }
}
