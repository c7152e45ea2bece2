package ddpai.tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.bririrex.app.sdk.utils.video.mc.MediaHelper;

import java.io.IOException;

/**
 * Stands in for the repackaged ijkplayer's IjkMediaPlayer (outside code, native player), with the calls
 * IjkMediaPlayerLib makes. Plain: nothing is decoded or shown. prepareAsync reads the MP4 header of the
 * source (file path or http URL; MediaHelper) on a worker thread, then reports onPrepared,
 * onVideoSizeChanged and onBufferingUpdate(100), or onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO) when the
 * source can't be read. Playing runs a clock on SystemClock.uptimeMillis() over the header's duration:
 * onInfo(VIDEO_RENDERING_START) after the first start, onSeekComplete after a seek, onCompletion at the
 * end (or back to 0 when looping). Listeners are called on the creating thread's Looper (else the main
 * one). getCurrentFrame fills the bitmap with a flat grey once prepared.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler;
    private OnErrorListener onError;
    private OnBufferingUpdateListener onBuffering;
    private OnPreparedListener onPrepared;
    private OnVideoSizeChangedListener onVideoSize;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private OnSeekCompleteListener onSeekComplete;

    private String dataSource;
    private int generation;
    private boolean prepared;
    private boolean playing;
    private boolean rendered;
    private boolean looping;
    private long duration;
    private long position;
    private long startedAt;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void native_profileBegin(String libName) {
    }

    public void native_profileEnd() {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setVolume(float left, float right) {
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSize = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public synchronized void setDataSource(String path) throws IOException {
        if (dataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        dataSource = path;
    }

    public synchronized String getDataSource() {
        return dataSource;
    }

    public synchronized void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final int gen = ++generation;
        final String source = dataSource;
        new Thread("IjkMediaPlayer-prepare") {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(source);
                    long[] info = MediaHelper.read(uri);
                    final int w = (int) info[0];
                    final int h = (int) info[1];
                    final long dur = info[2];
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            synchronized (IjkMediaPlayer.this) {
                                duration = dur;
                                position = 0;
                                prepared = true;
                            }
                            if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
                            if (onVideoSize != null) onVideoSize.onVideoSizeChanged(IjkMediaPlayer.this, w, h, 1, 1);
                            if (onBuffering != null) onBuffering.onBufferingUpdate(IjkMediaPlayer.this, 100);
                        }
                    }, 0);
                } catch (Exception e) {
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            if (onError != null) onError.onError(IjkMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                                    MediaPlayer.MEDIA_ERROR_IO);
                        }
                    }, 0);
                }
            }
        }.start();
    }

    @Override
    public synchronized void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!rendered) {
            rendered = true;
            post(generation, new Runnable() {
                @Override
                public void run() {
                    if (onInfo != null) onInfo.onInfo(IjkMediaPlayer.this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }, 0);
        }
    }

    @Override
    public synchronized void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            generation++;
        }
    }

    public synchronized void stop() {
        pause();
        prepared = false;
    }

    public synchronized void seekTo(long ms) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, Math.min(ms, duration));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            generation++;
            scheduleEnd();
        }
        post(generation, new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
            }
        }, 0);
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isLooping() {
        return looping;
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public synchronized boolean getCurrentFrame(Bitmap bitmap) {
        if (!prepared || bitmap == null) {
            return false;
        }
        bitmap.eraseColor(Color.GRAY);
        return true;
    }

    public synchronized void reset() {
        generation++;
        dataSource = null;
        prepared = false;
        playing = false;
        rendered = false;
        duration = 0;
        position = 0;
    }

    public synchronized void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleEnd() {
        post(generation, new Runnable() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    playing = false;
                    position = duration;
                    if (looping) {
                        position = 0;
                        start();
                        return;
                    }
                }
                if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
            }
        }, duration - position);
    }

    /** Runs r after delayMs unless the player was reset, stopped, paused or seeked since. */
    private void post(final int gen, final Runnable r, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    if (gen != generation) {
                        return;
                    }
                }
                r.run();
            }
        }, Math.max(0, delayMs));
    }
}
