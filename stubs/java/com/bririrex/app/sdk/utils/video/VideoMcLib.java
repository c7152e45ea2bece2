package com.bririrex.app.sdk.utils.video;

import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

/**
 * Stands in for the SDK's MediaCodec transcoder (the hardware twin of VideoLib that
 * VideoOperateServer tries first). Plain: there is no MediaCodec transcoder here, so every job
 * answers -1 ("not done here") at once, without calling the listener, and the callers fall back
 * to VideoLib. (MediaHelper.isSupport answers false, so they normally don't try it at all.)
 */
public class VideoMcLib {
    private static VideoMcLib instance;

    public static synchronized VideoMcLib getInstance() {
        if (instance == null) {
            instance = new VideoMcLib();
        }
        return instance;
    }

    public int zipVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return -1;
    }

    public int zipAndMixAudio(String in, String audio, String out, long offsetMs, VideoResampler.VideoResamplerListener l) {
        return -1;
    }

    public int muteVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return -1;
    }

    public int zipAndMuteVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return -1;
    }

    public int replaceAudio(String in, String audio, String out, float offsetS, VideoResampler.VideoResamplerListener l) {
        return -1;
    }

    public int zipAndReplaceAudio(String in, String audio, String out, long offsetMs, VideoResampler.VideoResamplerListener l) {
        return -1;
    }

    public int keepVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return -1;
    }

    public void stopAsync() {
    }

    public static int getImgFromVideo(String video, String out, long timeUs) {
        return -1;
    }
}
