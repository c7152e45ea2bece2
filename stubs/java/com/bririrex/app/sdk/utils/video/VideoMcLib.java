package com.bririrex.app.sdk.utils.video;

import android.net.Uri;

import com.bririrex.app.sdk.utils.video.mc.MediaHelper;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the SDK's MediaCodec transcoder (the hardware twin of VideoLib that
 * VideoOperateServer tries first). Plain: no codec. A job it takes (an input MediaHelper.isSupport
 * reads, and the named audio file present) answers 0 at once and runs on its own thread: the output
 * is a byte copy of the input video (nothing is re-encoded, muted or mixed), reported to the listener
 * as onStart, onProgress (percent of bytes copied), then onFinish; onError when the output can't be
 * written, onInterrupt after stopAsync. Any other job answers -1 without calling the listener, and
 * the callers fall back to VideoLib. getImgFromVideo answers -1 (VideoLib writes frames).
 */
public class VideoMcLib {
    private static VideoMcLib instance;

    private volatile boolean stopped = false;

    public static synchronized VideoMcLib getInstance() {
        if (instance == null) {
            instance = new VideoMcLib();
        }
        return instance;
    }

    public int zipVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return start(in, null, out, l);
    }

    public int zipAndMixAudio(String in, String audio, String out, long offsetMs, VideoResampler.VideoResamplerListener l) {
        return start(in, audio, out, l);
    }

    public int muteVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return start(in, null, out, l);
    }

    public int zipAndMuteVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return start(in, null, out, l);
    }

    public int replaceAudio(String in, String audio, String out, float offsetS, VideoResampler.VideoResamplerListener l) {
        return start(in, audio, out, l);
    }

    public int zipAndReplaceAudio(String in, String audio, String out, long offsetMs, VideoResampler.VideoResamplerListener l) {
        return start(in, audio, out, l);
    }

    public int keepVideo(String in, String out, VideoResampler.VideoResamplerListener l) {
        return start(in, null, out, l);
    }

    public void stopAsync() {
        stopped = true;
    }

    public static int getImgFromVideo(String video, String out, long timeUs) {
        return -1;
    }

    private int start(final String in, String audio, final String out, final VideoResampler.VideoResamplerListener l) {
        if (in == null || out == null || !MediaHelper.isSupport(in) || (audio != null && !new File(audio).isFile())) {
            return -1;
        }
        stopped = false;
        final Uri uri = Uri.parse("file://" + out);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                l.onStart(uri);
                File src = new File(in);
                File dst = new File(out);
                if (dst.getParentFile() != null) {
                    dst.getParentFile().mkdirs();
                }
                try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
                    byte[] buf = new byte[64 * 1024];
                    long total = Math.max(1, src.length());
                    long done = 0;
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        if (stopped) {
                            break;
                        }
                        os.write(buf, 0, n);
                        done += n;
                        l.onProgress(uri, (int) (done * 100 / total));
                    }
                } catch (IOException e) {
                    l.onError(uri);
                    return;
                }
                if (stopped) {
                    dst.delete();
                    l.onInterrupt(uri);
                } else {
                    l.onFinish(uri);
                }
            }
        }, "VideoMcLib");
        t.start();
        return 0;
    }
}
