/*
 * Shows a list of traffic violations in a RecyclerView and lets each row download its video with a
 * progress ring. onBindViewHolder pairs each position with a TasksManager download model and a
 * ViolationBean at the same index, sets the row's download controls from the current download
 * status, and fills in thumbnail, time, type, location and a colour-coded status label. A tap on
 * the download button builds a FileDownloader task whose listener finds the holder through the
 * task tag and updates that row as the download proceeds. A tap elsewhere on the row opens the
 * detail screen.
 */
package com.solrotro.trafficviolationrecord.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.squareup.picasso.Picasso;
import com.solrotro.trafficviolationrecord.ViolaDetailActivity;
import com.solrotro.trafficviolationrecord.ViolaListActivity;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;
import com.solrotro.trafficviolationrecord.util.AlbumNotifyHelper;
import com.solrotro.trafficviolationrecord.util.Utils;

import java.io.File;
import java.util.List;

public class ViolaItemAdapter extends RecyclerView.Adapter<ViolaItemAdapter.ViolaItemViewHolder> {
    /**
     * Rows shown by this adapter; the download model for the same row is looked up in TasksManager
     * by the same position, so both must list items in the same order.
     */
    private List<ViolationBean> violationBean;
    private Activity mContext;
    private final LayoutInflater mLayoutInflater;
    private String TAG = getClass().getSimpleName();

    public ViolaItemAdapter(List<ViolationBean> violationBean, Activity activity) {
        this.violationBean = violationBean;
        this.mContext = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public ViolaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is set on the inflated button view, which the returned holder wraps
        // as well, so it stays on the button of the holder handed back.
        View view = mLayoutInflater.inflate(R.layout.item_viola, parent, false);
        ViolaItemViewHolder holder = new ViolaItemViewHolder(view);
        holder.button.setOnClickListener(taskActionOnClickListener);
        return new ViolaItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViolaItemViewHolder holder, int position) {
        // Assumes TasksManager holds at least as many models as violationBean has items, because
        // getItemCount counts only the violation list.
        final TasksManagerModel model = TasksManager.getImpl().get(position);

        holder.update(model.getId(), position);
        // The button's tag is the holder, so the click listener can find the row's position and
        // task id.
        holder.button.setTag(holder);
        // Records this holder against the task id in TasksManager, as the click handler does again
        // before a task starts.
        TasksManager.getImpl().updateViewHolder(holder.id, holder);
        if (TasksManager.getImpl().isReady()) {
            final int status = TasksManager.getImpl().getStatus(model.getId(), model.getPath());
            Log.e(TAG, "position" + position + "status:" + status);
            // These statuses are checked before the file tests because the file may not exist yet
            // while a task is already running, and without this order the row would show as not
            // downloaded.
            if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                // start task, but file not created yet
                holder.updateDownloading(status, TasksManager.getImpl().getSoFar(model.getId())
                        , TasksManager.getImpl().getTotal(model.getId()));
            } else if (!new File(model.getPath()).exists() &&
                    !new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
                // not exist file
                holder.updateNotDownloaded(status, 0, 0, mContext);
            } else if (TasksManager.getImpl().isDownloaded(status)) {
                // already downloaded and exist
                holder.updateDownloaded();
            } else if (status == FileDownloadStatus.progress) {
                // downloading
                holder.updateDownloading(status, TasksManager.getImpl().getSoFar(model.getId())
                        , TasksManager.getImpl().getTotal(model.getId()));

            } else {
                // Any other status, such as paused, error or warn with a partial file on disk,
                // shows the ring with the stored byte counts.
                holder.updateDownloading(status, TasksManager.getImpl().getSoFar(model.getId())
                        , TasksManager.getImpl().getTotal(model.getId()));
            }
        } else {
            // Shown on every bind while the download service is not ready; the row's download
            // controls keep whatever state the recycled view last had.
            Utils.showToast(mContext, "下载服务建立失败，请关闭应用重试...");
        }

