/*
 * Shows live video from a connected dashcam and lets the user look up licence plates in a picked
 * photo. EventBus events set the text of login_mes to one of two status strings, and every click
 * handler compares that text to decide what to do, so the label is also the connection state. The
 * start tap picks the current camera and plays it; onResume, onPause and onHiddenChanged start and
 * stop the same player controller. A picked image goes to HttpHandler.getPlate, and a hit is
 * watermarked, saved and faded out over the preview. The microphone toggle and the remote photo
 * trigger call the camera server off the main thread.
 */
package com.solrotro.trafficviolationrecord.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.GeneralParam;
import com.rendara.sdk.cambase.utils.VTask;
import com.rendara.sdk.player.controller.VLiveAndPlaybackController;
import com.rendara.sdk.player.view.VVideoPlayerView;
import com.ddpaisdk.demo.R;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.gc.materialdesign.widgets.SnackBar;
import com.squareup.picasso.Picasso;
import com.solrotro.trafficviolationrecord.CameraSettingActivity;
import com.solrotro.trafficviolationrecord.CameraViewActivity;
import com.solrotro.trafficviolationrecord.LandScapeVideoActivity;
import com.solrotro.trafficviolationrecord.bean.PlateBean;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.tensorflow.Classifier;
import com.solrotro.trafficviolationrecord.util.CameraMg;
import com.solrotro.trafficviolationrecord.util.ImageTools;
import com.solrotro.trafficviolationrecord.util.MessageEvent;
import com.solrotro.trafficviolationrecord.util.PlateRecognition;
import com.solrotro.trafficviolationrecord.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields are filled by initView in onCreateView; cam and playerController stay null until the
 * start tap or onResume assigns them.
 */
