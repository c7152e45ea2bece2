/*
 * Lets the user replace the violation photos of a ViolationForm with frames taken from its video.
 * The form arrives as the "data" extra: its video plays in an EasyVideoPlayer, and its first three
 * image paths fill thumbnails that each open a preview. The select button extracts the frame at
 * the current playback position on a background thread with ExtractMpegFrames. That frame
 * overwrites the slot at currentPos, which cycles through 0, 1 and 2. The menu's select action
 * returns the paths as the "imgs" extra with RESULT_OK.
 */
package com.solrotro.trafficviolationrecord;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.gc.materialdesign.views.ButtonRectangle;
import com.squareup.picasso.Picasso;
import com.solrotro.trafficviolationrecord.bean.ViolationForm;
import com.solrotro.trafficviolationrecord.compress.ExtractMpegFrames;
import com.solrotro.trafficviolationrecord.util.CommonAction;
import com.solrotro.trafficviolationrecord.util.LogUtil;
import com.solrotro.trafficviolationrecord.util.Utils;
import com.solrotro.trafficviolationrecord.videoPlayer.EasyVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFrameActivity extends AppCompatActivity implements View.OnClickListener{

    ViolationForm bean;
    Toolbar toolbar;
    ImageView img0 ;
    ImageView img1 ;
    ImageView img2 ;
    TextView tv;

    EasyVideoPlayer player;
    ButtonRectangle selectBt;

    /**
     * Index of the slot the next captured frame replaces; it moves on only after a capture
     * succeeds.
     */
    int currentPos = 0;
    /**
     * Raised before the worker starts and cleared when the worker ends, so a tap on the select
     * button during a capture is ignored.
     */
    boolean capturingFlg;
    /**
     * Copy of the form's image paths, kept in step with the form and handed back to the caller.
     */
    ArrayList<String> imgPaths = new ArrayList<>();

    /**
     * Both lists hold one element per capture; ExtractMpegFrames receives a list of timestamps and
     * a matching list of output paths.
     */
    List<Long> timesUs = new ArrayList<>();
    List<String> outputList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_frame);
        initView();
    }


    private void initView() {
        selectBt = (ButtonRectangle) findViewById(R.id.select_bt);
        img0 = (ImageView) findViewById(R.id.violation_img_0);
        img1 = (ImageView) findViewById(R.id.violation_img_1);
        img2 = (ImageView) findViewById(R.id.violation_img_2);
        tv = (TextView) findViewById(R.id.text);

        player = (EasyVideoPlayer) findViewById(R.id.player);
        selectBt.setOnClickListener(this);

        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.width = Utils.getScreenWidth(this);
        // Sizes the player as a 16:9 box across the screen width; a width of 1080 pixels gives
        // 1080*9/16 = 607 after integer division.
        params.height = params.width * 9 / 16;

        player.setLayoutParams(params);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        img0.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);

        bean = (ViolationForm) getIntent().getSerializableExtra("data");
        player.setSource(Uri.parse(bean.getLocalVideoPath()));

        // The form must carry at least three image paths, because indexes 0 to 2 are read here and
        // in onClick.
        imgPaths.addAll(bean.getLocalImagesPath());

        Picasso.with(this).load("file://"+bean.getLocalImagesPath().get(0)).placeholder(R.drawable.image_holder).into(img0);
        Picasso.with(this).load("file://"+bean.getLocalImagesPath().get(1)).placeholder(R.drawable.image_holder).into(img1);
        Picasso.with(this).load("file://"+bean.getLocalImagesPath().get(2)).placeholder(R.drawable.image_holder).into(img2);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.violation_img_0:
                CommonAction.imgPreview(this,"file://"+bean.getLocalImagesPath().get(0));
                break;
            case R.id.violation_img_1:
                CommonAction.imgPreview(this,"file://"+bean.getLocalImagesPath().get(1));
                break;
            case R.id.violation_img_2:
                CommonAction.imgPreview(this,"file://"+bean.getLocalImagesPath().get(2));
                break;
            case R.id.select_bt:
                if(capturingFlg){
                    return;
                }
                timesUs.clear();
                outputList.clear();

                // The player position is in milliseconds, and multiplying by 1000 gives
                // microseconds: 1500 ms becomes 1500000.
                timesUs.add(player.getCurrentPosition() * 1000L);

                Log.w(LogUtil.VIDEOLOG, "video nearest frame pos:" + player.getCurrentPosition() * 1000L);
                // The name joins the video file name and the millisecond position, e.g.
                // <videoFileName>_1500.jpg in Utils.folderPath, so captures at different positions
                // get different files.
                outputList.add(Utils.folderPath + File.separator + bean.getVideoFileName() + "_" + player.getCurrentPosition() + ".jpg");

                tv.setVisibility(View.VISIBLE);
                tv.setText("正在截取图片");

                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        ExtractMpegFrames frames = new ExtractMpegFrames();
                        try {
                            frames.startExtractMpegFrames(timesUs,bean.getLocalVideoPath(),outputList);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success is judged by the output file existing, not by the
                                    // extractor returning normally; when the file is missing, the
                                    // slot and currentPos stay unchanged.
                                    if(Utils.isFileExist(outputList.get(0))) {
                                        // The form and imgPaths are both updated, so the thumbnail
                                        // preview and the list handed back point to the same file.
                                        bean.getLocalImagesPath().set(currentPos, outputList.get(0));
                                        imgPaths.set(currentPos, outputList.get(0));
                                        switch (currentPos) {
                                            case 0:
                                                Picasso.with(SelectFrameActivity.this).load("file://" + bean.getLocalImagesPath().get(currentPos)).placeholder(R.drawable.image_holder).into(img0);
                                                break;
                                            case 1:
                                                Picasso.with(SelectFrameActivity.this).load("file://" + bean.getLocalImagesPath().get(currentPos)).placeholder(R.drawable.image_holder).into(img1);
                                                break;
                                            case 2:
                                                Picasso.with(SelectFrameActivity.this).load("file://" + bean.getLocalImagesPath().get(currentPos)).placeholder(R.drawable.image_holder).into(img2);
                                                break;
                                        }
                                        // Wraps after the third slot: from 2 the next value is 3 %
                                        // 3 = 0, so the fourth capture replaces the first image
                                        // again.
                                        currentPos = (++currentPos) % 3;
                                    }else {
                                        Utils.showToast(SelectFrameActivity.this,"截图失败");
                                    }
                                    tv.setVisibility(View.INVISIBLE);
                                }
                            });

                            capturingFlg = false;
                        } catch (Throwable throwable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv.setVisibility(View.INVISIBLE);
                                }
                            });
                            capturingFlg = false;
                            throwable.printStackTrace();
                        }
                    }
                };
                // The flag is raised before start, so this assignment can never come after the
                // worker has already cleared it.
                capturingFlg = true;
                thread.start();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_frame, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Up navigation closes without setting a result, so the captured frames are not handed
            // back.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_select:
                Intent data = new Intent();
                // imgPaths holds every path from the form, changed or not, in its original order.
                data.putStringArrayListExtra("imgs",imgPaths);
                setResult(RESULT_OK,data);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
