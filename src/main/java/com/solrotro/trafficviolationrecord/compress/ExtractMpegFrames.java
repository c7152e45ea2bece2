package com.solrotro.trafficviolationrecord.compress;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.solrotro.trafficviolationrecord.util.Utils;

import java.io.File;
import java.util.List;

/**
 * Takes frames out of a video as JPEG pictures.
 */
public class ExtractMpegFrames {

    /**
     * Writes the frame of the video nearest each time (in microseconds) to the path at the same
     * index. A time with no frame writes nothing.
     */
    public void startExtractMpegFrames(List<Long> timesUs, String videoPath, List<String> outputPaths) throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            for (int i = 0; i < timesUs.size(); i++) {
                Bitmap frame = retriever.getFrameAtTime(timesUs.get(i), MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    Utils.saveJpeg(frame, new File(outputPaths.get(i)));
                }
            }
        } finally {
            retriever.release();
        }
    }
}
