/*
 * Wraps one android.media.MediaPlayer at a time in the player state machine. setMediaPath throws
 * away any earlier player, builds a new one and prepares it asynchronously, and the prepared
 * listener records the video size and starts playback by itself. The listeners and the
 * synchronized methods share curStatus and mediaPlayer. Play, seek and the time getters act only
 * once a player has been prepared. release drops the player, so later calls do nothing or return 0
 * until a new path is set.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.videolan.libvlc.EventHandler;

/**
 * 系统播放器(android.media.MediaPlayer): plays a file or URL on the SurfaceView and reports
 * the same events as the ijk player (260 playing, 261 paused, 265 end {url}, 4097 failure).
 */
public class NativeMediaPlayerLib extends AbsMediaPlayerLib {
    private static final String TAG = "NativeMediaPlayerLib";

    /**
     * Null until setMediaPath builds a player and again after release; methods that act on it
     * outside setMediaPath check it first or go through canPlay.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept only for the file name reported with the end-of-playback event.
     */
    private String videoPath = "";

    public NativeMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    @Override
    public void init() {
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
    }

    @Override
    public synchronized int setMediaPath(String path, int type) throws UnsupportPlayerException {
        VLog.v(TAG, "setMediaPath:" + path);
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        // Any previous player is released first, so a second call replaces the running playback
        // instead of leaving two players on the surface.
        release();
        videoPath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        // The display is attached only when the surface already exists and is valid; otherwise the
        // player is prepared without one.
        SurfaceHolder holder = mSurfaceView == null ? null : mSurfaceView.getHolder();
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }
        try {
            mediaPlayer.setDataSource(path);
            // Preparation is asynchronous: the call returns 0 while still PREPARING, and playback
            // starts later from the prepared listener, or the error listener reports 4097.
            mediaPlayer.prepareAsync();
            curStatus = PLAYER_STATUS.PLAYER_PREPARING;
        } catch (Exception e) {
            VLog.e(TAG, e);
            release();
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            EventHandler.getInstance().callback(4097, null);
            return -1;
        }
        return 0;
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            curStatus = PLAYER_STATUS.PLAYER_PREPARED;
            // Both the full and the visible size take the decoded video size, so updateZoomMode
            // lays the surface out from it before playback starts.
            mVideoWidth = mVideoVisibleWidth = mp.getVideoWidth();
            mVideoHeight = mVideoVisibleHeight = mp.getVideoHeight();
            updateZoomMode();
            // Playback starts as soon as preparation ends; canPlay passes now because the state
            // was set to PREPARED above.
            play();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
            Bundle b = new Bundle();
            // Only the file-name part of the path is sent as "url".
            b.putString("url", FileUtils.getFileName(videoPath));
            EventHandler.getInstance().callback(265, b);
        }
    };

    private final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VLog.e(TAG, "player err:" + what + ",extra:" + extra);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            EventHandler.getInstance().callback(4097, null);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    /**
     * True once a player has been prepared and not released: the prepared, playing, paused or
     * ended states. A player that is still preparing, stopped or in error is never started, sought
     * or asked for its times.
     */
    private boolean canPlay() {
        return mediaPlayer != null && (curStatus == PLAYER_STATUS.PLAYER_PREPARED
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_PLAYING
                || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    @Override
    public synchronized void play() {
        if (canPlay()) {
            // From PLAYBACK_END, start plays the file again from its beginning.
            mediaPlayer.start();
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            EventHandler.getInstance().callback(260, null);
        }
    }

    @Override
    public synchronized void pause() {
        // Only a playing player is paused, so pausing twice reports 261 once.
        if (mediaPlayer != null && curStatus == PLAYER_STATUS.PLAYER_PLAYING) {
            mediaPlayer.pause();
            curStatus = PLAYER_STATUS.PLAYER_PAUSE;
            EventHandler.getInstance().callback(261, null);
        }
    }

    @Override
    public synchronized void stop() {
        // Stop drops the player rather than calling MediaPlayer.stop, so playing again needs a new
        // setMediaPath.
        release();
        curStatus = PLAYER_STATUS.PLAYER_STOP;
    }

    @Override
    public void refresh(String srcMediaPath, int type) {
        try {
            setMediaPath(srcMediaPath, type);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void restart(Context appContext) {
        // Restart only releases the player and leaves curStatus as it was; canPlay then fails on
        // the null player until setMediaPath runs again.
        release();
    }

    @Override
    public synchronized void seekTo(long progress) {
        if (progress >= 0 && canPlay()) {
            // Negative positions are ignored; the long is narrowed to the int milliseconds that
            // MediaPlayer.seekTo takes.
            mediaPlayer.seekTo((int) progress);
        }
    }

    @Override
    public synchronized void destory() {
        release();
        // Unlike stop, this sets the end state, though setMediaPath would still build a new
        // player.
        curStatus = PLAYER_STATUS.PLAYER_END;
    }

    @Override
    public synchronized long getCurTime() {
        // Times are MediaPlayer's milliseconds; 0 is returned while no prepared player exists.
        return canPlay() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public synchronized long getTotalTime() {
        return canPlay() ? mediaPlayer.getDuration() : 0;
    }

    /**
     * The system player gives no access to its frames.
     */
    @Override
    public boolean snapshot(String filename) {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    /**
     * Frees the native player and forgets it; an exception from release is only logged, so stop,
     * destory and setMediaPath still go on with a null player.
     */
    private synchronized void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            mediaPlayer = null;
        }
    }
}
