/*
 * Plays media through an IjkMediaPlayer behind the AbsMediaPlayerLib interface, with the inherited
 * curStatus field as the state machine that decides which native calls are allowed. setMediaPath
 * hands the work to a VRunnable that calls openMedia, which creates or resets the player, sets the
 * data source and calls prepareAsync. Playback then starts, or pauses if pause() was called first,
 * once the prepared and video-size callbacks have both fired, in either order. Progress and state
 * changes go out as numbered events through the EventHandler singleton. stop, destory, refresh,
 * unhandled errors and surface destruction all end in releasePlayer, which drops the native player
 * and sets the status to PLAYER_END.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import ddpai.tv.danmaku.ijk.media.player.IMediaPlayer;
import ddpai.tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.videolan.libvlc.EventHandler;

/**
 * curStatus, mSurfaceView, the video size fields, isPlayBack and updateZoomMode come from
 * AbsMediaPlayerLib; nearly every method here reads or writes curStatus before touching the native
 * player.
 */
public class IjkMediaPlayerLib extends AbsMediaPlayerLib {
    private static final String LOG_TAG = "IjkMediaPlayerLib";

    /**
     * Null until the first openMedia and again after releasePlayer; callers check it directly or
     * through one of the can* guards.
     */
    private IjkMediaPlayer mediaPlayer;

    // is video ready to play or display
    protected boolean isVideoSizeKnown = false;
    /**
     * Set by init when the surface is already valid, or by surfaceCreated; stop and releasePlayer
     * unregister the callback from it and clear it.
     */
    protected SurfaceHolder surfaceHolder;
    /**
     * When set, completionHandler calls stop and then this listener instead of its own looping and
     * event handling.
     */
    private IMediaPlayer.OnCompletionListener completeListener;
    /**
     * When set, errorHandler calls stop and then this listener instead of marking the player
     * unsupported.
     */
    private IMediaPlayer.OnErrorListener errorListener;
    private VCallBack videoSizeCallback;
    /**
     * Kept here because setLooping only reaches the native player while isActive; onPrepared
     * applies it again to each newly prepared player.
     */
    private boolean looping;
    /**
     * Static, so shared by every instance; when true, bufferingHandler pauses playback below
     * percent2Start and resumes it at or above it.
     */
    public static boolean isStartPlayWithBuffer;
    /**
     * Milliseconds of the last start call; 0 turns off the one-time restart retry in
     * videoSizeHandler.
     */
    private long lastStartTime;
    private static long maxWaitTime = 100l;
    /**
     * Buffering percent at or above which bufferingHandler reports 100 and may start playback;
     * with the default 2, an update of 2 already counts as ready.
     */
    private int percent2Start = 2;
    /**
     * Records that pause() was requested, so a later prepared or size callback pauses instead of
     * starting; it is cleared once used, and by play, stop and releasePlayer.
     */
    private boolean isPauseInitiative;

    public IjkMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    public int getPercent2Start() {
        return percent2Start;
    }

    /**
     * No range check is made; a value of 0 sends every non-negative percent into the ready branch.
     */
    public void setPercent2Start(int percent2Start) {
        this.percent2Start = percent2Start;
    }

