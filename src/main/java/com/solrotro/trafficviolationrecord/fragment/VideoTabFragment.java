/*
 * Lists dash-cam captures, each a cover image paired with its video, and lets the user preview,
 * play, download and upload them. updateListData builds three parallel lists that share one index
 * per row: the display beans, the camera images and the camera videos. Download progress comes
 * from CameraMg callbacks as Messages to downloadHandler, which updates the matching row on the
 * handler's thread. EventBus events drive select mode, refreshes and one-at-a-time uploads. Each
 * upload ends in a DELETE_ENTRY event that removes the row and queues the next upload while
 * downloaded rows remain.
 */
package com.solrotro.trafficviolationrecord.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.birbit.android.jobqueue.JobManager;
import com.rendara.sdk.cam.resmgr.ICameraImageVideo;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.rendara.sdk.cambase.utils.VTask;
import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.Application;
import com.solrotro.trafficviolationrecord.MainActivity;
import com.solrotro.trafficviolationrecord.UploadViolationActivity;
import com.solrotro.trafficviolationrecord.adapter.VideoItemAdapter;
import com.solrotro.trafficviolationrecord.bean.LocationBean;
import com.solrotro.trafficviolationrecord.bean.VideoBean;
import com.solrotro.trafficviolationrecord.jobqueue.DeleteEntryIndex;
import com.solrotro.trafficviolationrecord.jobqueue.MyJob;
import com.solrotro.trafficviolationrecord.util.BaiduMapMg;
import com.solrotro.trafficviolationrecord.util.CameraMg;
import com.solrotro.trafficviolationrecord.util.CommonAction;
import com.solrotro.trafficviolationrecord.util.LogUtil;
import com.solrotro.trafficviolationrecord.util.MessageEvent;
import com.solrotro.trafficviolationrecord.util.Utils;
import com.solrotro.trafficviolationrecord.videoPlayer.EasyVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the select-mode bar's two text buttons. Also subscribes to EventBus between onStart
 * and onStop.
 */
public class VideoTabFragment extends Fragment implements View.OnClickListener{
    private final static String TAG = VideoTabFragment.class.getSimpleName();
    /**
     * Values for Message.what, sent by the download callbacks in initP and dispatched in
     * downloadHandler.
     */
    private final static int LOAD = 1;
    private final static int DONE = 2;
    private final static int ERROR = 3;
    /**
     * Source the player was last given through updatePlayer. Being static, it is shared by every
     * instance. updatePlayer only replaces it while it is empty, so clearing it lets the next call
     * choose a new video.
     */
    private static String URL;
    private EasyVideoPlayer player;
    private FrameLayout playerLayout;
    private ImageButton playBtn;
    private RelativeLayout wait_progress;
    TextView upload_message;

    private RecyclerView recyclerView;
    private VideoItemAdapter videoItemAdapter;
    /**
     * Parallel lists: index i in videoBean, images and videos always describes the same row. Every
     * add, remove and clear in this class touches all three together, and lookups in one list use
     * the index found in another.
     */
    private List<VideoBean> videoBean = new ArrayList<>();
    private List<EventImage> images = new ArrayList<>();
    private List<EventVideo> videos = new ArrayList<>();
    /**
     * Row chosen in onUpload. onActivityResult reads it after the login screen or the upload
     * screen returns.
     */
    private int currentItem = -1;
    RelativeLayout floatLayout;
    TextView leftTv;
    TextView rightTv;
    RelativeLayout emptyLayout;
    private int UPLOAD_FILE_NUM =0;
    /**
     * True while the list is in multi-select mode. updatePlayer does nothing while it is set, so
     * the player stays hidden.
     */
    boolean selectStatus;
    /**
     * Fetched again from Application on each showUploadDialog call before jobs are queued.
     */
    private static JobManager jobManager;

    /**
     * Inflates the layout, wires the views, then registers download callbacks and loads the first
     * list. initView must run first because initP's updateListData uses the adapter and the
     * player.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_tab, container, false);
        initView(view);
        initP();
        return view;
    }

    /**
     * Paired with the unregister in onStop, so events are only delivered while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * MainActivity.DELETE_FILE marks files deleted elsewhere. The list is then rebuilt from
     * scratch, and passing reset=true clears the flag so the rebuild happens once.
     */
    @Override
    public void onResume() {
        super.onResume();
        player.resume();
        if (MainActivity.DELETE_FILE)updateListData(true,true);
    }

