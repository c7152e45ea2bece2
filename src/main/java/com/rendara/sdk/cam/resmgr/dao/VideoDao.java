/*
 * Records video files for cameras in one table, each row holding the file path, thumbnail, size,
 * state, type, GPS fix, album and video length. dataValues and dataObject map an EventVideo to and
 * from a row, and every list query reads rows through dataObject so each result also gets its file
 * name and thumbnail refreshed. Most lookups and updates are keyed by the file path rather than
 * the row id; only update(EventVideo) uses _id. A state of 2 marks a deleted file: queries given a
 * negative state exclude it, and deleteByFilePath can set it instead of removing the row.
 * scanFileByPath tells the system media scanner about files and removes image entries that have no
 * matching row here.
 */
package com.rendara.sdk.cam.resmgr.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDao extends BaseTable<EventVideo> {

    public VideoDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "ddp_camres_video_table";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected List<TableColumn> getColumns() {
        List<TableColumn> columns = new ArrayList<TableColumn>();
        columns.add(new TableColumn("create_date", "BIGINT", null));
        columns.add(new TableColumn("camera_mac", "VARCHAR", null));
        columns.add(new TableColumn("file_path", "VARCHAR", null));
        columns.add(new TableColumn("file_thumb", "VARCHAR", null));
        columns.add(new TableColumn("file_size", "BIGINT", null));
        columns.add(new TableColumn("file_state", "TINYINT", null));
        columns.add(new TableColumn("file_type", "TINYINT", null));
        columns.add(new TableColumn("gps_contain", "TINYINT", null));
        //gps_type
        columns.add(new TableColumn("GPS_TYPE", "TINYINT", null));
        columns.add(new TableColumn("gps_location", "VARCHAR", null));
        columns.add(new TableColumn("gps_latitude", "DOUBLE", null));
        columns.add(new TableColumn("gps_longitude", "DOUBLE", null));
        columns.add(new TableColumn("album_id", "BIGINT", null));
        columns.add(new TableColumn("video_duration", "BIGINT", null));
        columns.add(new TableColumn("video_code_rate", "TINYINT", null));
        return columns;
    }

    @Override
    protected ContentValues dataValues(EventVideo file) {
        ContentValues values = new ContentValues();
        values.put("create_date", file.time);
        values.put("camera_mac", file.cameraMAC);
        values.put("file_path", file.filePath);
        values.put("file_thumb", file.fileThumb);
        values.put("file_size", file.fileSize);
        values.put("file_state", file.fileState);
        values.put("file_type", file.fileType);
        values.put("gps_contain", file.isContainGps ? 1 : 0);
        values.put("GPS_TYPE",file.gpsType);
        values.put("gps_location", file.location);
        values.put("gps_latitude", file.latitude);
        values.put("gps_longitude",file.longitude);
        values.put("album_id", file.albumsId);
        values.put("video_duration",file.duration);
        values.put("video_code_rate",file.codeRate);
        return values;
    }

    @Override
    protected EventVideo dataObject(Cursor cursor) {
        EventVideo file = new EventVideo();
        file.id = cursor.getLong(cursor.getColumnIndex("_id"));
        file.time = cursor.getLong(cursor.getColumnIndex("create_date"));
        file.cameraMAC = cursor.getString(cursor.getColumnIndex("camera_mac"));
        file.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        file.fileThumb = cursor.getString(cursor.getColumnIndex("file_thumb"));
        file.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        file.fileState = cursor.getInt(cursor.getColumnIndex("file_state"));
        file.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        // The file name is not stored; it is derived from the path on every read.
        file.fileName = FileUtils.getFileName(file.filePath);
        file.isContainGps = cursor.getInt(cursor.getColumnIndex("gps_contain")) == 1;
        //gps_type
        file.gpsType = cursor.getInt(cursor.getColumnIndex("GPS_TYPE"));
        file.location = cursor.getString(cursor.getColumnIndex("gps_location"));
        file.latitude = cursor.getDouble(cursor.getColumnIndex("gps_latitude"));
        file.longitude = cursor.getDouble(cursor.getColumnIndex("gps_longitude"));
        file.albumsId = cursor.getLong(cursor.getColumnIndex("album_id"));
        file.duration = cursor.getLong(cursor.getColumnIndex("video_duration"));
        file.codeRate = cursor.getInt(cursor.getColumnIndex("video_code_rate"));
        //更新缩略图
        file.updateThumb();
        return file;
    }

    /**
     * 获取指定状态文件的数量
     * @param state 文件状态，小于0时统计所有未删除（状态不为2）的文件
     */
    public long getSize(long albumsId, int state) {
        // Counts with one SQL aggregate, read back under the alias my_number.
        String[] columns = new String[] { "count(*) as my_number" };
        String selection = "album_id=? and file_state<>?";
        String[] whereValue = new String[] { "" + albumsId, "2" };
        // For example state 1 counts only rows in state 1, while state -1 counts every state
        // except 2.
        if (state >= 0) {
            whereValue = new String[] { "" + albumsId, "" + state };
            selection = "album_id=? and file_state=?";
        }
        Cursor c = query(columns, selection, whereValue, null);
        long next = 0;
        if (c != null) {
            // An aggregate query yields one row; if the cursor is null or empty the count stays 0.
            if (c.moveToNext()) {
                next = c.getLong(c.getColumnIndex("my_number"));
            }
            c.close();
        }
        return next;
    }

    /**
     * 获取指定状态的文件
     * @param state 文件状态，小于0时返回所有未删除（状态不为2）的文件
     * @param max 获取最大数量
     */
    public List<EventVideo> getFilesByState(long albumsId, int state, int max) {
        String selection = "album_id=? and file_state<>?";
        String[] whereValue = new String[] { "" + albumsId, "2" };
        if (state >= 0) {
            whereValue = new String[] { "" + albumsId, "" + state };
            selection = "album_id=? and file_state=?";
        }
        String orderBy = null;
        // A positive max sorts newest first and appends the limit to the ORDER BY text, e.g. max
        // 20 gives "create_date desc limit 0, 20"; with max 0 or below, rows come back unsorted
        // and unlimited.
        if (max > 0) {
            orderBy = "create_date desc limit 0, " + max;
        }
        List<EventVideo> values = new ArrayList<EventVideo>();
        // Passing null columns reads every column, which dataObject needs.
        Cursor c = query(null, selection, whereValue, orderBy);
        if (c != null) {
            while (c.moveToNext()) {
                values.add(dataObject(c));
            }
            c.close();
        }
        return values;
    }

    /**
     * 获取所有指定状态的文件
     * @param state 文件状态，小于0时返回所有未删除（状态不为2）的文件
     * @param max 获取最大数量
     */
    public List<EventVideo> getAllFilesByState(int state, int max) {
        // Same state rule as getFilesByState, but across all albums.
        String selection = "file_state<>?";
        String[] whereValue = new String[] { "2" };
        if (state >= 0) {
            whereValue = new String[] { "" + state };
            selection = "file_state=?";
        }
        String orderBy = null;
        if (max > 0) {
            orderBy = "create_date desc limit 0, " + max;
        }
        List<EventVideo> values = new ArrayList<EventVideo>();
        Cursor c = query(null, selection, whereValue, orderBy);
        if (c != null) {
            while (c.moveToNext()) {
                values.add(dataObject(c));
            }
            c.close();
        }
        return values;
    }

    /**
     * 根据时间获取有效文件
     */
    public List<EventVideo> getFilesByTime(long albumsId, long begin, long end) {
        String selection = "album_id=? and file_state<>? and create_date>? and create_date<?";
        // Subtracting and adding 1 makes both bounds inclusive: a video created exactly at begin
        // or end is included.
        String[] whereValue = new String[] { "" + albumsId, "2", String.valueOf(begin - 1), String.valueOf(end + 1) };
        List<EventVideo> values = new ArrayList<EventVideo>();
        Cursor c = query(null, selection, whereValue, null);
        if (c != null) {
            while (c.moveToNext()) {
                values.add(dataObject(c));
            }
            c.close();
        }
        return values;
    }

    /**
     * 获取一个指定路径的视频
     */
    public EventVideo getFile(String filePath) {
        String selection = "file_path=?";
        String[] whereValue = new String[] { filePath };
        EventVideo value = null;
        Cursor c = query(null, selection, whereValue, null);
        if (c != null) {
            // Only the first matching row is returned; null when no row has this path.
            if (c.moveToNext()) {
                value = dataObject(c);
            }
            c.close();
        }
        return value;
    }

    /**
     * 根据路径删除视频
     * @param keepRecord 为true时只把记录标记为已删除（状态2），否则删除记录
     */
    public void deleteByFilePath(String filePath, boolean keepRecord) {
        String whereClause = "file_path=?";
        String[] selectionArgs = { filePath };
        // Keeping the record lets the row stay visible to state-specific queries while the count
        // and list queries given a negative state skip it.
        if (keepRecord) {
            ContentValues values = new ContentValues();
            values.put("file_state", BaseFile.STATE_DELETED);
            update(values, whereClause, selectionArgs);
        } else {
            delete(whereClause, selectionArgs);
        }
    }

    /**
     * 根据路径更新视频大小
     */
    public void updateFileSize(String filePath, long fileSize) {
        String whereClause = "file_path=?";
        String[] selectionArgs = { filePath };
        ContentValues values = new ContentValues();
        values.put("file_size", fileSize);
        // Updates every row with this path, not just one.
        this.update(values, whereClause, selectionArgs);

    }

    public void updateState(String filePath, int state) {
        String whereClause = "file_path=?";
        String[] selectionArgs = { filePath };
        ContentValues values = new ContentValues();
        values.put("file_state", state);
        this.update(values, whereClause, selectionArgs);
    }
    
    /**
     * Replaces all four GPS fields together for rows with this path; the location text column is
     * left as it was.
     */
    public void updateGps(String filePath,boolean isContain,int gpsType,double latitude,double longitude){
        String whereClause = "file_path=?";
        String[] selectionArgs = { filePath };
        ContentValues values = new ContentValues();
        values.put("gps_contain", isContain?1:0);
        //gps type
        values.put("GPS_TYPE", gpsType);
        values.put("gps_latitude", latitude);
        values.put("gps_longitude", longitude);
        this.update(values, whereClause, selectionArgs);
    }

    /**
     * 扫描文件
     */
    public void scanFileByPath(String[] paths) {
        try {
            // Both the scanner connection and the scan broadcast are issued for every path.
            MediaScannerConnection.scanFile(mContext, paths, null, null);
            for (String fPath : paths) {
                File f = new File(fPath);
                Uri contentUri = Uri.fromFile(f);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                mContext.sendBroadcast(scanIntent);
                EventVideo video = getFile(fPath);
                // A path with no row in this table is treated as unknown here and its entry is
                // removed from the shared external image store.
                if (video == null) {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    contentResolver.delete(uri, MediaStore.Images.Media.DATA + "=?", new String[] { fPath });
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 更新数据
     */
    public void update(EventVideo file) {
        // Rewrites every mapped column, so the object must hold current values for all fields, not
        // just changed ones.
        ContentValues values = dataValues(file);
        String whereClause = "_id=?";
        String[] selectionArgs = { String.valueOf(file.id) };
        this.update(values, whereClause, selectionArgs);
    }

    public String getPathByTimeSpan(String cameraMAC,long start,long end) {
        String[] columns = new String[] { "file_path" };
        // Unlike getFilesByTime, both bounds are exclusive and the state is not checked, so
        // deleted-state rows can match; only the first path is returned, or null.
        String selection = "camera_mac=? and create_date>? and create_date<?";
        String[] whereValue = new String[] { cameraMAC,String.valueOf(start), String.valueOf(end) };
        Cursor c = query(columns, selection, whereValue, null);
        String next = null;
        if (c != null) {
            if(c.moveToFirst()){
                next = c.getString(0);
            }
            c.close();
        }
        return next;
    }
}
