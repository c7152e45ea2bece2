package com.solrotro.trafficviolationrecord.jobqueue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.sdk.android.oss.OSS;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.solrotro.trafficviolationrecord.bean.UploadByOSSBody;
import com.solrotro.trafficviolationrecord.bean.VideoBean;
import com.solrotro.trafficviolationrecord.util.MessageEvent;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The first step of uploading one clip of the batch: its picture into storage. What follows runs
 * on the events Utils posts (auto_upLoad_image_success: the video; auto_upLoad_video_success:
 * the record; then delete_entry).
 */
public class MyJob extends Job {
    private final transient OSS oss;
    private final VideoBean bean;
    private final int index;
    private final String imageName;

    /**
     * @param oss the storage client to use; null makes one
     */
    public MyJob(OSS oss, VideoBean bean, int index, String imageName) {
        super(new Params(1).requireNetwork());
        this.oss = oss;
        this.bean = bean;
        this.index = index;
        this.imageName = imageName;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Utils.upLoadFileAuto(oss == null ? Utils.initOSSClient() : oss, new UploadByOSSBody(bean, index, imageName), bean.getImagePath());
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new MessageEvent(MessageEvent.AUTO_UPLOAD_FILE_FAIL, bean.getFileName() + "上传失败"));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
