package com.solrotro.trafficviolationrecord;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app's application class (named in the manifest): gives the app context to code without
 * one, sets up FileDownloader, crash reports and the map services, and holds the job queue of
 * uploads.
 */
public class Application extends android.app.Application {
    private static Application instance;
    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setup(this);
        CrashReport.initCrashReport(this);
        SDKInitializer.initialize(this);
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * The upload job queue, made on first use. One consumer, so uploads run one after another.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            jobManager = new JobManager(new Configuration.Builder(this)
                    .minConsumerCount(1)
                    .maxConsumerCount(1)
                    .build());
        }
        return jobManager;
    }
}
