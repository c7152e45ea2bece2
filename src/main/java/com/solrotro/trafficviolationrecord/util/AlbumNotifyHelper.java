package com.solrotro.trafficviolationrecord.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds a saved video to the media store, so the phone's gallery shows it.
 */
public class AlbumNotifyHelper {

    /**
     * Has the media scanner enter the file as an mp4 video (a file already entered is updated).
     */
    public static void insertVideoToMediaStore(Context context, String filePath) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, new String[]{"video/mp4"}, null);
    }
}