        final ViolationBean bean = violationBean.get(position);
        Picasso.with(mContext)
                .load(bean.getViolateVideo().getVideoThumb())
                .resize(200, 100)
                .placeholder(R.drawable.image_holder)
                .into(holder.img);
        holder.time.setText(bean.getViolateTime());
        // For other categories, type and location are left empty.
        if (bean.getViolateCategory() == 1) {
            holder.type.setText(bean.getViolateTypeValue());
            holder.location.setText(bean.getViolateAddress());
        } else {
            holder.type.setText("");
            holder.location.setText("");
        }
        holder.status.setText(bean.getDisposeStatusValue());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped violation through a static field of ViolaListActivity; the
                // Intent carries no extras.
                ViolaListActivity.currentBean = bean;
                Intent intent = new Intent(mContext, ViolaDetailActivity.class);
                mContext.startActivity(intent);
            }
        });
        // mutate() gives this view its own copy of the background drawable, so recolouring one row
        // does not recolour other rows that use the same shape.
        GradientDrawable myGrad = (GradientDrawable) holder.status.getBackground().mutate();
        // Status values outside 1 to 4 leave the colour unchanged, so a recycled row keeps the
        // colour from its previous binding.
        switch (bean.getDisposeStatus()) {
            case 1:
                myGrad.setColor(ContextCompat.getColor(mContext, R.color.status_yellow));
                myGrad.invalidateSelf();
                break;
            case 2:
                myGrad.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                myGrad.invalidateSelf();
                break;
            case 3:
                myGrad.setColor(ContextCompat.getColor(mContext, R.color.status_red));
                myGrad.invalidateSelf();
                break;
            case 4:
                myGrad.setColor(ContextCompat.getColor(mContext, R.color.bg_gray));
                myGrad.invalidateSelf();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return violationBean == null ? 0 : violationBean.size();
    }

    /**
     * ViewHolder类
     */
    public static class ViolaItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Download task id for this row, compared by the listener with the task id to check the
         * holder has not been rebound to another row.
         */
        private int id;
        /**
         * Adapter position given at bind time; the click handler uses it to fetch the row's
         * download model.
         */
        private int position;
        TextView time;
        ImageView img;
        TextView type, location;
        TextView status;
        FrameLayout root;

        Button button;
        DonutProgress donutProgress;//圆形进度条
        ImageView item_viola_download_img;


        public ViolaItemViewHolder(View itemView) {
            super(itemView);
            assignViews();
        }

        private View findViewById(final int id) {
            return itemView.findViewById(id);
        }


        public void update(int id, int position) {
            this.id = id;
            this.position = position;
        }

        /**
         * Shows the finished state: ring full, then both ring and button hidden and the selected
         * image shown in their place.
         */
        public void updateDownloaded() {
            donutProgress.setMax(1);
            donutProgress.setProgress(1);
            button.setVisibility(View.GONE);
            donutProgress.setVisibility(View.GONE);
            item_viola_download_img.setImageResource(R.drawable.violate_selected);
            item_viola_download_img.setVisibility(View.VISIBLE);
        }

        /**
         * Example: sofar 30 and total 120 give 0.25, so the ring shows 25 of 100; with either
         * count at zero the ring is reset to 0 of 1. Statuses other than error and INVALID_STATUS
         * leave the button and image visibility as they were.
         */
        public void updateNotDownloaded(int status, long sofar, long total, Activity activity) {
            if (sofar > 0 && total > 0) {
                final float percent = sofar
                        / (float) total;
                donutProgress.setMax(100);
                donutProgress.setProgress((int) (percent * 100));
            } else {
                donutProgress.setMax(1);
                donutProgress.setProgress(0);
            }
            switch (status){
                case FileDownloadStatus.error:
                    // The button stays, under the retry icon, to start the download again.
                    button.setVisibility(View.VISIBLE);
                    item_viola_download_img.setImageResource(R.drawable.retry);
                    item_viola_download_img.setVisibility(View.VISIBLE);
                    break;
                case FileDownloadStatus.INVALID_STATUS:
                    button.setVisibility(View.VISIBLE);
                    item_viola_download_img.setVisibility(View.GONE);
                    break;
            }
            donutProgress.setVisibility(View.GONE);
        }

        /**
         * With total 0, as the click handler passes, 0 / 0f is NaN and the int cast yields 0, so
         * the ring starts empty. Example: 512 of 2048 bytes gives 25.
         */
        public void updateDownloading(final int status, final long sofar, final long total) {
            final float percent = sofar
                    / (float) total;
            donutProgress.setMax(100);
            donutProgress.setProgress((int) (percent * 100));

            // Paused shows only the button, error shows button and image together, and every other
            // status hides both so the ring alone is seen.
            switch (status) {
                case FileDownloadStatus.paused:
                    button.setVisibility(View.VISIBLE);
                    item_viola_download_img.setVisibility(View.GONE);
                    break;
                case FileDownloadStatus.error:
                    button.setVisibility(View.VISIBLE);
                    item_viola_download_img.setVisibility(View.VISIBLE);
                    break;
                default:
                    button.setVisibility(View.GONE);
                    item_viola_download_img.setVisibility(View.GONE);
                    break;
            }

            // The ring is made visible in every case here, including paused and error.
            donutProgress.setVisibility(View.VISIBLE);
        }


        /**
         * The ids must exist in R.layout.item_viola; a missing id leaves the field null.
         */
        private void assignViews() {
            root = (FrameLayout) findViewById(R.id.root);
            location = (TextView) findViewById(R.id.location_tv);
            img = (ImageView) findViewById(R.id.img);
            time = (TextView) findViewById(R.id.time_tv);
            type = (TextView) findViewById(R.id.type_tv);
            status = (TextView) findViewById(R.id.status_tv);
            button = (Button) findViewById(R.id.item_viola_download_bt);
            donutProgress = (DonutProgress) findViewById(R.id.item_viola_donut_progress);
            item_viola_download_img = (ImageView) findViewById(R.id.item_viola_download_img);
        }

    }

    private FileDownloadListener taskDownloadListener = new FileDownloadListener() {
        // Returns null when the holder's id no longer matches the task, which happens once
        // onBindViewHolder has given that holder another row; callbacks then leave the view alone.
        private ViolaItemViewHolder checkCurrentHolder(final BaseDownloadTask task) {
            final ViolaItemViewHolder tag = (ViolaItemViewHolder) task.getTag();
            if (tag.id != task.getId()) {
                return null;
            }
            return tag;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e(TAG, "pending");
            final ViolaItemViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
        }

        @Override
        protected void started(BaseDownloadTask task) {
            Log.e(TAG, "started");
            super.started(task);
            final ViolaItemViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            Log.e(TAG, "connected");
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            final ViolaItemViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e(TAG, "progress");
            final ViolaItemViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
            // Progress callbacks are limited by setCallbackProgressTimes(100) in the click
            // handler.
            tag.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.e(TAG, "error");
            // The toast is shown even when the holder has moved to another row; only the row
            // update depends on the holder check.
            Utils.showToast(mContext, "下载失败，网络或视频地址有误!");
            final ViolaItemViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
            // Passing zero byte counts resets the ring to 0 of 1 and switches the row to the retry
            // icon with the button visible.
            tag.updateNotDownloaded(FileDownloadStatus.error, 0, 0, mContext);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Log.e(TAG, "completed");
            // Every file in this folder whose path ends in "mp4" is passed to
            // AlbumNotifyHelper.insertVideoToMediaStore, not only the file this task wrote.
            File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/renrenCamera");
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Takes the last three characters of the absolute path as the extension, so
                    // "a.MP4" does not match because the comparison is case sensitive.
                    String suffix = files[i].getAbsolutePath().substring(files[i].getAbsolutePath().length() - 3, files[i].getAbsolutePath().length());
                    if ("mp4".equals(suffix)) {
                        AlbumNotifyHelper.insertVideoToMediaStore(mContext, files[i].getAbsolutePath());
                    }
                }
            }
            final ViolaItemViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
            tag.updateDownloaded();
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }
    };


    private View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "被点击了" + v.getTag());
            // A null tag means the button has not been bound yet, so there is no row to download
            // for.
            if (v.getTag() == null) {
                return;
            }
            final ViolaItemViewHolder holder = (ViolaItemViewHolder) v.getTag();

            final TasksManagerModel model = TasksManager.getImpl().get(holder.position);
            // Shows the ring at once with the current status and zero counts, before the task is
            // created.
            holder.updateDownloading(FileDownloader.getImpl().getStatus(model.getUrl(), model.getPath()), 0, 0);
            Log.e(TAG, "被点击了" + model.toString());
            // Each click creates a new task for the model's URL and path, retrying up to three
            // times on failure.
            BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                    .setPath(model.getPath())
                    .setCallbackProgressTimes(100)
                    .setAutoRetryTimes(3)
                    .setListener(taskDownloadListener);
            // The task is registered and the holder recorded under its id before start(), so the
            // first callbacks can already find this row.
            TasksManager.getImpl().addTaskForViewHolder(task);
            TasksManager.getImpl().updateViewHolder(holder.id, holder);
            task.start();
        }
    };
}