    /**
     * Called from onPrepared with whether the video size was already known at that moment.
     */
    public void setVideoSizeCallback(VCallBack callBack){
    	this.videoSizeCallback = callBack;
    }
    /**
     * Resets the per-playback flags and, if a player exists, registers the surface callback and
     * attaches the display now when the surface is already valid; otherwise surfaceCreated
     * attaches it later. Used by createPlayer and by openMedia when it reuses a player.
     */
    @Override
    public void init() {
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        isVideoSizeKnown = false;
        isPauseInitiative=false;
        if (mediaPlayer != null) {
            mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
            if (isSurfaceReady()) {
                VLog.v(LOG_TAG, "set display when init.");
                surfaceHolder = mSurfaceView.getHolder();
                mediaPlayer.setDisplay(surfaceHolder);
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Builds a fresh player, starts native profiling (ended in releasePlayer), resets it and runs
     * init before wiring every listener field; the listeners are field initializers, so they
     * already exist here.
     */
    private void createPlayer() {
        VLog.v(LOG_TAG, "init media player.");
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.native_profileBegin("libijkplayer.so");
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();

        init();

        mediaPlayer.setOnVideoSizeChangedListener(videoSizeHandler);
        mediaPlayer.setOnErrorListener(errorHandler);
        mediaPlayer.setOnPreparedListener(preparedHandler);
        mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
        mediaPlayer.setOnCompletionListener(completionHandler);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
    }

    /**
     * Last path passed to setDataSource, or empty before any; compared with incoming paths to
     * choose between reset and reuse, and to keep or drop a pending seek.
     */
    public String videoPath = "";
    
    /**
     * Set true by surfaceCreated and by isSurfaceReady on a valid surface, and false by
     * surfaceDestroyed.
     */
    public boolean isSurfaceCreated = false;
    @Override
    public synchronized int setMediaPath(final String path, int playType, boolean showBuffer) throws UnsupportPlayerException {
        VLog.v(LOG_TAG, "setMediaPath:" + path);
        if (path == null || TextUtils.isEmpty(path)) {
            VLog.i(LOG_TAG, "setMediaPath is valid:" + path);
            return -1;
        }
        // A pending seek belongs to the file it was set for.
        if (!path.equals(videoPath)) {
            seekTo = -1;
        }
        // The first step of the progress sequence 0, 5, 10 posted while opening; 100 comes later
        // from the buffering and info handlers.
        if(showBuffer)
            notifyBufferProgress(0);
        startPlaying(path, showBuffer);
        return 0;
    }

    /**
     * The reset decision is made inside vrun, so it reads videoPath and the player's data source
     * as they are when the task runs; any exception is logged and dropped.
     */
    private void startPlaying(final String path, final boolean showBuffer) {

        new VRunnable("do playing") {
            @Override
            public void vrun() {
                try {
                    // Example: same path and the player still holds it gives no reset, so the
                    // player is only prepared again; same path but a different data source, or a
                    // new path, gives a reset. A null player gives false, but openMedia then
                    // creates one anyway.
                    boolean needReset = false;
                    if (path.equals(videoPath)) {
                        needReset = mediaPlayer != null && !(videoPath.equals(mediaPlayer.getDataSource()));
                    } else {
                        needReset = true;
                    }

                    openMedia(path, showBuffer, needReset);
                } catch (Exception ex) {
                    VLog.e(LOG_TAG, ex);
                }
            }
        }.start();
    }

    /**
     * Synchronized with the other state-changing methods. reload becomes true whenever the player
     * is new or was reset, which forces setDataSource below.
     */
    private synchronized void openMedia(String path, boolean showBuffer, boolean needReset) {
        try {
        	boolean reload = false;
        	
        	if (mediaPlayer == null) {
            	createPlayer();
            	reload = true;
            } else {
            	if (needReset) {
            		mediaPlayer.reset();
            		reload = true;
                }
                init();
            }

        	if(showBuffer)
                notifyBufferProgress(5);

            try {
            	// Example: path "a", videoPath "a", data source "a" and no reload skips
            	// setDataSource and only calls prepareAsync on the existing player.
            	if (reload || !path.equals(videoPath) || !(videoPath.equals(mediaPlayer.getDataSource()))) {
                    VLog.v(LOG_TAG, "ijkPlayer.setDataSource");
                    videoPath = path;
                    mediaPlayer.setDataSource(path);
                    curStatus = PLAYER_STATUS.PLAYER_INITED;
            	}
            	mediaPlayer.prepareAsync();
                curStatus = PLAYER_STATUS.PLAYER_PREPARING;
            } catch (IllegalStateException e) {
                // videoPath is assigned before setDataSource, so this retry uses the new path
                // whether setDataSource or prepareAsync threw.
                VLog.i(LOG_TAG, "reset when IllegalStateException");
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoPath);
                curStatus = PLAYER_STATUS.PLAYER_INITED;
                mediaPlayer.prepareAsync();
                curStatus = PLAYER_STATUS.PLAYER_PREPARING;
            }
    		VLog.v(LOG_TAG, "PLAYER_PREPARING,next  to start.");
            if(showBuffer)
                notifyBufferProgress(10);
        } catch (Exception ex) {
            // Any other failure, including one in the retry above, ends in PLAYER_ERR, a released
            // player, IJK marked as unsupported in VPlayerConfig, and event 4097.
            VLog.e(LOG_TAG, ex);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            releasePlayer(true);
            VPlayerConfig.isSupportIJKPlay=VPlayerConfig.PLAY_UNSUPPORT;
            EventHandler.getInstance().callback(4097, null);
        }
    }
    @Override
    public synchronized int setMediaPath(final String path, int playType) throws UnsupportPlayerException {
    	// The two-argument form always posts buffer progress.
    	return setMediaPath(path,playType,true);
    }

    // notifies the buffering progress through cache_value
    private void notifyBufferProgress(int cache_value) {
        Bundle b = new Bundle();
        b.putInt("cache_value", cache_value);
        EventHandler.getInstance().callback(259, b);
    }

    @Override
    public long getTotalTime() {
        long value = 0;

        if (canGetDuration()) {
            value = mediaPlayer.getDuration();
        } else {
            VLog.v(LOG_TAG, "can't get Duration curStatus:" + curStatus);
        }
        return value;
    }

    @Override
    public long getCurTime() {
        long value = 0;

        if (canGetPosition()) {
            value = mediaPlayer.getCurrentPosition();
        } else {
            VLog.v(LOG_TAG, "can't get Position curStatus:" + curStatus);
        }

        return value;
    }

    /**
     * Pending seek position, -1 meaning none. onPrepared applies it only when greater than 0, so a
     * pending seek to 0 is dropped there; setMediaPath clears it when the path changes.
     */
    public long seekTo = -1;

    @Override
    public void seekTo(long time) {
        // Negative times are ignored, so -1 can never be stored as a real request.
        if (time < 0) {
            VLog.v(LOG_TAG, "seek value invalid :" + time);
            return;
        }

        if (canSeek()) {
            VLog.v(LOG_TAG, "set seekTo:" + time);
            // In playback mode the position is also kept pending, so a later prepare of the same file replays it.
            if (isPlayBack) {
                seekTo = time;
            }
            mediaPlayer.seekTo(time);
        } else {
            // Too early to seek (no player, or still idle, initialising or preparing); the value
            // waits for onPrepared.
            seekTo = time;
            VLog.v(LOG_TAG, "current is not allowed seekTo:" + seekTo + " " + curStatus);
        }
    }

    @Override
	public void seekToPause(String url,int playType, long seekTime) {
		VLog.v(LOG_TAG, "seekToPause:"+ "url="+url +",playType="+ playType+",seekTime="+seekTime);
		seekTo(seekTime);
        if (!canSeek()) {
            openMedia(url, false, false);
        }
        pause();
	}
    /**
     * Marks PLAYER_ERR first. With an external listener it stops the player, which also releases
     * it, before calling that listener; otherwise it releases the player, marks IJK as unsupported
     * and posts event 4097.
     */
    IMediaPlayer.OnErrorListener errorHandler = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {

            VLog.e(LOG_TAG, "player err:" + what + ",extra:" + extra);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            if (errorListener != null) {
            	stop();
                errorListener.onError(mp, what, extra);
            } else {
                releasePlayer(true);
                VLog.e(LOG_TAG, "player err:" + what + ",extra:" + extra);
                VPlayerConfig.isSupportIJKPlay=VPlayerConfig.PLAY_UNSUPPORT;
                EventHandler.getInstance().callback(4097, null);
            }

            return false;
        }
    };

    @Override
    public synchronized void play() {
        VLog.v(LOG_TAG, "play");
        isPauseInitiative=false;
        if (videoPath == null || TextUtils.isEmpty(videoPath)) {
            VLog.v(LOG_TAG, "videoPath is invalid when play");
            return;
        }
        if (mediaPlayer == null) {
            VLog.v(LOG_TAG, "ijkPlayer == null when play");
            return;
        }
        if (canStart()) {
            VLog.v(LOG_TAG, "play start");
            mediaPlayer.start();
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            lastStartTime = System.currentTimeMillis();
            EventHandler.getInstance().callback(260, null);
        }else{
            startPlaying(videoPath,false);
        }
    }

    @Override
    public synchronized void pause() {
        isPauseInitiative=true;
        if (isStatePlaying()) {
            VLog.v(LOG_TAG, "pause");
            mediaPlayer.pause();
            curStatus = PLAYER_STATUS.PLAYER_PAUSE;
            EventHandler.getInstance().callback(261, null);
        }
    }

    @Override
    public synchronized void stop() {
        VLog.v(LOG_TAG, "stop,cur status:" + curStatus);
        curStatus = PLAYER_STATUS.PLAYER_STOP;
        isVideoSizeKnown = false;
        isPauseInitiative=false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(mLocalSurfaceCallback);
            surfaceHolder = null;
        }
        
        releasePlayer(true);
    }

