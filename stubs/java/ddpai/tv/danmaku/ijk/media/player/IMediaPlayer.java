package ddpai.tv.danmaku.ijk.media.player;

/**
 * Stands in for the repackaged ijkplayer's IMediaPlayer (outside code, native player): the calls
 * and listener types IjkMediaPlayerLib uses. See IjkMediaPlayer.
 */
public interface IMediaPlayer {
    boolean isPlaying();

    void start();

    void pause();

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
