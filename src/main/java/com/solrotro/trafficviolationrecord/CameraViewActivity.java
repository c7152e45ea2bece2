package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a clip with the phone's own camera (when no dash camera is connected): the camera's
 * picture fills the screen; the button starts and stops the recording, which goes to
 * root/record/VID_&lt;time&gt;.mp4.
 */
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "CameraViewActivity";

    private SurfaceHolder holder;
    private Button recordBt;
    private Camera camera;
    private MediaRecorder recorder;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_view);
        holder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
        holder.addCallback(this);
        recordBt = (Button) findViewById(R.id.record_bt);
        recordBt.setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera", e);
            Utils.showToast(this, "无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopRecording();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        File dir = new File(Utils.root, "record");
        dir.mkdirs();
        outputPath = new File(dir, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".mp4").getPath();
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputPath);
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
            recordBt.setText("停止");
        } catch (Exception e) {
            Log.e(TAG, "record", e);
            Utils.showToast(this, "录制失败");
            releaseRecorder();
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            Utils.showToast(this, "视频已保存：" + outputPath);
        } catch (RuntimeException e) {
            // stopped too soon after starting: nothing was recorded
            new File(outputPath).delete();
            Utils.showToast(this, "录制时间太短");
        }
        releaseRecorder();
        recordBt.setText("录制");
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        camera.lock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
    }
}
