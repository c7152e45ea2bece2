/*
 * Binds a list of VideoBean clips to RecyclerView rows inflated from item_video. Each bind sets
 * the texts and cover, and picks which controls show from the clip's download status. Taps on
 * cover, download, play and upload go to the VideoItemClick as the row's adapter position at tap
 * time. checkedItems holds checked row positions; the check box listeners fill it and
 * setSelectStatus, resetCheckedItems and getCheckedItems read or clear it. setSelectStatus only
 * changes the flag, so the caller must rebind rows for check boxes to appear or hide.
 */
package com.solrotro.trafficviolationrecord.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Picasso;
import com.solrotro.trafficviolationrecord.bean.VideoBean;
import com.solrotro.trafficviolationrecord.util.MessageEvent;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video tab's clips, one row each: cover (tap to preview), name and place, and by download
 * status (0 not downloaded, 1 downloading, 2 downloaded, 3 failed) a download button, the progress
 * ring, play and upload buttons, or a retry button. In select mode the rows not yet downloaded
 * get a check box; each change of the checks posts "check_items_update" with their number.
 */
public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.VideoItemViewHolder> {
    /**
     * The caller's list is kept by reference, so changes the caller makes show here only after the
     * caller calls a notify method.
     */
    private List<VideoBean> videoBean;
    private Activity mContext;
    private final LayoutInflater mLayoutInflater;
    private VideoItemClick videoItemClick;
    private boolean selectStatus;
    /**
     * Positions as they were when checked; nothing here moves them when rows are inserted or
     * removed.
     */
    private List<Integer> checkedItems = new ArrayList<>();

    public VideoItemAdapter(List<VideoBean> videoBean, Activity activity, VideoItemClick videoItemClick) {
        this.videoBean = videoBean;
        this.mContext = activity;
        this.videoItemClick = videoItemClick;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoItemViewHolder(mLayoutInflater.inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoItemViewHolder holder, int position) {
        VideoBean bean = videoBean.get(position);
        holder.name.setText(bean.getFileName());
        holder.address.setText(bean.getLocation() == null ? "" : bean.getLocation().getAddress());
        // The full picture wins, and the thumbnail is used only when Utils.isEmpty finds the
        // picture path empty; if both are empty the placeholder is set directly.
        String cover = Utils.isEmpty(bean.getImagePath()) ? bean.getImageThumbPath() : bean.getImagePath();
        if (Utils.isEmpty(cover)) {
            holder.cover.setImageResource(R.drawable.image_holder);
        } else {
            // Picasso reads the local file and shows the placeholder both while loading and if
            // loading fails.
            Picasso.with(mContext).load(new File(cover)).placeholder(R.drawable.image_holder).error(R.drawable.image_holder).into(holder.cover);
        }
        int status = bean.getDownloadStatus();
        holder.download.setVisibility(status == 0 || status == 3 ? View.VISIBLE : View.GONE);
        holder.download.setText(status == 3 ? "重试" : "下载");
        holder.progressBar.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        if (status == 1) {
            // A recycled view may still show an earlier row's progress, so a downloading row
            // starts its ring at "0"; later progress is set through the public progressBar field.
            holder.progressBar.setDonut_progress("0");
        }
        holder.done.setVisibility(status == 2 ? View.VISIBLE : View.GONE);

        // The old listener is removed first, so that restoring a recycled row's check does not
        // fire it, change checkedItems and post a wrong count.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setVisibility(selectStatus && (status == 0 || status == 3) ? View.VISIBLE : View.GONE);
        // The int position is boxed to Integer, so contains matches by value.
        holder.check.setChecked(checkedItems.contains(position));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Boxed on purpose: remove(Object) drops the value, so unchecking row 5 removes
                // the entry 5, where remove(int) would drop the sixth entry. The position is read
                // now because the bound position may be stale.
                Integer row = holder.getAdapterPosition();
                // Each position is kept once, so the posted count is the number of checked rows;
                // checking rows 2 and then 7 posts 1, then 2.
                if (isChecked && !checkedItems.contains(row)) {
                    checkedItems.add(row);
                } else if (!isChecked) {
                    checkedItems.remove(row);
                }
                EventBus.getDefault().post(new MessageEvent(MessageEvent.CHECK_ITEMS_UPDATE, checkedItems.size()));
            }
        });

        // The handlers receive getAdapterPosition as it is, which RecyclerView gives as
        // NO_POSITION (-1) while the row's layout is pending.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoItemClick.onPreview(holder.getAdapterPosition());
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoItemClick.onDownLoad(holder.getAdapterPosition());
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoItemClick.onPlay(holder.getAdapterPosition());
            }
        });
        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoItemClick.onUpload(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoBean.size();
    }

    /**
     * Entering select mode starts with no row checked; leaving it keeps the checks for the caller
     * to read.
     */
    public void setSelectStatus(boolean selectStatus) {
        // No notify here; check boxes change only when rows are bound again.
        this.selectStatus = selectStatus;
        if (selectStatus) {
            checkedItems.clear();
        }
    }

    public void resetCheckedItems() {
        checkedItems.clear();
        // Rebinding every row runs setChecked(false) while the listener is null, so clearing posts
        // no events.
        notifyDataSetChanged();
    }

    public List<Integer> getCheckedItems() {
        // A copy, so the caller cannot change the adapter's checks through it.
        return new ArrayList<>(checkedItems);
    }

    public static class VideoItemViewHolder extends RecyclerView.ViewHolder {
        public DonutProgress progressBar;
        CheckBox check;
        ImageView cover;
        TextView name, address;
        Button download, play, upload;
        LinearLayout done;

        VideoItemViewHolder(View itemView) {
            super(itemView);
            progressBar = (DonutProgress) itemView.findViewById(R.id.item_video_progress);
            check = (CheckBox) itemView.findViewById(R.id.item_video_check);
            cover = (ImageView) itemView.findViewById(R.id.item_video_cover);
            name = (TextView) itemView.findViewById(R.id.item_video_name);
            address = (TextView) itemView.findViewById(R.id.item_video_address);
            download = (Button) itemView.findViewById(R.id.item_video_download);
            play = (Button) itemView.findViewById(R.id.item_video_play);
            upload = (Button) itemView.findViewById(R.id.item_video_upload);
            done = (LinearLayout) itemView.findViewById(R.id.item_video_done);
        }
    }

    /**
     * Each method gets the adapter position of the tapped row.
     */
    public interface VideoItemClick {
        void onPreview(int position);

        void onPlay(int position);

        void onDownLoad(int position);

        void onUpload(int position);
    }
}
