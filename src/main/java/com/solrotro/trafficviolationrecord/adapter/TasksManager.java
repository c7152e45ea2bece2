package com.solrotro.trafficviolationrecord.adapter;

import android.os.Environment;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.solrotro.trafficviolationrecord.ViolaListActivity;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The violation list's video downloads: one model per row, in the rows' order, and the running
 * tasks by id, so that FileDownloader's callbacks find the row that shows them.
 */
public class TasksManager {
    private static final TasksManager impl = new TasksManager();

    private final List<TasksManagerModel> modelList = new ArrayList<>();
    private final SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    private FileDownloadConnectListener listener;

    public static TasksManager getImpl() {
        return impl;
    }

    /**
     * Binds the download service if it is not bound yet; the list is redrawn when it connects or
     * drops.
     */
    public void onCreate(final WeakReference<ViolaListActivity> activityWeakReference) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            if (listener != null) {
                FileDownloader.getImpl().removeServiceConnectListener(listener);
            }
            listener = new FileDownloadConnectListener() {
                @Override
                public void connected() {
                    notifyList(activityWeakReference);
                }

                @Override
                public void disconnected() {
                    notifyList(activityWeakReference);
                }
            };
            FileDownloader.getImpl().addServiceConnectListener(listener);
        }
    }

    private static void notifyList(WeakReference<ViolaListActivity> activityWeakReference) {
        ViolaListActivity activity = activityWeakReference.get();
        if (activity != null) {
            activity.postNotifyDataChanged();
        }
    }

    /**
     * One model per violation, its video saved as renrenCamera/&lt;tvId&gt;.mp4 on external storage.
     */
    public void initTasksManager(List<ViolationBean> violationBeans) {
        modelList.clear();
        String folder = Environment.getExternalStorageDirectory().getPath() + File.separator + "renrenCamera";
        for (ViolationBean bean : violationBeans) {
            String url = bean.getViolateVideo().getVideoUrl();
            String path = folder + File.separator + bean.getTvId() + ".mp4";
            modelList.add(new TasksManagerModel(FileDownloadUtils.generateId(url, path), url, path));
        }
    }

    public TasksManagerModel get(int position) {
        return modelList.get(position);
    }

    public void addTaskForViewHolder(BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    public void updateViewHolder(int id, ViolaItemAdapter.ViolaItemViewHolder holder) {
        BaseDownloadTask task = taskSparseArray.get(id);
        if (task != null) {
            task.setTag(holder);
        }
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }
}