    /**
     * Called when a transaction shows or hides the fragment. Hiding it pauses a running video, and
     * showing it does not restart playback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            if (player!=null&&player.isPlaying())player.pause();
        }
    }

    /**
     * Sets up a vertical list with dividers, gives the player a 16:9 box the width of the screen,
     * and hooks the adapter's row actions to this fragment.
     */
    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        player = (EasyVideoPlayer) view.findViewById(R.id.player);
        playerLayout = (FrameLayout) view.findViewById(R.id.player_layout);
        floatLayout = (RelativeLayout) view.findViewById(R.id.float_layout);
        wait_progress = (RelativeLayout) view.findViewById(R.id.wait_progress);
        upload_message = (TextView) view.findViewById(R.id.upload_message);

        leftTv = (TextView) floatLayout.findViewById(R.id.left_text);
        rightTv = (TextView) floatLayout.findViewById(R.id.right_text);

        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);

        // Height follows integer 16:9 arithmetic. A 1080 px screen gives 1080 * 9 / 16 = 607 px,
        // with the fraction dropped.
        ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
        layoutParams.width = Utils.getScreenWidth(getActivity());
        layoutParams.height = layoutParams.width * 9 / 16;
        playerLayout.setLayoutParams(layoutParams);
        // The adapter is given the same videoBean list this class changes, so it only sees changes
        // after a notify call.
        videoItemAdapter = new VideoItemAdapter(videoBean, getActivity(), new VideoItemAdapter.VideoItemClick() {
            @Override
            public void onPreview(int position) {
                VideoBean videoBean = VideoTabFragment.this.videoBean.get(position);
                String filePath;
                // Prefers the full downloaded image and falls back to the thumbnail. If both are
                // empty, no preview opens. The path is turned into a file URI.
                if (!Utils.isEmpty(videoBean.getImagePath())){
                    filePath = videoBean.getImagePath();
                }else {
                    if (!Utils.isEmpty(videoBean.getImageThumbPath())){
                        filePath = videoBean.getImageThumbPath();
                    }else {
                        return;
                    }
                }
                CommonAction.imgPreview(getActivity(), "file://" + filePath);
            }

            @Override
            public void onPlay(int position) {
                // Plays the chosen row's video directly. URL is not changed here, so
                // updatePlayer's check still refers to the earlier source.
                player.reset();
                player.setSource(Uri.parse(videoBean.get(position).getVideoPath()));
                player.setAutoPlay(true);
            }

            @Override
            public void onDownLoad(int position) {
                download(position);
            }

            @Override
            public void onUpload(int position) {
                // Stores the row before any screen opens. If the user is not logged in, the login
                // screen is started with request code 109, and onActivityResult then opens the
                // upload screen. Otherwise the upload screen opens at once with request code 1.
                currentItem = position;
                boolean loginState = Utils.getLoginState(VideoTabFragment.this);
                if (!loginState) {
                    Utils.toLogin(VideoTabFragment.this, 109);
                } else {
                    Intent intent = new Intent(getActivity(), UploadViolationActivity.class);
                    intent.putExtra("data",videoBean.get(position));
                    startActivityForResult(intent,1);
                    Log.e(TAG,"test==================1!onUpload");
                }
            }
        });
        recyclerView.setAdapter(videoItemAdapter);
        playerLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the Messages posted by the download callbacks in initP. All list and view updates
     * therefore happen on this Handler's Looper thread and not on the downloader's thread.
     */
    @SuppressLint("HandlerLeak")
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case VideoTabFragment.ERROR:
                    EventVideo failedVideo = (EventVideo) message.obj;
                    // Rows are found by the identity of the EventVideo in videos. If the row was
                    // removed or the list rebuilt since the download began, indexOf gives -1 and
                    // the message is ignored.
                    final int failedRow = videos.indexOf(failedVideo);
                    if (failedRow > -1) {
                        VideoBean item = videoBean.get(failedRow);
                        item.setDownloadStatus(3);
                        videoItemAdapter.notifyItemChanged(failedRow);
                        Utils.showToast(VideoTabFragment.this.getActivity(), item.getFileName() + "下载失败");
                    }
                    break;
                case VideoTabFragment.DONE: //下载成功
                    EventVideo doneVideo = (EventVideo) message.obj;
                    final int doneRow = videos.indexOf(doneVideo);
                    if (doneRow > -1) {
                        VideoBean item = videoBean.get(doneRow);
                        // The cover image is taken from the images list at the same row index,
                        // which relies on the parallel-list invariant. Status 2 marks the row as
                        // downloaded.
                        item.setImagePath(images.get(doneRow).filePath);
                        item.setDownloadStatus(2);
                        item.setVideoPath(doneVideo.filePath);
                        videoItemAdapter.notifyItemChanged(doneRow);
                        // If nothing is playing and select mode is off, the first video to finish
                        // starts playing.
                        updatePlayer(doneVideo.filePath);
                        Utils.showToast(VideoTabFragment.this.getActivity(), item.getFileName() + "下载成功");
                    }
                    break;
                case VideoTabFragment.LOAD: //更新下载条
                    updateProgress((EventVideo) message.obj, message.arg1);
                    break;
                default:
            }
            super.handleMessage(message);
        }
    };

    /**
     * Only rows that have a bound view holder get the new percentage. Off-screen rows return null
     * here, are skipped, and show the current state when they are rebound.
     */
    private void updateProgress(EventVideo eventVideo, int per) {
        int i = videos.indexOf(eventVideo);
        if (i > -1) {
            // The holder is cast to the adapter's own holder type to reach its donut progress bar.
            VideoItemAdapter.VideoItemViewHolder holder = (VideoItemAdapter.VideoItemViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.progressBar.setDonut_progress(String.valueOf(per));
                holder.progressBar.invalidate();
            }
        }
    }

    /**
     * Registers one listener with CameraMg for download events. Cancel and failure are both
     * reported as ERROR, so a cancelled row also shows status 3. The float percentage is cut to an
     * int, so 42.9 arrives as 42.
     */
    private void initP() {
        CameraMg.addDownloadInter(new CameraMg.DownloadInter() {
            @Override
            public void onLoad(EventVideo video, float per) {
                Message msg = new Message();
                msg.what = LOAD;
                msg.obj = video;
                msg.arg1 = (int) per;
                downloadHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(EventVideo video) {
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = video;
                downloadHandler.sendMessage(msg);
            }

            @Override
            public void onFail(EventVideo video) {
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = video;
                downloadHandler.sendMessage(msg);
            }

            @Override
            public void onFinish(EventVideo video) {
                Message msg = new Message();
                msg.what = DONE;
                msg.obj = video;
                downloadHandler.sendMessage(msg);
            }
        });
        // First fill of the list, without clearing, since the lists are still empty.
        updateListData(false,false);
    }

    /**
     * * 下载单个文件
     */
    private void download(int position) {
        // Wraps the single row in a list so one path handles both single and multi-select
        // downloads.
        List<Integer> selectItem = new ArrayList<>();
        selectItem.add(position);
        download(selectItem);
    }

    /**
     * * 下载多个文件
     */
    private void download(List<Integer> selectItems) {
        // For each selected row, the row is marked as status 1, then its cover image and its video
        // are queued one after the other. Two selected rows therefore give four entries in downs.
        List downs = new ArrayList<>();
        for (int i =0;i<selectItems.size();i++){
            VideoBean videoBean = this.videoBean.get(selectItems.get(i));
            videoBean.setDownloadStatus(1);
            //下载封面
            EventImage image = images.get(selectItems.get(i));
            downs.add(image);
            //下载视频
            EventVideo video = videos.get(selectItems.get(i));
            downs.add(video);
        }
        // Refreshing before the downloads start makes the selected rows show their downloading
        // state at once.
        videoItemAdapter.notifyDataSetChanged();
        CameraMg.downloadFiles(downs, false);
    }


    /**
     * Only acts when a camera is connected. The background step makes the camera resource manager
     * query files not yet downloaded and write them to its database. The post step then appends
     * new rows through updateListData without clearing.
     */
    private void updateDB() {
        if (CameraMg.cam != null) {
            new VTask<Object, Integer>() {
                @Override
                protected Integer doBackground(Object o) {
                    CameraMg.cameraResMgr.doQueryUndownloadImageVideoAndUpdateDb(CameraMg.cam);
                    return null;
                }

                @Override
                protected void doPost(Integer integer) {
                    updateListData(false,false);
                }
            };
        }
    }

    /**
     * * 更新列表数据
     *
     * @param isClear 是否清空原有数据
     */
    private void updateListData(boolean isClear,boolean reset) {
        // Rebuilds or extends the rows. With a connected camera, it first takes that album's
        // images and videos that are not downloaded, then adds downloaded ones from every album
        // (id -1).
        if (reset)MainActivity.DELETE_FILE = false;
        boolean isRefresh = false;
        // These locals hold the fresh query results. They shadow the fields of the same names,
        // which only change through this.images and this.videos below.
        List<EventImage> images = new ArrayList<>();
        List<EventVideo> videos = new ArrayList<>();
        if (CameraMg.cam != null){
            int id = (int) Album.get(CameraMg.cam).id;
            images.addAll(CameraMg.cameraResMgr.getImages(id, ICameraImageVideo.COMPLETE.UN_DOWN,-1));
            videos.addAll(CameraMg.cameraResMgr.getVideos(id, ICameraImageVideo.COMPLETE.UN_DOWN, -1));
        }
        images.addAll(CameraMg.cameraResMgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK,-1));
        videos.addAll(CameraMg.cameraResMgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1));
        // With isClear, the three row lists are emptied, so rows whose files no longer exist
        // disappear. Without it, existing rows stay and only new file names are appended.
        if (isClear) {
            this.videos.clear();
            this.images.clear();
            videoBean.clear();
            isRefresh = true;
        }
        // Each row comes from an image that has an attached video. Images without one, and videos
        // without a matching image, never become rows.
        for (EventImage imageEvent : images) {
            CameraMg.cameraResMgr.getDownState(imageEvent);
            if (imageEvent.attachVideo != null) {
                //对应的视频文件
                EventVideo videoEvent = CameraMg.getVideoByPath(imageEvent.attachVideo, videos);
                // Skips a video whose file name is already a row. For example, with row A present
                // and a query returning A and B, only B is appended.
                if (videoEvent != null&&!isFileExist(videoEvent.fileName)) {
                    VideoBean videoBean = new VideoBean();
                    videoBean.setFileName(videoEvent.fileName);
                    videoBean.setVideoCoverPath(imageEvent.filePath);
                    videoBean.setTime(videoEvent.time);
                    LocationBean locationBean = new LocationBean();
                    locationBean.setLatitude(imageEvent.latitude);
                    locationBean.setLongitude(imageEvent.longitude);
                    locationBean.setAddress(imageEvent.location);
                    videoBean.setLocation(locationBean);
                    // The video's download state sets the row status: 2 when the file is already
                    // on the phone (its path is also offered to the player), 1 while downloading
                    // or queued, and 0 otherwise. Rows not yet downloaded keep only the thumbnail
                    // path.
                    if (CameraMg.cameraResMgr.getDownState(videoEvent) == ICameraImageVideo.DOWN_STATE.DOWN_OK) {
                        //已经下载了的视频
                        Log.w(LogUtil.DOWNLOAD_LOG, "有下载好的视频");
                        updatePlayer(videoEvent.filePath);
                        videoBean.setDownloadStatus(2);
                        videoBean.setVideoPath(videoEvent.filePath);
                        videoBean.setImagePath(Utils.isEmpty(imageEvent.filePath)?imageEvent.fileThumb:imageEvent.filePath);
                        isRefresh = true;
                    } else if (CameraMg.cameraResMgr.getDownState(videoEvent) == ICameraImageVideo.DOWN_STATE.DOWNING ||
                            CameraMg.cameraResMgr.getDownState(videoEvent) == ICameraImageVideo.DOWN_STATE.READY) {
                        videoBean.setImageThumbPath(imageEvent.fileThumb);
                        videoBean.setDownloadStatus(1);
                        isRefresh = true;
                    } else {
                        videoBean.setImageThumbPath(imageEvent.fileThumb);
                        videoBean.setDownloadStatus(0);
                        isRefresh = true;
                    }
                    this.videoBean.add(videoBean);
                    this.images.add(imageEvent);
                    this.videos.add(videoEvent);
                    isRefresh = true;
                }
            }
        }
        Log.e(TAG,this.videoBean.size()+"");
        // With no rows, a bundled placeholder clip from res/raw is offered to the player. As
        // usual, this only takes effect if URL is empty and select mode is off.
        if (this.videoBean.size()<=0){
            updatePlayer("android.resource://" + getActivity().getPackageName() + "/" + R.raw.empty);
        }
        if (isRefresh){
            Log.w(LogUtil.DOWNLOAD_LOG, "数据更新完毕");
            videoItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests a reverse geocode for each row whose address is empty. Each result is applied to
     * every row whose coordinates match it per Utils.compareDouble, setting the address and a
     * "city district" string, and only changed rows are refreshed.
     */
    private void geo() {
        for (int i = 0; i < videoBean.size(); i++) {
            if (videoBean.get(i).getLocation().getAddress().isEmpty()) {
                Log.w(TAG, "empty address:" + videoBean.get(i).getLocation().getLatitude() + "," + videoBean.get(i).getLocation().getLongitude());
                BaiduMapMg.getCode(videoBean.get(i).getLocation().getLongitude(), videoBean.get(i).getLocation().getLatitude(), new BaiduMapMg.GeoResultInter() {
                    @Override
                    public void result(ReverseGeoCodeResult result) {
                        Log.w(TAG, "result address:" + result.getLocation().latitude + "," + result.getLocation().longitude);
                        for (VideoBean videoBean : videoBean) {
                            // Rows are matched by coordinates rather than by index, so one result
                            // can fill several rows that share a location.
                            if (Utils.compareDouble(videoBean.getLocation().getLatitude(), result.getLocation().latitude) && Utils.compareDouble(videoBean.getLocation().getLongitude(), result.getLocation().longitude)) {
                                videoBean.getLocation().setAddress(result.getAddress());
                                videoBean.getLocation().setCity(result.getAddressDetail().city + " " + result.getAddressDetail().district);
                                videoItemAdapter.notifyItemChanged(VideoTabFragment.this.videoBean.indexOf(videoBean));
                                Log.w(TAG, "compare success :pos" + VideoTabFragment.this.videoBean.indexOf(videoBean));
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Sets the player source only when nothing has claimed it yet and the list is not in select
     * mode. Later calls are ignored until URL is cleared by onStop, deleteEntry or
     * onActivityResult, so the first offered video keeps playing.
     */
    private void updatePlayer(String path) {
        if (Utils.isEmpty(URL)&&!selectStatus) {
            URL = path;
            player.reset();
            player.setSource(Uri.parse(URL));
            player.setAutoPlay(true);
            playerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan by file name. This is the check that prevents duplicate rows when updateListData
     * runs without clearing.
     */
    private boolean isFileExist(String fileName) {
        for (VideoBean videoBean : videoBean) {
            if (videoBean.getFileName().equals(fileName))return true;
        }
        return false;
    }

    /**
     * Counts rows with status 0, that is, rows that are neither downloaded, in progress nor
     * failed.
     */
    public int getUnDownloadItems(){
        int unDownloadItems = 0;
        for (VideoBean videoBean:videoBean){
            if (videoBean.getDownloadStatus() == 0)unDownloadItems +=1;
        }
        return unDownloadItems;
    }

    /**
     * The first row with status 2, the one an upload takes next; -1 when there is none.
     */
    private int firstDownloadedItem(){
        for (int i = 0; i < videoBean.size(); i++) {
            if (videoBean.get(i).getDownloadStatus() == 2)return i;
        }
        return -1;
    }

    /**
     * Counts rows with status 2. The upload flow uses this to decide whether to start or continue,
     * and what to show in its messages.
     */
    public int getDownloadItems(){
        int downloadItems = 0;
        for (VideoBean videoBean:videoBean){
            if (videoBean.getDownloadStatus() == 2)downloadItems +=1;
        }
        return downloadItems;
    }

    /**
     * Handles the select-mode bar. Both buttons hide the bar, reset the right label and post
     * EXIT_SELECT_STATUS.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel: the checked rows are cleared before leaving select mode.
            case R.id.left_text:
                floatLayout.setVisibility(View.GONE);
                rightTv.setText("下载");
                videoItemAdapter.resetCheckedItems();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EXIT_SELECT_STATUS, null));
                break;
            // Confirm: the checked rows are read after EXIT_SELECT_STATUS is posted and not reset,
            // then downloaded.
            case R.id.right_text:
                floatLayout.setVisibility(View.GONE);
                rightTv.setText("下载");
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EXIT_SELECT_STATUS, null));
                download(videoItemAdapter.getCheckedItems());
                break;
            // Reloads the list without clearing it.
            case R.id.empty_img:
                updateListData(false,false);
                break;
            default:break;
        }
    }

    /**
     * Runs on the main thread, as ThreadMode.MAIN requires, so it can touch views directly. Events
     * only arrive between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            case MessageEvent.CHECK_ITEMS_UPDATE:
                // The event object is the number of checked rows. For example, 3 changes the label
                // to the download text followed by "(3)", and 0 shows the plain label.
                int checkedCount = (int) event.object;
                if (checkedCount == 0){
                    rightTv.setText("下载");
                }else {
                    rightTv.setText("下载(" + checkedCount + ")");
                }
                break;
            case MessageEvent.CAPTURE_VIDEO:
                Log.e(TAG, "CAPTURE_VIDEO");
                Log.w(LogUtil.DOWNLOAD_LOG, "接收到抓拍，正在更新列表");
                updateDB();
                break;
            // Entering select mode pauses and hides the player. selectStatus also blocks
            // updatePlayer until select mode ends.
            case MessageEvent.ENTER_SELECT_STATUS:
                selectStatus = true;
                player.pause();
                playerLayout.setVisibility(View.GONE);
                floatLayout.setVisibility(View.VISIBLE);
                videoItemAdapter.setSelectStatus(true);
                videoItemAdapter.notifyDataSetChanged();
                break;
            // The player is shown again but not resumed.
            case MessageEvent.EXIT_SELECT_STATUS:
                selectStatus = false;
                playerLayout.setVisibility(View.VISIBLE);
                videoItemAdapter.setSelectStatus(false);
                videoItemAdapter.notifyDataSetChanged();
                break;
            // A new connection or a new capture asks the camera for files that are not downloaded,
            // and then appends rows.
            case MessageEvent.CONNECT_CAMERA:
                Log.e(TAG, "CONNECT_CAMERA");
                updateDB();
                break;
            // After a disconnect, the list is rebuilt from scratch. Without a camera, only
            // downloaded files remain.
            case MessageEvent.DISCONNECT_CAMERA:
                updateListData(true,false);
                break;
            // The event object picks the mode: 1 asks for confirmation first, 2 queues the next
            // upload without asking.
            case MessageEvent.ENTER_UPLOAD_STATUS:
                int type = (int) event.getObject();
                switch (type){
                    case 1:
                        showUploadDialog(1);
                        break;
                    case 2:
                        //单个
                        showUploadDialog(2);
                        break;
                    default:break;
                }
                break;
            case MessageEvent.DELETE_ENTRY:
                // Arrives after one upload job finishes. The row is removed, and while downloaded
                // rows remain, enter_upload_status 2 is posted to upload the next one. Uploads
                // thus run one at a time until no downloaded row is left.
                DeleteEntryIndex deleteEntryIndex = (DeleteEntryIndex) event.getObject();
                String fileName = deleteEntryIndex.getImageName();
                Log.e(TAG,"image.fileName:" + fileName);
                deleteEntry(fileName);
                // Each further upload goes back through ENTER_UPLOAD_STATUS with type 2, so the
                // next row is only chosen after this one has been removed.
                if (getDownloadItems() != 0){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.ENTER_UPLOAD_STATUS,2));
                    upload_message.setText("还有"+getDownloadItems()+"个文件,请稍等");
                }else {
                    wait_progress.setVisibility(View.GONE);
                }
                break;
            case MessageEvent.DELETE_FILE:
                updateListData(true,false);
                break;
            default:break;
        }
    }

    /**
     * Queues an upload job for the first downloaded row. Type 1 asks first with a dialog that
     * cannot be dismissed by tapping outside it and that shows the count; type 2 queues the job
     * directly. Nothing is queued while no row has status 2.
     */
    private void showUploadDialog(int type){
        jobManager = Application.getInstance().getJobManager();
        switch (type){
            case 1:
                if (getDownloadItems() == 0){
                    Utils.showToast(getActivity(), "没有视频，下载后重试...");
                }else {
                    new MaterialDialog.Builder(getActivity())
                            .title("确定上传" + getDownloadItems() + "个视频?")
                            .positiveText("确定")
                            .negativeText("取消")
                            .theme(Theme.LIGHT)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // The count is checked again on confirm because rows can
                                    // change while the dialog is open.
                                    if (getDownloadItems() == 0){
                                        return;
                                    }else {
                                        upload_message.setText("还有"+getDownloadItems()+"个文件,请稍等");
                                        wait_progress.setVisibility(View.VISIBLE);
                                        // Uploads the first downloaded row. The image file name at
                                        // the same index is passed so that delete_entry can find
                                        // the row afterwards.
                                        int first = firstDownloadedItem();
                                        jobManager.addJobInBackground(new MyJob(null,videoBean.get(first),0, images.get(first).fileName));
                                    }
                                }
                            })
                            .cancelable(false)
                            .icon(ContextCompat.getDrawable(getActivity(), R.drawable.hint))
                            .show();
                }
                break;
            // Type 2 has no dialog and no message. A further upload only comes from a DELETE_ENTRY
            // event.
            case 2:
                if (getDownloadItems() == 0){
                    return;
                }else {
                    int first = firstDownloadedItem();
                    jobManager.addJobInBackground(new MyJob(null,videoBean.get(first),0, images.get(first).fileName));
                }
                break;
            default:break;
        }
    }

    /**
     * Removes the row whose image file name matches, asks the camera resource manager to delete
     * that video and image, and shows a success message.
     */
    private void deleteEntry(String image) {
        int pos = -1;
        for (EventImage eventImage:images){
            if (eventImage.fileName.equals(image)){
                pos = images.indexOf(eventImage);
                break;
            }
        }
        // The row is gone already (the list was rebuilt meanwhile): nothing is left to remove.
        if (pos == -1) {
            return;
        }
        List deleteList = new ArrayList<>();
        deleteList.add(videos.get(pos));
        deleteList.add(images.get(pos));
        // If the removed row's video is the current source, URL is cleared so another video can
        // take its place.
        if (videoBean.get(pos).getVideoPath().equals(URL)) {
            URL = "";
        }
        images.remove(pos);
        videos.remove(pos);
        videoBean.remove(pos);
        videoItemAdapter.notifyDataSetChanged();
        // Offers the first remaining row's video. This only changes playback when URL was cleared
        // above, because otherwise the current source stays.
        if (videoBean.size()>0) {
            updatePlayer(videoBean.get(0).getVideoPath());
        }
        // The files are deleted only after the row lists have dropped them, so the lists never
        // point to rows whose files are gone.
        CameraMg.cameraResMgr.delete(deleteList);
        Utils.showToast(getActivity(), "违法信息上传成功！");
    }

    /**
     * Only RESULT_OK is handled. Both request codes use currentItem, which onUpload set before the
     * screen opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1:
                    //删除当前这条上传的文件
                    List deleteList = new ArrayList<>();
                    // Code 1 means the upload screen reported success. The video and image at
                    // currentItem are deleted and the row is removed from all three lists, as in
                    // deleteEntry. Here, however, the player is hidden when no rows remain instead
                    // of being given a new video.
                    deleteList.add(videos.get(currentItem));
                    deleteList.add(images.get(currentItem));
                    if (videoBean.get(currentItem).getVideoPath().equals(URL)) {
                        URL = "";
                    }
                    images.remove(currentItem);
                    videos.remove(currentItem);
                    videoBean.remove(currentItem);
                    videoItemAdapter.notifyDataSetChanged();
                    if (videoBean.size()<=0){
                        playerLayout.setVisibility(View.GONE);
                    }
                    CameraMg.cameraResMgr.delete(deleteList);
                    Utils.showToast(getActivity(), "违法信息上传成功！");
                    break;
                // Code 109 means login succeeded, so the upload screen that onUpload could not
                // open is opened now.
                case 109:
                    Intent intent = new Intent(getActivity(), UploadViolationActivity.class);
                    intent.putExtra("data",videoBean.get(currentItem));
                    startActivityForResult(intent,1);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Playback pauses whenever the fragment stops being in the foreground. onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    /**
     * Clearing URL lets the next updatePlayer call choose a video again after a restart.
     * Unregistering matches the register in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        URL = "";
        EventBus.getDefault().unregister(this);
    }
}