public class DingDingPaiFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DingDingPaiFragment.class.getSimpleName();

    /**
     * These two strings are written into login_mes and later compared against its text with
     * equals, so the shown wording and the state checks in onClick always change together.
     */
    private String CAMERA_CONNECTED = "记录仪连接成功";
    private String CAMERA_DISCONNECTED = "记录仪断开连接";

    private RelativeLayout video_relative_layout;
    private VVideoPlayerView video_vvp;
    private ImageView video_welcome, iv_start;
    private ImageView iv_catched;
    private TextView ban_recoding;
    private TextView login_mes;
    private ImageButton ib_catch, ib_set, bt_video;
    private ImageView iv_fs, iv_recoding;
    /**
     * Starts true and is flipped before the first request, so the first tap on iv_recoding sends
     * MIC OFF and the second sends ON.
     */
    private boolean recoding = true;
    private VLiveAndPlaybackController playerController;
    private Camera cam;
    /**
     * Return value of PlateRecognition.initRecognizer, set once in onCreate.
     */
    private long handle;
    private static final int TF_OD_API_INPUT_SIZE = 720;
    private static final String TF_OD_API_MODEL_FILE = "file:///android_asset/frozen_inference_graph.pb";
    private static final String TF_OD_API_LABELS_FILE = "file:///android_asset/plates_labels.txt";
    private Classifier detector;
    private String res;
    private ArrayList resList = new ArrayList();
    /**
     * Marks the image-picker result; the camera screen started with code 100 is not matched, so
     * onActivityResult ignores its result.
     */
    private static int REQUEST_CODE = 1;
    private CameraServer cameraServer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View dingdingpai_view = inflater.inflate(R.layout.fragment_x2s, container, false);
        initView(dingdingpai_view);
        init();
        return dingdingpai_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so video_vvp exists here. The container takes
        // the layout height of the player's first child, which must be a SurfaceView with an
        // explicit height for the cast and value to hold.
        SurfaceView surfaceView = (SurfaceView) video_vvp.getChildAt(0);
        int height = surfaceView.getLayoutParams().height;
        ViewGroup.LayoutParams vp = video_relative_layout.getLayoutParams();
        vp.height = height;
        video_relative_layout.setLayoutParams(vp);
    }

    public void init() {
        cameraServer = CameraServer.intance();
    }

    /**
     * Stops playback if a controller exists and brings back the welcome image, start button and
     * download banner, so preview needs another start tap.
     */
    public void stopVideo() {
        if (playerController != null) {
            playerController.stop();
        }
        video_welcome.setVisibility(View.VISIBLE);
        iv_start.setVisibility(View.VISIBLE);
        ban_recoding.setVisibility(View.VISIBLE);
    }

    public void initView(View view) {
        video_relative_layout = (RelativeLayout) view.findViewById(R.id.video_relative_layout);
        video_vvp = (VVideoPlayerView) view.findViewById(R.id.video_vvp);
        video_welcome = (ImageView) view.findViewById(R.id.video_wecome);
        iv_start = (ImageView) view.findViewById(R.id.iv_start);
        iv_catched = (ImageView) view.findViewById(R.id.iv_catched);
        ban_recoding = (TextView) view.findViewById(R.id.ban_recoding);
        login_mes = (TextView) view.findViewById(R.id.login_mes);
        ib_catch = (ImageButton) view.findViewById(R.id.ib_catch);
        ib_set = (ImageButton) view.findViewById(R.id.ib_set);
        iv_fs = (ImageView) view.findViewById(R.id.iv_fs);
        bt_video = (ImageButton) view.findViewById(R.id.bt_svideo);
        iv_recoding = (ImageView) view.findViewById(R.id.iv_recoding);
        iv_start.setOnClickListener(this);
        ib_set.setOnClickListener(this);
        ib_catch.setOnClickListener(this);
        iv_fs.setOnClickListener(this);
        bt_video.setOnClickListener(this);
        iv_recoding.setOnClickListener(this);
        // Starts in the disconnected state, so a start tap asks for reconnection until a
        // CONNECT_CAMERA event arrives.
        login_mes.setText(CAMERA_DISCONNECTED);
    }


    /**
     * 接收eventBus传递的数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(MessageEvent event) {
        // Delivered on the main thread, so views are changed directly. DOWNLOAD_COMPLETE hides
        // ban_recoding, which is what lets a later start tap begin preview instead of showing the
        // wait message.
        switch (event.type) {
            case MessageEvent.DOWNLOAD_COMPLETE:
                ban_recoding.setVisibility(View.GONE);
                break;
            case MessageEvent.CONNECT_CAMERA:
                video_welcome.setVisibility(View.VISIBLE);
                iv_start.setVisibility(View.VISIBLE);
                login_mes.setText(CAMERA_CONNECTED);
                Utils.showToast(getActivity(), CAMERA_CONNECTED);
                break;
            case MessageEvent.DISCONNECT_CAMERA:
                login_mes.setText(CAMERA_DISCONNECTED);
                video_welcome.setVisibility(View.VISIBLE);
                iv_start.setVisibility(View.VISIBLE);
                ban_recoding.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        // Re-reads the controller and plays with the last chosen cam; cam is still null if the
        // start tap never found a camera.
        playerController = (VLiveAndPlaybackController) video_vvp.getPlayerController(0);
        playerController.setCamera(cam);
        playerController.play(1, -1L);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible only restores the start overlay; becoming hidden stops playback on the
        // controller.
        if (hidden == false) {
            video_welcome.setVisibility(View.VISIBLE);
            iv_start.setVisibility(View.VISIBLE);
        } else {
            playerController.stop();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        playerController.stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //车牌识别
        String storagePath = Environment.getExternalStorageDirectory() + File.separator + "pr";
        String srcDirName = "pr";
        //把车牌识别的文件拷贝至闪存
        PlateRecognition.getInstance().copyFilesFromAssets(getActivity(), srcDirName, storagePath);
        handle = PlateRecognition.getInstance().initRecognizer();
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole created life, including while its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                // Three cases in order: banner visible while connected means a download is
                // running; the disconnected label asks for reconnection; otherwise the overlay is
                // hidden and playback starts.
                if (ban_recoding.getVisibility() == View.VISIBLE && CAMERA_CONNECTED.equals(login_mes.getText())) {
                    Utils.showToast(getActivity(), "正在下载,请等待下载完再预览");
                } else if (CAMERA_DISCONNECTED.equals(login_mes.getText())) {
                    Utils.showToast(getActivity(), "请重新连接记录仪");
                } else {
                    video_welcome.setVisibility(View.GONE);
                    iv_start.setVisibility(View.GONE);
                    // If no camera is connected, cam stays null and nothing plays, although the
                    // overlay is already hidden.
                    cam = cameraServer.getCurrentConnectCamera();
                    if (cam != null) {

                        playerController = (VLiveAndPlaybackController) video_vvp.getPlayerController(0);
                        playerController.setCamera(cam);
                        playerController.play(1, -1L);
                    }
                }
                break;
            case R.id.ib_catch:
                Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                // Opens the picker in single-select mode; the chosen paths come back to
                // onActivityResult under REQUEST_CODE.
                intent.putExtra("max_select_count", 0);
                // 是否单选
                intent.putExtra("is_single", true);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.ib_set:
                // Settings open only when a camera was picked by the start tap and the label says
                // connected; connected without a picked camera asks the user to open preview.
                if (cam != null && CAMERA_CONNECTED.equals(login_mes.getText())) {
                    Intent intent_set = new Intent();
                    intent_set.setClass(getActivity(), CameraSettingActivity.class);
                    startActivity(intent_set);
                } else if (CAMERA_DISCONNECTED.equals(login_mes.getText())) {
                    new SnackBar(getActivity(), CAMERA_DISCONNECTED, null, null).show();
                } else {
                    Utils.showToast(getActivity(), "请打开预览");
                }
                break;
            case R.id.iv_fs:
                Intent fs_activity = new Intent();
                fs_activity.setClass(getActivity(), LandScapeVideoActivity.class);
                startActivity(fs_activity);
                break;
            case R.id.iv_recoding:
                // The icon follows the new value at once, while CameraMg.cam's config changes only
                // after the camera accepts the request in onComplete.
                recoding = !recoding;
                iv_recoding.setActivated(recoding);
                GeneralParam param = new GeneralParam();
                param.strParam.put(CamConfig.PARAMS_KEY.MIC.key, (recoding ? CamConfig.SWITCH.ON : CamConfig.SWITCH.OFF).key);
                // The save runs on an io thread via subscribeOn and the result is observed on the
                // main thread. A faultNo of 0 is the only result treated as success; any other
                // value goes to onError.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    boolean success = false;

                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                        if (CameraMg.cam == null) success = false;
                        if (cameraServer.generalSaveParams(CameraMg.cam, param).faultNo == 0) success = true;
                        if (success) emitter.onComplete();
                        else emitter.onError(null);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull Object o) {

                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                // This local cam reads CameraMg.cam, not the fragment's cam field
                                // it shadows.
                                Camera cam = CameraMg.cam;
                                if (cam != null) cam.config.mic = recoding ? CamConfig.SWITCH.ON : CamConfig.SWITCH.OFF;
                            }
                        });
                break;
            case R.id.bt_svideo:
                if (cam != null && CAMERA_CONNECTED.equals(login_mes.getText())) {
                    // With a picked and connected camera, doBackground triggers a remote photo and
                    // doPost shows success when faultNo is 0, failure otherwise.
                    new VTask<Object, Integer>() {
                        @Override
                        protected Integer doBackground(Object param) {
                            return cameraServer.buttonTrackPicture(cam).faultNo;
                        }

                        @Override
                        protected void doPost(Integer ret) {
                            if (ret == 0) {
                                new SnackBar(getActivity(), "模拟按钮拍照成功", null, null).show();
                            } else {
                                new SnackBar(getActivity(), "模拟按钮拍照失败", null, null).show();
                            }
                        }
                    };
                } else if (CAMERA_DISCONNECTED.equals(login_mes.getText())) {
                    // When disconnected, the phone's own camera screen is used instead, opened
                    // only if Utils.requestPermissions returns true for camera and audio under
                    // request code 2.
                    String[] permissions = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    };
                    if (Utils.requestPermissions(getActivity(), permissions, 2)) {
                        Intent camera_activity_intent = new Intent(getActivity(), CameraViewActivity.class);
                        startActivityForResult(camera_activity_intent, 100);
                    }
                } else {
                    new SnackBar(getActivity(), "请打开预览", null, null).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取返回的图片列表
        if (requestCode == REQUEST_CODE && data != null) {
            final ArrayList<String> images = data.getStringArrayListExtra(ImageSelectorActivity.SELECT_RESULT);
            // 处理拿到的图片路径（如：上传）
            HttpHandler.getPlate(new File(images.get(0)), new HttpCallBack<PlateBean>() {
                @Override
                public void onError(int code, String message) {
                    // Keeps only characters in the range U+4E00 to U+9FA5, for example "Error 500:
                    // 识别失败" becomes "识别失败".
                    Pattern r = Pattern.compile("[^\u4e00-\u9fa5]");
                    Matcher m = r.matcher(message);
                    Utils.showToast(getActivity(), m.replaceAll(""));
                }

                @Override
                public void onSucceed(PlateBean data) throws Exception {
                    // With plates ["A1","B2"], platesText is "[A1, B2]" and is saved and watermarked with
                    // brackets. plate is "A1, B2" and is only shown in the toast. An empty list
                    // gives an empty toast followed by the not-found toast.
                    ArrayList<String> plates = (ArrayList<String>) data.getPlates();
                    String platesText = plates.toString();
                    String plate = platesText.replace("[", "").replace("]", "");
                    Utils.showToast(getActivity(), "图片中车牌:" + plate, 5000);
                    if (plates.size() > 0) {
                        // The original image is decoded, the plate text saved, the text drawn on
                        // as a watermark, and the new bitmap saved and loaded into iv_catched.
                        Bitmap bitmap = BitmapFactory.decodeFile(images.get(0));
                        try {
                            Utils.saveCatchPlate(platesText);
                            Bitmap combineBitmap = ImageTools.createBitmapForWatermark(bitmap, platesText);
                            String path = Utils.saveCatchBitmap(combineBitmap);
                            File file = new File(path);
                            Picasso.with(getActivity().getApplicationContext()).load(file).into(iv_catched);

                            iv_catched.setVisibility(View.VISIBLE);

                            // Fades from full to zero opacity over 30 seconds; the view stays
                            // VISIBLE afterwards with alpha 0.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(iv_catched, "alpha", 1f, 0.5f, 0f);
                            animator.setDuration(30 * 1000);
                            animator.start();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.showToast(getActivity(), "未找到车牌");
                    }

                }
            });
        }
    }
}
