package com.bririrex.app.sdk.utils.video.mc;

import android.net.Uri;

/**
 * Stands in for the SDK's MediaCodec resampler (outside code): only its log switch and the
 * listener type VideoOperateServer implements. Nothing here runs a job (see VideoMcLib).
 */
public class VideoResampler {
    public static boolean VERBOSE = false;

    public interface VideoResamplerListener {
        void onStart(Uri uri);

        void onFinish(Uri uri);

        void onError(Uri uri);

        void onInterrupt(Uri uri);

        void onProgress(Uri uri, int progress);
    }
}
