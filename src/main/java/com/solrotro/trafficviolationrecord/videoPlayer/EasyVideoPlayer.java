/*
 * A single MediaPlayer is reused across sources and released when the view leaves the window. The
 * prepared flag is the shared guard: setSource, reset, errors and detach clear it, only onPrepared
 * sets it, and the play, pause, seek and position calls check it, so the player is not driven
 * while it is idle, preparing or in error. The drawing surface and the data source can arrive in
 * either order, so whichever comes second hands the surface to the player.
 */
package com.solrotro.trafficviolationrecord.videoPlayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A video view: a MediaPlayer drawing into a TextureView. setSource prepares the video; it starts
 * once prepared when auto play is on. A tap plays or pauses it; the bar at the bottom shows and
 * sets the position.
 */
public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "EasyVideoPlayer";

    private final MediaPlayer player = new MediaPlayer();
    private final SeekBar seekBar;
    private boolean autoPlay;
    private boolean prepared;
    private Surface surface;

    /** Moves the bar along while the video plays. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Checks prepared because a reset or error may land between posts. The loop stops by
            // itself once playback pauses or ends, and resume or onPrepared start it again. At 200
            // ms the bar moves about five times a second.
            if (prepared) {
                seekBar.setProgress(player.getCurrentPosition());
                if (player.isPlaying()) {
                    postDelayed(this, 200);
                }
            }
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
    }

    public void setSource(Uri source) {
        prepared = false;
        try {
            // reset returns a used player to the idle state that setDataSource requires; without
            // it a second setSource would fail.
            player.reset();
            player.setDataSource(getContext(), source);
            // The surface is null until the TextureView is available; in that case
            // onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            // Asynchronous, so the UI thread does not block; onPrepared or onError follows.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "setSource " + source, e);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Plays on from where the video stands (after pause).
     */
    public void resume() {
        if (prepared && !player.isPlaying()) {
            player.start();
            // Restarts the bar loop, which stopped when playback paused.
            post(progress);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * The position in the video, in milliseconds.
     */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Stops and forgets the video.
     */
    public void reset() {
        prepared = false;
        player.reset();
        seekBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
        // Only user drags seek. The progress loop's setProgress calls also arrive here with
        // fromUser false, and they must not seek the player back.
        if (fromUser && prepared) {
            player.seekTo(position);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The bar's max is the duration in ms, so bar positions equal player positions: 5000 on a
        // 10000 ms clip is the middle.
        seekBar.setMax(mp.getDuration());
        if (autoPlay) {
            mp.start();
            post(progress);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "error " + what + "," + extra);
        prepared = false;
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        player.setSurface(null);
        surface.release();
        surface = null;
        // The Surface was released above; returning true lets the TextureView release the
        // SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared first so that a progress post still pending finds prepared false and does not
        // touch the released player.
        prepared = false;
        player.release();
    }
}
