/*
 * Settings screen whose one action deletes every resource that the CameraMg.cameraResMgr store
 * reports as downloaded. onStart binds the delete row to this activity's click handler, and a tap
 * opens a confirmation dialog. Confirming gathers the downloaded images and videos, deletes them
 * in one call, shows a snackbar and sets result code 111 for the caller.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.rendara.sdk.cam.resmgr.ICameraImageVideo;
import com.ddpaisdk.demo.R;
import com.gc.materialdesign.widgets.SnackBar;
import com.solrotro.trafficviolationrecord.util.CameraMg;

import java.util.ArrayList;
import java.util.List;

public class GeneralSetActivity extends Activity implements View.OnClickListener {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_set);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The binding happens in onStart rather than onCreate, so the listener is set again each
        // time the activity returns to the foreground; setting the same listener twice has no
        // further effect.
        initView();
    }

    private void initView() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.delete_file_layout);
        layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.delete_file_layout:
                // The dialog is not cancelable, so neither a tap outside it nor the Back key
                // dismisses it; the user must choose confirm or cancel.
                new MaterialDialog.Builder(this)
                        .content("确定要删除所有已经下载的文件?")
                        .positiveText("确定")
                        .negativeText("取消")
                        .theme(Theme.LIGHT)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                List<ICameraImageVideo> down_img = new ArrayList<>();
                                List<ICameraImageVideo> down_mov = new ArrayList<>();
                                List<ICameraImageVideo> del_retList = new ArrayList<>();
                                // Only entries in the DOWN_OK state are collected, so resources in
                                // any other state are left alone.
                                down_img.addAll(CameraMg.cameraResMgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1));
                                down_mov.addAll(CameraMg.cameraResMgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1));
                                // Images and videos are merged so the store gets a single delete
                                // call that covers both kinds.
                                del_retList.addAll(down_img);
                                del_retList.addAll(down_mov);
                                CameraMg.cameraResMgr.delete(del_retList);
                                // The snackbar is shown once delete returns, without checking its
                                // outcome.
                                SnackBar snackBar = new SnackBar(GeneralSetActivity.this, "删除成功", null, null);
                                snackBar.setDismissTimer(5);
                                snackBar.setColorButton(ContextCompat.getColor(GeneralSetActivity.this, R.color.colorPrimary));
                                snackBar.show();
                                // The caller sees result code 111 only after this activity
                                // finishes; if the user cancels, the result is never set.
                                setResult(111);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                        .cancelable(false)
                .show();

        }
    }
}
