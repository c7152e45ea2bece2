/*
 * Full-screen landscape player for video from the camera held in CameraMg.cam. onCreate looks up
 * the player view and the tappable container. onResume takes the view's first controller, attaches
 * the camera and starts playback. onPause stops it, so playback runs only while the activity is in
 * the foreground.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.rendara.sdk.player.controller.VLiveAndPlaybackController;
import com.rendara.sdk.player.view.VVideoPlayerView;
import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.util.CameraMg;

public class LandScapeVideoActivity extends Activity {
    private String TAG = "LandScapeVideoActivity";
    private VVideoPlayerView landscape_vvideoplayerview;
    private VLiveAndPlaybackController playerController;

    private RelativeLayout lands_ll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscapevideo);
        // This must run before onResume, which reads both of the looked-up views.
        initview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is fetched again on every resume, so playerController is always the one
        // that the following onPause stops.
        playerController = (VLiveAndPlaybackController) landscape_vvideoplayerview
                .getPlayerController(0);
        playerController.setCamera(CameraMg.cam);
        playerController.play(1, -1L);
        lands_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap goes back, as the Back key does.
                onBackPressed();
            }
        });
    }

    private void initview() {
        landscape_vvideoplayerview = (VVideoPlayerView) findViewById(R.id.landscape_vvideoplayerview);
        lands_ll = (RelativeLayout) findViewById(R.id.lands_ll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        playerController.stop();
    }

}
