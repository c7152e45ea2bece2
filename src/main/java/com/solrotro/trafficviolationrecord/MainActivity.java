/*
 * Runs the app's three-tab main screen: it wires up a camera file-event listener, the WeChat API
 * handle, the tab views, location, text recognition and a notification helper, then shows tab 1.
 * Tab clicks set currentTab, swap fragments by hiding the others and showing or adding the chosen
 * one, and call invalidateOptionsMenu so onPrepareOptionsMenu rebuilds the toolbar items for that
 * tab and the camera connection state. While the activity is started it receives EventBus messages
 * that refresh the menu, restore bars hidden for selection and drive the two-step image-then-video
 * upload. A QR scan result beginning with "id:" leads to a device lookup, a plate dialog, a plate
 * check and a bind request, in that order.
 */
package com.solrotro.trafficviolationrecord;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.ddpaisdk.demo.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solrotro.trafficviolationrecord.bean.DeviceInfoBean;
import com.solrotro.trafficviolationrecord.bean.UploadByOSSBody;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.config.ConfigMgr;
import com.solrotro.trafficviolationrecord.fragment.DingDingPaiFragment;
import com.solrotro.trafficviolationrecord.fragment.MineFragment;
import com.solrotro.trafficviolationrecord.fragment.PhoneFragment;
import com.solrotro.trafficviolationrecord.fragment.VideoTabFragment;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.retrofit.HttpResult;
import com.solrotro.trafficviolationrecord.util.BaiduAiMg;
import com.solrotro.trafficviolationrecord.util.BaiduMapMg;
import com.solrotro.trafficviolationrecord.util.CameraMg;
import com.solrotro.trafficviolationrecord.util.MessageEvent;
import com.solrotro.trafficviolationrecord.util.NotificationUtil;
import com.solrotro.trafficviolationrecord.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared helper for the download-progress notification; created in onCreate, so it is null
     * until then, and onMessageEvent uses it with id 100.
     */
    public static NotificationUtil notificationUtil;
    private final static String TAG = "MainActivity";
    /**
     * Selected tab, 1 to 3; besides choosing the fragment it is the value onPrepareOptionsMenu
     * switches on, and the action_down and action_upload handlers act only when it is 2.
     */
    private int currentTab = 1;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long exitTime = 0;
    LinearLayout tab1Layout;
    LinearLayout tab2Layout;
    LinearLayout tab3Layout;
    FragmentManager fragmentManager;
    DingDingPaiFragment dingDingPaiFragment;
    VideoTabFragment videoTabFragment;
    MineFragment mineFragment;
    PhoneFragment phoneFragment;
    ImageView img1, img2, img3;
    TextView tv1, tv2, tv3;
    private FrameLayout frameLayout;
    /**
     * Set to true when a result with request code 111 arrives in onActivityResult; nothing in this
     * class resets it.
     */
    public static boolean DELETE_FILE = false;
    private Toolbar toolbar;
    LinearLayout tabLayout;
    /**
     * Body of the upload step now in progress, kept in a field so the image-success and
     * video-success events can read the bean, index and image name it carries.
     */
    private UploadByOSSBody uploadByOSSBody;


    /**
     * Back needs two presses within 2000 ms to exit: a press at t shows the toast and stores t,
     * and a second press at t+1500 gives 1500, not above 2000, so the activity finishes and the
     * process exits. Any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一下，退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * initP runs before initView so the camera event listener exists before any tab is shown, and
     * Utils.width and Utils.height are set inside initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始化摄像头
        initP();
        //注册微信登录
        registerWeChat();
        initView();
        //权限 初始化定位
        BaiduMapMg.initLocation(this);
        //初始化百度识别文字
        BaiduAiMg.initORC(getApplicationContext());
        //初始化通知
        notificationUtil = new NotificationUtil(getApplicationContext());

    }

    /**
     * Looks up the tab views and toolbar, selects tab 1, refreshes the token when the launching
     * intent carries tokenFlg=true, stores the screen size in Utils, and asks for notification
     * access if it is off.
     */
    private void initView() {
        fragmentManager = getFragmentManager();
        frameLayout = findViewById(R.id.fragment_layout);
        tab1Layout = findViewById(R.id.tab1_layout);
        tab2Layout = findViewById(R.id.tab2_layout);
        tab3Layout = findViewById(R.id.tab3_layout);

        img1 = findViewById(R.id.tab1_img);
        img2 = findViewById(R.id.tab2_img);
        img3 = findViewById(R.id.tab3_img);
        tv1 = findViewById(R.id.tab1_text);
        tv2 = findViewById(R.id.tab2_text);
        tv3 = findViewById(R.id.tab3_text);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, because switchFragment sets the toolbar title and
        // calls invalidateOptionsMenu.
        switchFragment(1);
        //需要时更新token
        if (getIntent() != null && getIntent().getBooleanExtra("tokenFlg", false)) {
            Utils.updateToken(this);
        }
        //获取手机屏幕的宽度
        Utils.width = Utils.getScreenWidth(this);
        // Height is the 16:9 ratio of the width in integer math, e.g. width 1080 gives 1080*9/16 =
        // 9720/16 = 607, with the fraction dropped.
        Utils.height = Utils.width * 9 / 16;
        //检测是否开启通知栏权限
        if (!NotificationManagerCompat.from(Application.getContext()).areNotificationsEnabled()) {
            // cancelable(false) means the dialog closes only through one of its two buttons; the
            // positive one opens this app's details page in system settings, where notifications
            // can be turned on.
            new MaterialDialog.Builder(this)
                    .content("查看视频下载进度需要通知栏权限，请跳转打开")
                    .positiveText("确定")
                    .negativeText("取消")
                    .theme(Theme.LIGHT)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            //跳到应用详情设置页
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", Application.getContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .cancelable(false).show();
        }
    }


    //初始化摄像头
    private void initP() {
        // Each event file reported by the camera is wrapped in a one-item list and passed to
        // CameraMg.downloadFiles with true; runOnUiThread makes the toast and the download call
        // run on the UI thread, whatever thread delivers the callback.
        CameraMg.initCamera(getApplicationContext());

        //添加摄像头事件
        CameraMg.addEventFileChangeInter(new CameraMg.EventFileChangeInter() {
            @Override
            public void onEventFile(BaseFile file) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取到事件文件，下载
                        List<BaseFile> files = new ArrayList<>();
                        files.add(file);
                        // Only image events raise a toast; every other file type is downloaded
                        // without notice.
                        if (file instanceof EventImage) {
                            Utils.showToast(MainActivity.this, "接收到抓拍事件");
                        }
                        CameraMg.downloadFiles(files, true);

                    }
                });
            }
        });
    }

    /**
     * 微信登录
     */
    private void registerWeChat() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        Utils.api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER"
                , true);
        // 将应用的appId注册到微信
        Utils.api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    //订阅消息
    @Override
    public void onStart() {
        // Registration is paired with unregister in onStop, so events reach onMessageEvent only
        // while the activity is started, and EventBus never sees a second register call for the
        // same subscriber, which it would reject.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Each case calls invalidateOptionsMenu so the menu is rebuilt for currentTab; an index
     * outside 1 to 3 does nothing.
     */
    private void switchFragment(int index) {
        switch (index) {
            case 1:
                invalidateOptionsMenu();
                switchDingDingPaiFragment();
                break;
            case 2:
                invalidateOptionsMenu();
                // The video tab opens here only when Utils.requestPermissions returns true;
                // otherwise it opens later from onRequestPermissionsResult under request code 0,
                // and only if the first permission is granted.
                if (Utils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0)) {
                    switchVideoFragment();
                }
                break;
            case 3:
                invalidateOptionsMenu();
                switchMineFragment();
                break;
        }
    }

    /**
     * Marks tab 3 as selected, clears the title and hides the other two fragments if added. The
     * Mine fragment is created and added the first time, added again if it exists but is detached,
     * and otherwise only shown, so each fragment keeps its state across tab switches.
     */
    private void switchMineFragment() {
        toolbar.setTitle("");
        img1.setImageResource(R.mipmap.tab1);
        tv1.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        img2.setImageResource(R.mipmap.tab2);
        tv2.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        img3.setImageResource(R.mipmap.tab3_select);
        tv3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (videoTabFragment != null && videoTabFragment.isAdded()) {
            transaction.hide(videoTabFragment);
        }
        if (dingDingPaiFragment != null && dingDingPaiFragment.isAdded()) {
            transaction.hide(dingDingPaiFragment);
        }
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.fragment_layout, mineFragment);
            transaction.commit();
        } else {
            if (!mineFragment.isAdded()) {
                transaction.add(R.id.fragment_layout, mineFragment);
                transaction.commit();
            } else {
                transaction.show(mineFragment).commit();
            }
        }
    }


    /**
     * Same hide-then-add-or-show pattern as switchMineFragment, with tab 1 marked as selected and
     * the 人人拍 title.
     */
    private void switchDingDingPaiFragment() {
        toolbar.setTitle("人人拍");
        img1.setImageResource(R.mipmap.tab1_select);
        tv1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        img2.setImageResource(R.mipmap.tab2);
        tv2.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        img3.setImageResource(R.mipmap.tab3);
        tv3.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (videoTabFragment != null && videoTabFragment.isAdded()) {
            transaction.hide(videoTabFragment);
        }
        if (mineFragment != null && mineFragment.isAdded()) {
            transaction.hide(mineFragment);
        }
        if (dingDingPaiFragment == null) {
            dingDingPaiFragment = new DingDingPaiFragment();
            transaction.add(R.id.fragment_layout, dingDingPaiFragment);
            transaction.commit();
        } else {
            if (!dingDingPaiFragment.isAdded()) {

                transaction.add(R.id.fragment_layout, dingDingPaiFragment);
                transaction.commit();
            } else {
                transaction.show(dingDingPaiFragment).commit();
            }
        }
    }

    /**
     * Same hide-then-add-or-show pattern, for the video tab, and reached only once storage access
     * is confirmed.
     */
    private void switchVideoFragment() {
        toolbar.setTitle("人人拍");
        img1.setImageResource(R.mipmap.tab1);
        tv1.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        img2.setImageResource(R.mipmap.tab2_select);
        tv2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        img3.setImageResource(R.mipmap.tab3);
        tv3.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));


        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (dingDingPaiFragment != null && dingDingPaiFragment.isAdded()) {
            transaction.hide(dingDingPaiFragment);
        }
        if (mineFragment != null && mineFragment.isAdded()) {
            transaction.hide(mineFragment);
        }
        if (videoTabFragment == null) {
            videoTabFragment = new VideoTabFragment();
            transaction.add(R.id.fragment_layout, videoTabFragment);
            transaction.commit();
        } else {
            if (!videoTabFragment.isAdded()) {
                transaction.add(R.id.fragment_layout, videoTabFragment);
                transaction.commit();
            } else {
                transaction.show(videoTabFragment).commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves currentTab as it was, so switchFragment just
        // reselects the current tab.
        switch (v.getId()) {
            case R.id.tab1_layout:
                currentTab = 1;
                break;
            case R.id.tab2_layout:
                currentTab = 2;
                break;
            case R.id.tab3_layout:
                currentTab = 3;
                break;
        }
        switchFragment(currentTab);
    }


    /**
     * ThreadMode.MAIN delivers every event on the main thread, which the dialog, toast and view
     * changes below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            // Connect and disconnect only rebuild the menu, because onPrepareOptionsMenu reads
            // CameraMg.cam.isConnected to choose between the add and disconnect items.
            case MessageEvent.CONNECT_CAMERA:
                invalidateOptionsMenu();
                break;
            case MessageEvent.DISCONNECT_CAMERA:
                invalidateOptionsMenu();
                break;
            case MessageEvent.START_DOWNLOAD:
                // The first tab's video is stopped when a download starts; if that tab has never
                // been opened there is nothing to stop.
                if (dingDingPaiFragment != null) {
                    dingDingPaiFragment.stopVideo();
                }
                break;
            case MessageEvent.UN_DOWN_LOAD_FILES:
                // The event object carries the count of files not yet downloaded; zero shows
                // nothing, any other count shows a dismissible dialog and notification 100.
                int items = (int) event.getObject();
                if (items != 0) {
                    new MaterialDialog.Builder(this).content("检测到设备还有" + event.getObject() + "个视频未下载.")
                            .positiveText("确定")
                            .theme(Theme.LIGHT)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(true).show();
                    //发送通知栏
                    notificationUtil.showNotification(100);
                }
                break;
            case MessageEvent.EXIT_SELECT_STATUS:
                // Brings back the toolbar and tab bar that the action_down handler hid when it
                // entered selection mode.
                toolbar.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                break;
            //阿里云上传完后，通知服务器
            case MessageEvent.AUTO_UPLOAD_VIDEO_SUCCESS:
                // Second step of the automatic upload: both remote paths use the host, a release
                // folder and the member id, e.g. host "h", mid 42 and image "a.jpg" give
                // "h/android/image-release/42_a.jpg"; the video path uses the bean's file name in
                // the same way.
                uploadByOSSBody = (UploadByOSSBody) event.getObject();
                String imageAliyunPath = ConfigMgr.getInstance().getOssHost() + "/android/" + "image-release/" + Utils.member.getMid() +
                        "_" + this.uploadByOSSBody.getImageName();
                String videoAliyunPath = ConfigMgr.getInstance().getOssHost() + "/android/" + "video-release/" + Utils.member.getMid() +
                        "_" + this.uploadByOSSBody.getBean().getFileName();
                Utils.uploadAccessV2(this.uploadByOSSBody.getBean(), imageAliyunPath, videoAliyunPath,
                        this.uploadByOSSBody.getIndex(), this.uploadByOSSBody.getImageName());
                break;
            //图片上传成功后，上传视频到阿里云
            case MessageEvent.AUTO_UPLOAD_IMAGE_SUCCESS:
                // First step done: the same body is passed on so the video at the bean's video
                // path is uploaded next, and its success comes back as AUTO_UPLOAD_VIDEO_SUCCESS.
                uploadByOSSBody = (UploadByOSSBody) event.getObject();
                Utils.upLoadFileAuto(Utils.initOSSClient(), uploadByOSSBody, uploadByOSSBody.getBean().getVideoPath());
                break;
            case MessageEvent.AUTO_UPLOAD_FILE_FAIL:
                Utils.showToast(this, (String) event.getObject());
                break;
        }
    }

    //退出事件
    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means events posted while the activity is stopped are not delivered
        // to it.
        EventBus.getDefault().unregister(this);
    }

    //顶部按钮菜单创建
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    //顶部按钮菜单
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Chooses the visible items from currentTab. Tab 1 shows disconnect when a camera is
        // connected and add otherwise. Tab 2 shows download when connected and upload otherwise.
        // Tab 3 shows only the QR item. Any item not named in a case keeps its earlier visibility.
        switch (currentTab) {
            case 1://人人拍
                //三种状态，1，已连接摄像头，2，摄像头存在，没有连接 3，摄像头断开
                //如果有摄像头,且已经连接
                if (CameraMg.cam != null) {
                    if (CameraMg.cam.isConnected) {
                        menu.findItem(R.id.action_qrCode).setVisible(false);
                        menu.findItem(R.id.action_add).setVisible(false);
                        menu.findItem(R.id.disconnect_camera).setVisible(true);
                    } else {
                        menu.findItem(R.id.action_qrCode).setVisible(false);
                        menu.findItem(R.id.action_add).setVisible(true);
                        menu.findItem(R.id.disconnect_camera).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.action_qrCode).setVisible(false);
                    menu.findItem(R.id.action_add).setVisible(true);
                    menu.findItem(R.id.disconnect_camera).setVisible(false);
                }
                // Whatever the camera state, tab 1 never shows the QR, download or upload items.
                menu.findItem(R.id.action_qrCode).setVisible(false);
                menu.findItem(R.id.action_down).setVisible(false);
                menu.findItem(R.id.action_upload).setVisible(false);
                break;
            case 2:
                if (CameraMg.cam != null && CameraMg.cam.isConnected) {
                    menu.findItem(R.id.action_qrCode).setVisible(false);
                    menu.findItem(R.id.action_down).setVisible(true);
                    menu.findItem(R.id.action_upload).setVisible(false);
                } else {
                    menu.findItem(R.id.action_qrCode).setVisible(false);
                    menu.findItem(R.id.action_down).setVisible(false);
                    menu.findItem(R.id.action_upload).setVisible(true);
                }
                // Tab 2 never shows the QR, add or disconnect items, whatever the camera state.
                menu.findItem(R.id.action_qrCode).setVisible(false);
                menu.findItem(R.id.action_add).setVisible(false);
                menu.findItem(R.id.disconnect_camera).setVisible(false);
                break;
            case 3://我的
                menu.findItem(R.id.action_qrCode).setVisible(true);
                menu.findItem(R.id.action_upload).setVisible(false);
                menu.findItem(R.id.action_down).setVisible(false);
                menu.findItem(R.id.action_add).setVisible(false);
                menu.findItem(R.id.disconnect_camera).setVisible(false);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }


    //顶部按钮点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            //加号点击事件
            case R.id.action_add:
                Intent intent = new Intent();
                intent.setClass(this, CameraSearchActivity.class);
                startActivity(intent);
                return true;

            //下载点击事件
            case R.id.action_down:
                // Download is acted on only from tab 2 with the video fragment created; with files
                // left to fetch, both bars are hidden and selection mode starts, and they return
                // when EXIT_SELECT_STATUS arrives.
                if (currentTab == 2 && videoTabFragment != null) {
                    int count = videoTabFragment.getUnDownloadItems();
                    if (count > 0) {
                        toolbar.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.ENTER_SELECT_STATUS, null));
                    } else {
                        Utils.showToast(this, "没有视频可以选择");
                    }
                }
                return true;


            case R.id.action_qrCode:
                //首先检查登录状态
                if (Utils.getLoginState(this)) {
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setBeepEnabled(true); //成功扫码部，是否有滴的一声
                    integrator.initiateScan();
                } else {
                    Utils.toLogin(this, 109);
                }
                return true;
            //上传点击事件
            case R.id.action_upload:
                // The text upload runs on its own thread so the network call stays off the UI
                // thread; it starts on every upload tap, before the tab and login checks below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.upLoad(Utils.initOSSClient(), Utils.CATCH_MESSAGE_RESULTS, "catch.txt", true);
                    }
                }).start();
                // Upload mode starts only from tab 2 for a logged-in user whose server check
                // succeeds; an error shows the server message in a dialog that only its button
                // closes.
                if (currentTab == 2 && videoTabFragment != null) {
                    if (Utils.getLoginState(this)) {
                        HttpHandler.checkUser(Utils.checkUser(), new HttpCallBack() {
                            @Override
                            public void onError(int code, String msg) {
                                new MaterialDialog.Builder(MainActivity.this).title(msg + "," + "请安装上海交警App用当前电话号码注册并实名认证")
                                        .customView(R.layout.activity_main_uploadapp, false)
                                        .positiveText("确定")
                                        .theme(Theme.LIGHT)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .cancelable(false)
                                        .icon(ContextCompat.getDrawable(MainActivity.this, R.drawable.hint))
                                        .show();
                            }

                            @Override
                            public void onSucceed(Object object) throws Exception {

                                EventBus.getDefault().post(new MessageEvent(MessageEvent.ENTER_UPLOAD_STATUS, 1));

                            }
                        });
                    } else {

                        Utils.toLogin(this, 109);
                    }
                }
                return true;
            case R.id.disconnect_camera:
                // The menu is rebuilt right away so the add item replaces the disconnect item.
                CameraMg.disconnectCamera();
                invalidateOptionsMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //申请(手机)权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 is the storage request made from switchFragment, and code 1 starts the
        // location client; in both cases only the first entry of grantResults is checked, and an
        // empty array counts as denied.
        if (requestCode == 0) {
            //同意了增加权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switchVideoFragment();
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BaiduMapMg.mLocationClient.start();
            }
        }
    }


    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // Camera server shutdown comes after super.onDestroy, once the activity is finishing.
        CameraMg.exitCameraServer();
    }


    /**
     * Type 0 opens an empty plate input, type 1 opens one prefilled with carPlate; any other type
     * shows nothing and never calls callBack. Input is upper-cased before onSuccess, so "沪a12345"
     * arrives as "沪A12345"; cancelling calls onFailed with "".
     */
    private void showCarPlatesDialog(final int type, String carPlate, final Utils.BasicCallBack callBack) {
        switch (type) {
            case 0:
                //没有车牌信息，弹出车牌输入框
                new MaterialDialog.Builder(this)
                        .title("请输入设备安装车辆的车牌号码")
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callBack.onFailed("");
                            }
                        })
                        .inputType(InputType.TYPE_CLASS_TEXT).input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, final CharSequence input) {
                        String carNum = input.toString();
                        callBack.onSuccess(carNum.toUpperCase());
                    }
                })
                        .show();
                break;
            case 1:
                //有车牌信息，判断进行校正
                new MaterialDialog.Builder(this)
                        .title("请确认该设备安装车辆的车牌号码")
                        .content("车牌号错误可修改")
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                callBack.onFailed("");
                            }
                        })
                        .inputType(InputType.TYPE_CLASS_TEXT).input("", carPlate, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, final CharSequence input) {
                        String carNum = input.toString();
                        callBack.onSuccess(carNum.toUpperCase());
                    }
                })
                        .show();
                break;
        }
    }

    //绑定摄像头
    private void bindDevice(final String deviceId, String carNum) {
        // The plate is put in the request only when not empty, so the "" passed after a cancelled
        // dialog binds the device with no plate.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", Utils.member.getmMobileNum());
        map.put("deviceUuid", deviceId);
        if (!Utils.isEmpty(carNum)) {
            map.put("licencePlate", carNum);
        }
        HttpHandler.bindCameraDevice(map, new HttpCallBack() {
            @Override
            public void onError(int code, String msg) {
                Utils.showToast(MainActivity.this, code + msg);
            }


            @Override
            public void onSucceed(Object object) throws Exception {
                // After a bind the stored user record gets the device id and the current time in
                // milliseconds as text, is saved back, and replaces Utils.member so later reads
                // see the binding before the list screen opens with listType 1.
                UserDataBean userDataBean = Utils.getUser(MainActivity.this, "userdata", "user");
                String time = String.valueOf(System.currentTimeMillis());
                userDataBean.getMemberBean().setBindDeviceId(deviceId);
                userDataBean.getMemberBean().setBindTime(time);
                Utils.saveUser(MainActivity.this, "userdata", "user", userDataBean);
                //修改全局静态变量
                Utils.member = userDataBean.getMemberBean();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("listType", 1);
                intent.putExtras(bundle);
                intent.setClass(MainActivity.this, ViolaListActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Request code 111 sets DELETE_FILE before any scan parsing, whatever result code came
        // back.
        if (requestCode == 111) {
            //删除摄像头文件
            DELETE_FILE = true;
        }
        // parseActivityResult gives null for results that are not from the scanner, and those go
        // to the default handling below; a scanner result with null contents means the scan was
        // cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Utils.showToast(this, "取消扫描");
            } else {
                if (result.getContents().startsWith("id:")) {
                    // Only "id:"-prefixed content is used, with the prefix removed, e.g.
                    // "id:ABC123" gives the device id "ABC123".
                    final String deviceID = result.getContents().substring(3, result.getContents().length());
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("deviceUuid", deviceID);
                    HttpHandler.getDeviceByUuid(map, new HttpCallBack<HttpResult<DeviceInfoBean>>() {
                        @Override
                        public void onError(int code, String msg) {
                            Utils.showToast(MainActivity.this, code + msg);
                        }

                        @Override
                        public void onSucceed(HttpResult<DeviceInfoBean> object) throws Exception {
                            DeviceInfoBean deviceInfoBean = object.getData();
                            String carNum = deviceInfoBean.getLicencePlate();
                            // Empty stored plate opens the empty input dialog, otherwise the
                            // prefilled one; in both, a valid entry binds with that plate, an
                            // invalid entry shows a toast and binds nothing, and cancelling binds
                            // with no plate.
                            if (Utils.isEmpty(carNum)) {
                                //没有相关车牌信息
                                showCarPlatesDialog(0, "", new Utils.BasicCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        String carNum = (String) o;
                                        if (checkPlateNum(carNum)) {
                                            bindDevice(deviceID, carNum);
                                        } else {
                                            Utils.showToast(MainActivity.this, "车牌号码有误，请重新扫描");

                                        }
                                    }

                                    @Override
                                    public void onFailed(Object o) {
                                        bindDevice(deviceID, "");
                                    }
                                });

                            } else {
                                //有相关车牌信息
                                showCarPlatesDialog(1, carNum, new Utils.BasicCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        String carNum = (String) o;
                                        if (checkPlateNum(carNum)) {
                                            bindDevice(deviceID, carNum);
                                        } else {
                                            Utils.showToast(MainActivity.this, "车牌号码有误，请重新扫描");

                                        }
                                    }

                                    @Override
                                    public void onFailed(Object o) {
                                        bindDevice(deviceID, "");
                                    }
                                });

                            }

                        }
                    });
                } else {
                    Utils.showToast(this, "不支持的扫描内容");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Accepts only 7 or 8 characters, so any other length returns false before a pattern is
     * compiled and the null pattern is never used.
     */
    public boolean checkPlateNum(String plate) {
        //七位车牌
        String plate7 = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9挂学警港澳]{1}$";

        //八位车牌
        String plate8 = "^[\\u4e00-\\u9fa5]{1}[a-hj-np-zA-HJ-NP-Z]{1}([0-9]{5}[d|f|D|F]|[d|f|D|F][a-hj-np-zA-HJ-NP-Z0-9][0-9]{4})$";
        Pattern pattern = null;

        if (plate.length() < 7 || plate.length() > 8) return false;

        if (plate.length() == 7) {
            pattern = Pattern.compile(plate7);
        } else if (plate.length() == 8) {
            pattern = Pattern.compile(plate8);
        }
        Matcher matcher = pattern.matcher(plate);

        // matches() needs the whole string to fit the pattern; both patterns are also anchored
        // with ^ and $.
        return matcher.matches();
    }
}
