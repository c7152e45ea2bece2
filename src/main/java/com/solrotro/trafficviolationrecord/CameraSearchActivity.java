/*
 * Lets the user pick a recorder's Wi-Fi network from a list and connect to it through the SDK's
 * CameraServer. onCreate first checks location service and offers to open location settings. initP
 * then fetches the NetworkMgr and CameraServer instances, initView binds views and the list
 * adapter, and initData wires the clicks. onResume and the refresh button call searchCamera, which
 * builds a VTask that replaces cameraWifiList with the SDK's camera Wi-Fi list. Tapping a row
 * stores its index and shows its SSID and password, and confirm calls addCamera, which shows
 * progress until the connection task cancels, fails with a toast, or succeeds and closes the
 * screen.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.rendara.sdk.base.tools.VTask;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.exception.CamConnTaskException;
import com.rendara.sdk.cambase.listener.OnCamConnTaskListener;
import com.rendara.sdk.cambase.model.CamConnTask;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.network.NetworkMgr;
import com.rendara.sdk.cambase.network.WifiHandler;
import com.ddpaisdk.demo.R;
import com.bririrex.app.sdk.utils.VLog;
import com.solrotro.trafficviolationrecord.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CameraSearchActivity extends Activity implements View.OnClickListener {
    // region params;
    private final static String TAG = "CameraSearchActivity";
    /**
     * Data source for SimpleCameraAdapter, which reads this field on every call. searchCamera
     * swaps in a new list instead of editing this one.
     */
    private List<WifiHandler.VWifi> cameraWifiList = new ArrayList<WifiHandler.VWifi>();
    private Button btnRefresh, btnAddCam;
    private NetworkMgr netMgr;
    private CameraServer cameraServer;
    private Context context;
    private View waitProgress;

    private BaseAdapter cameraWifiAdapter;
    /**
     * Position in cameraWifiList of the last tapped row; -1 means no row was tapped, so confirm
     * falls back to a fixed camera.
     */
    private int curSelWiiIndex = -1;
    private TextView tvCurSelCamName, tvApinfo;
    private EditText etCurSelCamPwd, etStatCameraIp;
    private ListView listViewCameras;

    // endregion params;

    // region life cycles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_search_layout);
        // The dialog appears only when Utils.isOPen returns false. The setup below runs either
        // way, so the list screen still opens without location.
        if (Utils.isOPen(this)) {
            Log.i(TAG, "Utils.isOPen" + Utils.isOPen(this));
        } else {
            // Not cancelable, so the user must choose: confirm opens the system location settings,
            // and cancel only shows a toast asking them to turn location on and tap refresh.
            new MaterialDialog.Builder(this)
                    .title("缺少位置信息无法获取设备列表")//缺少位置信息会导致获取不到相机wifi列表
                    .content("确定要手动打开位置信息吗?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .theme(Theme.LIGHT)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Utils.showToast(CameraSearchActivity.this, "将无法获取到设备wifi列表，请在设置界面打开位置服务后点击刷新重试；", null, null, 2000);
                        }
                    })
                    .cancelable(false)
                    .icon(ContextCompat.getDrawable(this, R.drawable.hint))
                    .show();

        }
        // initP sets the context that SimpleCameraAdapter inflates rows with, and initData
        // attaches listeners to the views that initView finds, so these three calls must stay in
        // this order.
        initP();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the foreground, including after returning from
        // location settings, so the list is requested again.
        searchCamera();
    }
    // endregion life cycles;

    // region initialize methods;
    private void initP() {
        context = getBaseContext();
        netMgr = NetworkMgr.instance();
        cameraServer = CameraServer.intance();
    }
    // endregion initialize methods;

    // region destroy;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    // endregion destroy;

    // region camera operation methods;
    private void addCamera(final Camera camera, boolean isSmartWiFi) {
        // The progress view stays up until onCancel, onException or onSucceed hides it;
        // onConnecting leaves it shown.
        showWaitProgress();
        cameraServer.startCameraConnTask(camera, isSmartWiFi, new OnCamConnTaskListener() {
            @Override
            public void onConnecting(CamConnTask task) {
                VLog.v(TAG, "onConnect");
            }


            @Override
            public void onCancel(CamConnTask task) {
                VLog.v(TAG, "onCancel");
                hideWaitProgress();
            }


            @Override
            public void onException(final CamConnTaskException e, CamConnTask task) {
                VLog.v(TAG, "onException e = " + e.toString());
                // The message and progress changes touch views, so they are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitProgress();
                        String msg;
                        // Known error codes map to a hint telling the user what to check or retry.
                        // Any other code is shown as its bare number, so code 1 would show the
                        // text "1".
                        switch (e.getCode()) {
                            case 65795:
                                msg = "获取IP失败,请重新添加";
                                break;
                            case 65796:
                                msg = "网络连接超时,请重新添加";
                                break;
                            case 65797:
                                msg = "未找到摄" + "像机，请确认摄像机正常工作";
                                break;
                            case 131329:
                                msg = "请检查连接记录仪WIFI是否成功";
                                break;
                            case 131331:
                                msg = "设备获取基础信息失败,请重新添加";
                                break;
                            case 131332:
                                msg = "请重启摄像机，再试";
                                break;
                            default:
                                msg = "" + e.getCode();
                                break;
                        }
                        Utils.showToast(CameraSearchActivity.this, msg, null, null, 2000);

                    }
                });
            }


            @Override
            public void onSucceed(Camera camera, CamConnTask task) {
                VLog.v(TAG, "onSucceed add camera successful");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitProgress();
                        // Success closes this screen and returns to whichever activity started it.
                        finish();
                    }
                });
            }
        });
    }


    private void searchCamera() {
        // The VTask splits the work: doPre shows progress, doBackground asks the SDK's Wi-Fi
        // handler for camera networks, and doPost hides progress and hands the result to the
        // adapter.
        new VTask<Object, List<WifiHandler.VWifi>>() {
            @Override
            protected void doPre() {
                super.doPre();
                showWaitProgress();
            }


            @Override
            protected List<WifiHandler.VWifi> doBackground(Object param) {
                return netMgr.wifiHandler.getCameraWifiList(new String[]{"vyou_", "wifi_"});
            }


            @Override
            protected void doPost(List<WifiHandler.VWifi> result) {
                hideWaitProgress();
                // A null or empty result returns early, so the rows from the previous search stay
                // on screen.
                if (result == null || result.size() <= 0) {
                    VLog.v(TAG, "list == null || list.size() = 0");
                    return;
                }
                VLog.v(TAG, "list.size() = " + result.size());
                // The adapter reads cameraWifiList directly, so the field is reassigned between
                // the two notifications and the list view then rebuilds its rows from the new
                // list.
                cameraWifiAdapter.notifyDataSetInvalidated();
                cameraWifiList = result;
                cameraWifiAdapter.notifyDataSetChanged();

            }
        };
    }
    // endregion camera operation methods;

    // region _init_;
    private void initData() {
        btnAddCam.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        listViewCameras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VLog.v(TAG, "onItemClick position = " + position);
                // position indexes cameraWifiList directly because no header rows are added to
                // this list. The password field is pre-filled with the network's stored password
                // but stays editable, and confirm uses its current text.
                WifiHandler.VWifi curWifi = cameraWifiList.get(position);
                tvCurSelCamName.setText(curWifi.SSID);
                etCurSelCamPwd.setText(curWifi.wifiPwd);
                curSelWiiIndex = position;
            }
        });
    }


    private void initView() {
        tvCurSelCamName = findViewById(R.id.curr_dev_text);
        etCurSelCamPwd = findViewById(R.id.pwd_input);
        btnAddCam = findViewById(R.id.confirm_button);
        btnRefresh = findViewById(R.id.refresh_button);
        listViewCameras = findViewById(R.id.devs_list);
        cameraWifiAdapter = new SimpleCameraAdapter();
        listViewCameras.setAdapter(cameraWifiAdapter);
        waitProgress = findViewById(R.id.wait_progress);
    }
    // endregion _init_;

    // region UI control;

    private void showWaitProgress() {
        // The check skips re-setting visibility when a second task starts while progress is
        // already showing; hiding is unconditional.
        if (waitProgress.getVisibility() != View.VISIBLE) {
            waitProgress.setVisibility(View.VISIBLE);
        }
    }


    private void hideWaitProgress() {
        waitProgress.setVisibility(View.GONE);
    }

    // endregion UI control;

    // region listener;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                VLog.v(TAG, "onClick confirm_button");
                // With no connected camera, confirm connects to the picked row with the password
                // field (fixed values when no row is picked). If a camera is already connected,
                // confirm just closes the screen.
                if (cameraServer.getCurrentConnectCamera() == null) {//连接
                    // The password is read when the button is clicked, so edits made after tapping
                    // the row are used. The first Camera argument is empty in both branches.
                    Camera cam = curSelWiiIndex < 0 ? new Camera("", "vYou_DDPai", "1234567890")
                            : new Camera("", cameraWifiList.get(curSelWiiIndex).SSID, etCurSelCamPwd.getText().toString());
                    addCamera(cam, false);
                } else {//关闭页面
                    finish();
                }
                break;
            case R.id.refresh_button:
                searchCamera();
                break;
            default:
                break;
        }
    }
    // endregion listener;

    // region inner classs;
    private class SimpleCameraAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cameraWifiList.size();
        }


        @Override
        public Object getItem(int position) {
            return cameraWifiList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows keep a Holder in the view's tag, so findViewById runs only when a new row is
            // inflated. The SSID is set on every call because a recycled row still shows its
            // previous network.
            WifiHandler.VWifi wifi = cameraWifiList.get(position);
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_camera_list_item, null);
                holder = new Holder();
                holder.tvCameraName = convertView.findViewById(R.id.tv_camera_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tvCameraName.setText(wifi.SSID);
            return convertView;
        }


        private class Holder {
            TextView tvCameraName;
        }
    }
}
