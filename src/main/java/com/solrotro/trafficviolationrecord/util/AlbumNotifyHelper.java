package com.solrotro.trafficviolationrecord.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Adds a saved video to the media store, so the phone's gallery shows it.
 */
public class AlbumNotifyHelper {

    /**
     * Inserts the file as a video unless the media store already has a row for that path.
     */
    public static void insertVideoToMediaStore(Context context, String filePath) {
        File file = new File(filePath);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return;
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
