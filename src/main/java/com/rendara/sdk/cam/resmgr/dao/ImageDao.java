/*
 * Keeps EventImage records in ddp_camres_image_table, mapping each field to a column in dataValues
 * and back in dataObject, and offers lookups by album, state, time window or path. Reads build a
 * where clause, run query, convert rows with dataObject and close the cursor; a null cursor yields
 * an empty list, null or 0. Most updates match on file_path, so every row sharing a path changes
 * together. Deletion is either soft, keeping the row with file_state set to
 * BaseFile.STATE_DELETED, or hard. scanFileByPath brings given paths in line with the platform
 * media store.
 */
package com.rendara.sdk.cam.resmgr.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDao extends BaseTable<EventImage> {

	public ImageDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "ddp_camres_image_table";
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected List<TableColumn> getColumns() {
		ArrayList<TableColumn> tableColumns = new ArrayList<TableColumn>();
		tableColumns.add(new TableColumn("create_date", "BIGINT", null));
		tableColumns.add(new TableColumn("camera_mac", "VARCHAR", null));
		tableColumns.add(new TableColumn("file_path", "VARCHAR", null));
		tableColumns.add(new TableColumn("file_thumb", "VARCHAR", null));
		tableColumns.add(new TableColumn("file_size", "BIGINT", null));
		tableColumns.add(new TableColumn("file_state", "TINYINT", null));
		tableColumns.add(new TableColumn("file_type", "TINYINT", null));
		tableColumns.add(new TableColumn("gps_contain", "TINYINT", null));
		tableColumns.add(new TableColumn("gps_type", "TINYINT", null));
		tableColumns.add(new TableColumn("gps_location", "VARCHAR", null));
		tableColumns.add(new TableColumn("gps_latitude", "DOUBLE", null));
		tableColumns.add(new TableColumn("gps_longitude", "DOUBLE", null));
		tableColumns.add(new TableColumn("album_id", "BIGINT", null));
		tableColumns.add(new TableColumn("attach_video", "VARCHAR", null));
		return tableColumns;
	}

	@Override
	protected ContentValues dataValues(EventImage image) {
		ContentValues values = new ContentValues();
		values.put("create_date", image.time);
		values.put("camera_mac", image.cameraMAC);
		values.put("file_path", image.filePath);
		values.put("file_thumb", image.fileThumb);
		values.put("file_size", image.fileSize);
		values.put("file_state", image.fileState);
		values.put("file_type", image.fileType);
		// The boolean is stored as 1 or 0, and dataObject reads only 1 as true.
		values.put("gps_contain", image.isContainGps?1:0);
		values.put("gps_type", image.gpsType);
		values.put("gps_location", image.location);
		values.put("gps_latitude", image.latitude);
		values.put("gps_longitude", image.longitude);
		values.put("album_id", image.albumsId);
		values.put("attach_video", image.attachVideo);
		return values;
	}

	@Override
	protected EventImage dataObject(Cursor cursor) {
		EventImage image = new EventImage();
		image.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		image.time = cursor.getLong(cursor.getColumnIndex("create_date"));
		image.cameraMAC = cursor.getString(cursor.getColumnIndex("camera_mac"));
		image.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
		image.fileThumb = cursor.getString(cursor.getColumnIndex("file_thumb"));
		image.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
		image.fileState = cursor.getInt(cursor.getColumnIndex("file_state"));
		image.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
		// fileName has no column of its own; it is derived from file_path on every read.
		image.fileName = FileUtils.getFileName(image.filePath);
		image.isContainGps = cursor.getInt(cursor.getColumnIndex("gps_contain"))==1;
		image.gpsType = cursor.getInt(cursor.getColumnIndex("gps_type"));
		image.location = cursor.getString(cursor.getColumnIndex("gps_location"));
		image.latitude = cursor.getDouble(cursor.getColumnIndex("gps_latitude"));
		image.longitude = cursor.getDouble(cursor.getColumnIndex("gps_longitude"));
		image.albumsId = cursor.getLong(cursor.getColumnIndex("album_id"));
		image.attachVideo = cursor.getString(cursor.getColumnIndex("attach_video"));
		// updateThumb runs last, after every stored field has been copied into the image.
		image.updateThumb();
		return image;
	}
	
	/**
	 * @param state 小于0表示≠Deleted
	 */
	public long getSize(long albumsId, int state) {
		// count(*) is aliased to my_number so that the single result row can be read by column
		// name.
		String[] resultColumns = {"count(*) as my_number"};
		String where;
		String[] whereArgs;
		// A negative state selects every row of the album except those with file_state 2, the
		// deleted state per the method comment. Example: albumsId 5 with state -1 binds "5" and
		// "2" to an inequality test, while state 1 binds "5" and "1" to an equality test.
		if(state<0){
			where = "album_id=? and file_state<>?";
			whereArgs = new String[] { albumsId+"","2"};
		}else{
			where = "album_id=? and file_state=?";
			whereArgs = new String[] { albumsId+"",state+"" };
		}
		// The count stays 0 when the cursor is null or has no row.
		long number = 0;
		Cursor cursor = query(resultColumns, where, whereArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				number = cursor.getLong(cursor.getColumnIndex("my_number"));
			}
			cursor.close();
		}
		return number;
	}
	
	public List<EventImage> getFilesByState(long albumsId,int state,int limitNum) {
		String where;
		String[] whereArgs;
		if(state<0){
			where = "album_id=? and file_state<>?";
			whereArgs = new String[] { albumsId+"","2"};
		}else{
			whereArgs = new String[] { albumsId+"",state+"" };
			where = "album_id=? and file_state=?";
		}
		String orderBy = null;
		// The limit is appended to the ORDER BY text, so limitNum 20 yields "create_date desc
		// limit 0, 20", the 20 newest rows. With 0 or less there is neither an ordering nor a
		// limit.
		if(limitNum>0){
			orderBy = "create_date desc limit 0, "+limitNum;
		}
		List<EventImage> images = new ArrayList<EventImage>();
		Cursor cursor = query(null, where, whereArgs,orderBy);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				EventImage image = dataObject(cursor);
				images.add(image);
			}
			cursor.close();
		}
		return images;
	}
	
	/**
	 * Uses the same state filter and limit as getFilesByState, but across all albums.
	 */
	public List<EventImage> getAllFilesByState(int state,int limitNum) {
        String where;
        String[] whereArgs;
        if(state<0){
            where = "file_state<>?";
            whereArgs = new String[] {"2"};
        }else{
            whereArgs = new String[] {state+"" };
            where = "file_state=?";
        }
        String orderBy = null;
        if(limitNum>0){
            orderBy = "create_date desc limit 0, "+limitNum;
        }
        List<EventImage> images = new ArrayList<EventImage>();
        Cursor cursor = query(null, where, whereArgs,orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EventImage image = dataObject(cursor);
                images.add(image);
            }
            cursor.close();
        }
        return images;
    }
	
	/**
	 * 按时间查询相册中未删除的文件
	 */
	public List<EventImage> getFilesByTime(long albumsId,long time,long end) {
		// Rows with file_state 2 are excluded. No ORDER BY is given, so the list comes back in
		// whatever order the provider returns.
		String where= "album_id=? and file_state<>? and create_date>? and create_date<?";
		// Using time-1 and end+1 with strict comparisons makes both bounds inclusive: time <=
		// create_date <= end.
		String[] whereArgs = new String[] { albumsId+"","2",(time-1)+"",(end+1)+""};
		List<EventImage> images = new ArrayList<EventImage>();
		Cursor cursor = query(null, where, whereArgs,null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				EventImage image = dataObject(cursor);
				images.add(image);
			}
			cursor.close();
		}
		return images;
	}

	public EventImage getFile(String path) {
		String where = "file_path=?";
		String[] whereArgs = new String[] { path };
		EventImage image = null;
		// Only the first matching row is read; null means no row has this path.
		Cursor cursor = query(null, where, whereArgs,null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				image = dataObject(cursor);
			}
			cursor.close();
		}
		return image;
	}
	
    /**
     * Returns the first image whose attach_video equals path, or null if there is none.
     */
    public EventImage getFileByAttachVideoPath(String path) {
        String where = "attach_video=?";
        String[] whereArgs = new String[] { path };
        EventImage image = null;
        Cursor cursor = query(null, where, whereArgs,null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                image = dataObject(cursor);
            }
            cursor.close();
        }
        return image;
    }

	public void deleteByFilePath(String path, boolean isSoft) {
		String where = "file_path=?";
		String[] whereArgs = new String[] { path };
		// A soft delete keeps the row and only sets file_state to BaseFile.STATE_DELETED; a hard
		// delete removes every row with this path.
		if (isSoft) {
			ContentValues values = new ContentValues();
			values.put("file_state", BaseFile.STATE_DELETED);
			update(values, where, whereArgs);
		} else {
			delete(where, whereArgs);
		}
	}
	
	/**
	 * Links the image at imgPath to a video; getFileByAttachVideoPath reads this link back.
	 */
	public void updateAttachVideo(String imgPath, String videoPath) {
		String where = "file_path=?";
		String[] whereArgs = new String[] { imgPath };
		ContentValues values = new ContentValues();
		values.put("attach_video", videoPath);
		update(values, where, whereArgs);
	}

	public void updateFileSize(String path, long fileSize) {
		String where = "file_path=?";
		String[] whereArgs = new String[] { path };
		ContentValues values = new ContentValues();
		values.put("file_size", fileSize);
		update(values, where, whereArgs);
	}
	
	public void updateState(String path,int state){
		String where = "file_path=?";
		String[] whereArgs = new String[] {path};
		ContentValues values = new ContentValues();
		values.put("file_state",state);
		update(values, where, whereArgs);
	}
	
	/**
	 * The four GPS columns are written together, and gps_location is left unchanged.
	 */
	public void updateGps(String path,boolean containGps,int gpsType,double latitude,double longitude){
		String where = "file_path=?";
		String[] whereArgs = new String[] {path};
		ContentValues values = new ContentValues();
		values.put("gps_contain",containGps?1:0);
		values.put("gps_type",gpsType);
		values.put("gps_latitude",latitude);
		values.put("gps_longitude",longitude);
		update(values, where, whereArgs);
	}
	
	public void scanFileByPath(final String[] paths) {
		// Any exception from scanning, broadcasting or deleting ends the loop and is dropped, so
		// later paths are not handled.
		try {
			// The media scanner is asked to scan all paths at once, and a scan broadcast is then
			// also sent for each path.
			MediaScannerConnection.scanFile(mContext, paths, null, null);
			for (String path : paths) {
				Uri data = Uri.fromFile(new File(path));
				Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
				mContext.sendBroadcast(in);
				// When this table has no row for the path, the matching entry in the platform's
				// external images table is deleted, matched on its DATA column.
				EventImage image = getFile(path);
				if (image == null) {
					mContext.getContentResolver().delete(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Images.Media.DATA + "=?",
							new String[] { path });
				}
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * Rewrites every column of the row matched by image.id from dataValues, so any field left
     * unset on image overwrites the stored value.
     */
    public void update(EventImage image) {
        String where = BaseColumns._ID+"=?";
        String[] whereArgs = new String[] { image.id+""};
        update(dataValues(image), where, whereArgs);
    }
}