    @Override
    public void destory() {
        VLog.v(LOG_TAG, "destory");
        releasePlayer(true);
    }

    @Override
    public void restart(Context context) {
        VLog.v(LOG_TAG, "restart");
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
        isPauseInitiative=false;
    }

    @Override
    public synchronized void refresh(String url, int playType) {
        VLog.v(LOG_TAG, "refresh");
        isPauseInitiative=false;
        releasePlayer(true);
        try {
            setMediaPath(url,playType);
        } catch (UnsupportPlayerException e) {
            VLog.e(LOG_TAG,e);
        }
    }
    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            VLog.v(LOG_TAG, "isPlaying");
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
        } 
        return curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    /**
     * Example with percent2Start 2: an update of 1 while playing posts 1 and, with
     * isStartPlayWithBuffer, pauses; an update of 5 posts 100 and, with the flag, starts a stopped
     * player. Below the threshold while not playing, nothing is posted.
     */
    IMediaPlayer.OnBufferingUpdateListener bufferingHandler = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (percent >= percent2Start) {
                notifyBufferProgress(100);
                if (isStartPlayWithBuffer) {
                    if (mp != null && !mp.isPlaying()) {
                        mp.start();
                    }
                }
            } else {
                if (mp != null && mp.isPlaying()) {
                    notifyBufferProgress(percent);
                    if (isStartPlayWithBuffer) {
                        mp.pause();
                    }
                }

            }
            VLog.v(LOG_TAG, "player --onBufferingUpdate--" + percent + " isplay:" + mp.isPlaying() + " " + isStartPlayWithBuffer);
        }
    };

    /**
     * Sets PLAYER_PREPARED, applies any pending seek and the stored looping flag, then starts or
     * pauses only if the video size is already known; if it is not, videoSizeHandler does this
     * when the size arrives, so either callback order ends in one start or pause.
     */
    IMediaPlayer.OnPreparedListener preparedHandler = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            VLog.v(LOG_TAG, "player onPrepared seekTo:" + seekTo);
            curStatus = PLAYER_STATUS.PLAYER_PREPARED;
            if (seekTo > 0) {
                VLog.v(LOG_TAG, "play seekTo:" + seekTo);
                mediaPlayer.seekTo(seekTo);
                seekTo = -1;
            }
            mediaPlayer.setLooping(looping);
            VLog.v(LOG_TAG, "isCanStart:" + canStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative:" + isPauseInitiative);
            if(videoSizeCallback!=null){
            	videoSizeCallback.callBack(isVideoSizeKnown);
            }
            if (canStart() && isVideoSizeKnown) {
            		if(isPauseInitiative){
            			VLog.v(LOG_TAG, "player pause...");
                        mediaPlayer.pause();
                        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                        isPauseInitiative=false;
                        EventHandler.getInstance().callback(261, null);
            		}else{
            			VLog.v(LOG_TAG, "player start...");
            			mediaPlayer.start();
                        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                        lastStartTime = System.currentTimeMillis();
            			EventHandler.getInstance().callback(260, null);
            		}
            }
        }
    };

    /**
     * A zero width or height is logged and the old dimensions are kept, but the size still counts
     * as known, so playback is not held back by it.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (width == 0 || height == 0) {
                VLog.e(LOG_TAG, "player invalid video width(" + width + ") or height(" + height + ")");
            } else {
                VLog.v(LOG_TAG, "player vvideo width(" + width + ") or height(" + height + ")");
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = width;
                mVideoVisibleHeight = height;
            }
            isVideoSizeKnown = true;
            updateZoomMode();
            VLog.v(LOG_TAG, "isCanStart:" + canStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative" + isPauseInitiative);
            // While PREPARED this is the second half of the start handshake with onPrepared. While
            // PLAYING it retries start once if the native player is not playing more than
            // maxWaitTime (100 ms) after the last start; zeroing lastStartTime prevents a second
            // retry until the next start.
            if (canStart()) {
                if (curStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                	if(isPauseInitiative){
                		VLog.v(LOG_TAG, "player pause...");
                        mediaPlayer.pause();
                        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                        isPauseInitiative=false;
                        EventHandler.getInstance().callback(261, null);
                	}else{
                		VLog.v(LOG_TAG, "player start...");
                		mediaPlayer.start();
                        lastStartTime = System.currentTimeMillis();
                        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                        EventHandler.getInstance().callback(260, null);
                	}
                } else if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && lastStartTime > 0 && !mediaPlayer.isPlaying() && System.currentTimeMillis() - lastStartTime > maxWaitTime) {
                    // started but still not playing after the wait time: start again
                    lastStartTime = 0;
                    VLog.v(LOG_TAG, "player start when wait too long");
                    mediaPlayer.start();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionHandler = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
            VLog.v(LOG_TAG, "player --onCompletioned--");
            // With an external listener the player is stopped, which releases it, before the
            // listener runs; the listener gets the finished player. Otherwise a looping player
            // restarts, and event 265 carries the finished file's name.
            if (completeListener != null) {
            	stop();
                completeListener.onCompletion(mp);
            } else {
                // Looping is read from the finished player, which onPrepared set from the stored
                // flag.
                if (mediaPlayer.isLooping()) {
                    mediaPlayer.start();
                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    lastStartTime = System.currentTimeMillis();
                }
                Bundle b = new Bundle();
                String url = FileUtils.getFileName(videoPath);
                b.putString("url", url);
                VLog.v(LOG_TAG, "the url is end ,switch next,cur is:" + url);
                EventHandler.getInstance().callback(265, b);
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            VLog.i(LOG_TAG, "onInfo:what:" + what + ",extra:" + extra);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // the player is buffering
                VLog.i(LOG_TAG, "media buffering start.......");
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // playback resumes after the buffer is refilled
                notifyBufferProgress(100);
                VLog.i(LOG_TAG, "media buffering end.......");
                // Resumes only when curStatus still says playing, for example after
                // bufferingHandler paused the player with isStartPlayWithBuffer set. The listener
                // always returns false.
                if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !mediaPlayer.isPlaying()) {
                    VLog.v(LOG_TAG, "on buffering Complete do start");
                    mediaPlayer.start();
                    lastStartTime = System.currentTimeMillis();
                }
            } else if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            	VLog.i(LOG_TAG, "media video out.......");
            	EventHandler.getInstance().callback(274, null);
            }
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            VLog.v(LOG_TAG, "onSeekComplete");
            // Same rule as buffering end: a seek that leaves a player stopped while curStatus says
            // PLAYER_PLAYING gets it started again.
            if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !mediaPlayer.isPlaying()) {
                VLog.v(LOG_TAG, "onSeekComplete do start");
                mediaPlayer.start();
                lastStartTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    public boolean snapshot(String outPath) {
    	VLog.d(LOG_TAG, "Snapshot:" + outPath +",surfaceview:" + mSurfaceView+",VideoWidth:"+getVideoWidth()+",VideoHeight:"+getVideoHeight());
        if (mSurfaceView == null || getVideoWidth()<=0 || getVideoHeight()<=0) {
            return false;
        } else {
            Bitmap bmp = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
            if(null==bmp){
            	VLog.v(LOG_TAG, "Snapshot createBitmap faild!");
            	return false;
            }
            try {
            	if(!mediaPlayer.getCurrentFrame(bmp)){
            		VLog.v(LOG_TAG, "Snapshot getCurrentFrame faild!");
                	return false;
            	}
            } catch (Exception e) {
            	VLog.v(LOG_TAG, "Snapshot getCurrentFrame Exception!");
            	return false;
            }
            VLog.d(LOG_TAG, "Snapshot return");
            return VPlayerUtil.saveBitmapToFile(bmp, outPath);
        }
    }

    /**
     * Seeking is allowed once prepared, including paused and finished; outside these states seekTo
     * keeps the value pending.
     */
    private boolean canSeek() {
        return (mediaPlayer != null) &&
                (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING ||
                        curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * Also allows PLAYER_STOP, a state that stop() sets only briefly before releasePlayer sets
     * PLAYER_END.
     */
    private boolean canGetDuration() {
        return (mediaPlayer != null) &&
                (curStatus == PLAYER_STATUS.PLAYER_PREPARED ||
                        curStatus == PLAYER_STATUS.PLAYER_PLAYING ||
                        curStatus == PLAYER_STATUS.PLAYER_PAUSE ||
                        curStatus == PLAYER_STATUS.PLAYER_STOP || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    private boolean canGetPosition() {
        return (mediaPlayer != null) &&
                (curStatus == PLAYER_STATUS.PLAYER_PREPARED ||
                        curStatus == PLAYER_STATUS.PLAYER_PLAYING ||
                        curStatus == PLAYER_STATUS.PLAYER_PAUSE ||
                        curStatus == PLAYER_STATUS.PLAYER_STOP ||
                        curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * PLAYER_PLAYING is included, so start may be called again on a player already marked playing,
     * as the retry paths do.
     */
    private boolean canStart() {
        return (mediaPlayer != null) &&
                (curStatus == PLAYER_STATUS.PLAYER_PREPARED ||
                        curStatus == PLAYER_STATUS.PLAYER_PAUSE ||
                        curStatus == PLAYER_STATUS.PLAYER_PLAYING ||
                        curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    private boolean isStatePlaying() {
        return (mediaPlayer != null) && curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    /**
     * Used by setLooping: any state with a player except idle, ended or failed.
     */
    private boolean isActive() {
        return mediaPlayer != null &&
                curStatus != PLAYER_STATUS.PLAYER_IDLE &&
                curStatus != PLAYER_STATUS.PLAYER_END && curStatus != PLAYER_STATUS.PLAYER_ERR;
    }

    /**
     * Returns false while the surface is still being created. A valid surface also sets
     * isSurfaceCreated to true, but this method never sets it back to false.
     */
    private boolean isSurfaceReady() {
        if (mSurfaceView == null || mSurfaceView.getHolder() == null) {
            return false;
        } else if (mSurfaceView.getHolder().isCreating()) {
            return false;
        } else if(mSurfaceView.getHolder().getSurface().isValid()){
            isSurfaceCreated = true;
            return true;
        }else {
            return false;
        }
    }

    /**
     * The notify argument is only logged. Profiling is ended before release, and a failing release
     * is logged while the player is still dropped. The status becomes PLAYER_END and the size and
     * pause flags are reset.
     */
    @SuppressLint("NewApi") private synchronized void releasePlayer(boolean notify) {
        VLog.v(LOG_TAG, "release:" + notify);
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(mLocalSurfaceCallback);
            surfaceHolder = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.native_profileEnd();
                mediaPlayer.release();
            } catch (Exception ex) {
                VLog.e(LOG_TAG, ex);
            }
            mediaPlayer = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_END;

        isVideoSizeKnown = false;
        isPauseInitiative=false;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void setLooping(boolean looping) {
        if (isActive()) {
            mediaPlayer.setLooping(looping);
        }
        this.looping = looping;
    }

    public void setOnCompleteListener(IMediaPlayer.OnCompletionListener listener) {
        this.completeListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setMute(boolean mute) {
        if (mediaPlayer == null) {
            return;
        }
        int value = mute ? 0 : 200;
        mediaPlayer.setVolume(value, value);
    }

    /**
     * Keeps the display in step with the surface's lifecycle.
     */
    protected final SurfaceHolder.Callback mLocalSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int w, int h) {
            VLog.v(LOG_TAG, "--surfaceChanged--:width-" + w + ",height-" + h + ",format:" + format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // If no player exists yet, init attaches this surface later through isSurfaceReady.
            VLog.v(LOG_TAG, "--surfaceCreated--,is hold valid:" + holder.getSurface().isValid());
            isSurfaceCreated=true;
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                VLog.v(LOG_TAG, "set display when surfaceCreated.");
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Destroying the surface stops and releases the player, so playback does not survive
            // it; setMediaPath or refresh must open the media again.
            VLog.v(LOG_TAG, "--surfaceDestroyed--");
            isSurfaceCreated = false;
            stop();
        }
    };

}
