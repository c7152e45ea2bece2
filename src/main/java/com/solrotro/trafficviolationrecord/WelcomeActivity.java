/*
 * Splash screen that asks for storage, camera and audio permissions, then waits 1.5 seconds before
 * opening MainActivity and closing itself. The wait is started from onCreate or from the
 * permission result, and ends when the handler gets its message.
 */
package com.solrotro.trafficviolationrecord;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.util.Utils;

public class WelcomeActivity extends Activity {
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message moves on to MainActivity; only what = 0 is ever sent.
            readyGoMain();
            super.handleMessage(msg);
        }
    };

    public void readyGoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish() takes the splash off the back stack, so pressing back in MainActivity doesn't
        // come back here.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        // The 1500 ms timer is scheduled here only when the helper returns true.
        if (Utils.requestPermissions(this, permissions, 0)) {
            handler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A granted read-storage entry schedules the same 1.5 s delay as onCreate and ends the
        // loop; each entry checked before it calls finish().
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessageDelayed(0, 1500);
                break;
            }
            finish();
        }
    }
}
