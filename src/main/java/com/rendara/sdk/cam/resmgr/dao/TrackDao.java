/*
 * Stores recorded tracks for a camera in one table, one row per track, and keeps their event
 * points in step through a PointDao built in the constructor. dataValues and dataObject map
 * between Track and a row; both also reach into PointDao, so writing a track inserts or updates
 * its points and reading one loads them. A track row's end time is stored as start plus duration,
 * so every time lookup compares against that column rather than adding in SQL. The ready time is
 * written only through setReadyTime and is never part of dataValues, so full updates leave it as
 * it was.
 */
package com.rendara.sdk.cam.resmgr.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.cam.resmgr.model.EventPoint;
import com.rendara.sdk.cam.resmgr.model.Track;
import com.bririrex.app.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackDao extends BaseTable<Track> {

	/**
	 * Owns the event points of each track; dataValues writes through it and dataObject reads
	 * through it.
	 */
	private PointDao pointDao;
	
	
	public TrackDao(Context context) {
		super(context);
		pointDao = new PointDao(context);
	}

	@Override
	protected String getTableName() {
		return "ddp_camres_track_table";
	}

	@Override
	protected int getVersion() {
		return 4;
	}

	@Override
	protected List<TableColumn> getColumns() {
		List<TableColumn> columns = new ArrayList<TableColumn>();
		columns.add(new TableColumn("create_date", "BIGINT", null));
		columns.add(new TableColumn("camera_mac", "VARCHAR", null));
		columns.add(new TableColumn("track_mileage", "TINYINT", null));
		columns.add(new TableColumn("track_duration", "BIGINT", null));
		columns.add(new TableColumn("track_end_time", "BIGINT", null));
		//已经处理准备好的轨迹它的时间
		columns.add(new TableColumn("track_ready_time", "BIGINT", null));
		columns.add(new TableColumn("is_contain_elevation", "TINYINT", null));
		columns.add(new TableColumn("is_contain_gps", "TINYINT", null));
		columns.add(new TableColumn("is_contain_sensor", "TINYINT", null));
		columns.add(new TableColumn("speed_avg", "INTEGER", null));
		columns.add(new TableColumn("speed_peak", "INTEGER", null));
		//海拔高度平均/最高/最低海拔高度/总爬升/高度海拔统计
		columns.add(new TableColumn("elevation_avg", "DOUBLE", null));
		columns.add(new TableColumn("elevation_peak", "DOUBLE", null));
        columns.add(new TableColumn("elevation_lowly", "DOUBLE", null));
        columns.add(new TableColumn("elevation_climb", "DOUBLE", null));
        columns.add(new TableColumn("elevation_stati", "VARCHAR", null));
        //轨迹文件原始信息
        columns.add(new TableColumn("path_compress", "VARCHAR", null));
        columns.add(new TableColumn("path_detail", "VARCHAR", null));
		return columns;
	}

	@Override
	protected ContentValues dataValues(Track track) {
		ContentValues values = new ContentValues();
        values.put("create_date", track.start);
        values.put("camera_mac", track.cameraMAC);
        values.put("track_mileage", track.mileage);
        values.put("track_duration", track.duration);
        // Stored so time-range lookups can filter on one column; updateTime recomputes it whenever
        // start or duration change.
        values.put("track_end_time", track.start + track.duration);
        values.put("is_contain_elevation", track.isContainElevation ? 1 : 0);
        values.put("is_contain_gps", track.isContainGps ? 1 : 0);
        values.put("is_contain_sensor", track.isContainSensor ? 1 : 0);
        values.put("speed_avg", track.speedAvg);
        values.put("speed_peak", track.speedPeak);
        values.put("elevation_avg", track.elevationAvg);
        values.put("elevation_peak", track.elevationPeak);
        values.put("elevation_lowly", track.elevationLowly);
        values.put("elevation_climb", track.elevationClimb);
        values.put("elevation_stati", track.elevationStati);
        values.put("path_compress", track.pathCompress);
        values.put("path_detail", track.pathDetail);
        //插入点数据
        if(track.eventPoints != null){
            for (EventPoint pt : track.eventPoints) {
            	pointDao.insertAndUpdate(pt, track.start, track.duration);
            }
        }
		return values;
	}

	@Override
	protected Track dataObject(Cursor cursor) {
		Track track = new Track();
	         track.id = cursor.getLong(cursor.getColumnIndex("_id"));
	        track.start = cursor.getLong(cursor.getColumnIndex("create_date"));
	        track.cameraMAC = cursor.getString(cursor.getColumnIndex("camera_mac"));
	        track.mileage = cursor.getInt(cursor.getColumnIndex("track_mileage"));
	        track.duration = cursor.getLong(cursor.getColumnIndex("track_duration"));
	        track.isContainElevation = cursor.getInt(cursor.getColumnIndex("is_contain_elevation")) == 1;
	        track.isContainGps = cursor.getInt(cursor.getColumnIndex("is_contain_gps")) == 1;
	        track.isContainSensor = cursor.getInt(cursor.getColumnIndex("is_contain_sensor")) == 1;
	        track.speedAvg = cursor.getInt(cursor.getColumnIndex("speed_avg"));
	        track.speedPeak = cursor.getInt(cursor.getColumnIndex("speed_peak"));
	        track.elevationAvg = cursor.getDouble(cursor.getColumnIndex("elevation_avg"));
	        track.elevationPeak = cursor.getDouble(cursor.getColumnIndex("elevation_peak"));
	        track.elevationLowly = cursor.getDouble(cursor.getColumnIndex("elevation_lowly"));
	        track.elevationClimb = cursor.getDouble(cursor.getColumnIndex("elevation_climb"));
	        track.elevationStati = cursor.getString(cursor.getColumnIndex("elevation_stati"));
	        track.pathCompress = cursor.getString(cursor.getColumnIndex("path_compress"));
	        track.pathDetail = cursor.getString(cursor.getColumnIndex("path_detail"));
	        // Each row read triggers a second query for its points, so listing many tracks costs
	        // one extra query per track.
	        track.eventPoints = pointDao.queryTrack(track);
		return track;
	}
	
	/**
	 * 删除轨迹
	 */
	public int deleteTrack(Track track) {
		if (track == null) {
			return 0;
		}
		//删除轨迹相关联的文件
		FileUtils.DeleteFolder(track.pathDetail, null);
		FileUtils.deleteFile(track.pathCompress);
		String where = "_id=?";
		String[] selectionArgs = { "" + track.id };
		// A track that was never given a row id (below 1) is matched by camera and start time
		// instead.
		if(track.id<1){
			where = "camera_mac=? and create_date=?";
			String[] tmp = { track.cameraMAC, "" + track.start };
			selectionArgs = tmp;
		}
		return delete(where, selectionArgs);
	}
	
	/**
	 * 根据时间获取轨迹对象
	 */
	public Track getTrackByTime(String cameraMAC, long time) {
		// Only tracks whose ready time is above 180000 count as ready, here and in queryAllReady.
		long readyTime = 60 * 3 * 1000L;
		String selection = "camera_mac=? and create_date<? and track_end_time>? and track_ready_time>?";
		// Adding and subtracting 1 makes both ends inclusive: with start 1000 and duration 4000
		// (end 5000), time 5000 matches because 1000 < 5001 and 5000 > 4999.
		String[] whereValue = { cameraMAC, String.valueOf(time + 1), String.valueOf(time - 1), String.valueOf(readyTime) };
		List<Track> tracks = query(selection, whereValue, null);
		if(tracks.isEmpty()){
			return null;
		}
		// If several tracks cover the time, the first row returned wins.
		return tracks.get(0);
	}
	
	/**
	 * 返回所有已经准备好的轨迹
	 */
	public List<Track> queryAllReady() {
		long readyTime = 60 * 3 * 1000L;
		String selection = "track_ready_time>?";
		String[] whereValue = { String.valueOf(readyTime) };
		List<Track> values = query(selection, whereValue, null);
		return values;
	}
	
	/**
	 * 根据开始时间获取轨迹对象
	 */
	public Track getTrackByStartTime(String cameraMAC, long time) {
		// Same inclusive time match as getTrackByTime but without the ready-time filter, so tracks
		// still being prepared are found too.
		String selection = "camera_mac=? and create_date<? and track_end_time>?";
		String[] whereValue = { cameraMAC, String.valueOf(time + 1), String.valueOf(time - 1) };
		List<Track> tracks = query(selection, whereValue, null);
		if(tracks.isEmpty()){
			return null;
		}
		return tracks.get(0);
	}
	
	@Override
	public Uri insert(Track track) {
		Uri uri = super.insert(track);
		//这里必须再次查询，update调用时才能找到响应记录
		track.id = queryLastInsertRowid();
		return uri;
	}
	
	/**
	 * Rewrites only the start, duration and derived end time, leaving points and statistics
	 * untouched.
	 */
	public void updateTime(Track track) {
		if(track == null)
			return;
		String where = "_id=?";
		String[] arr = { "" + track.id };
		ContentValues values = new ContentValues();
        values.put("create_date", track.start);
        values.put("track_duration", track.duration);
        values.put("track_end_time", track.start + track.duration);
		update(values, where, arr);
	}
	
	public void setReadyTime(long rowid,long time) {
		String where = "_id=?";
		String[] arr = { "" + rowid };
		ContentValues values = new ContentValues();
        values.put("track_ready_time", time);
		update(values, where, arr);
	}
	
	/**
	 * Returns 0 when the row does not exist or the cursor is null, which is below the ready
	 * threshold of 180000.
	 */
	public long getReadyTime(long rowid) {
		String where = "_id=?";
		String[] arr = { "" + rowid };
		Cursor c = query(new String[]{"track_ready_time"}, where, arr, null);
		long next = 0;
		if (c != null) {
			if(c.moveToFirst()){
				next = c.getLong(0);
			}
			c.close();
		}
		return next;
	}
	
	public void update(Track track) {
		if (track == null)
			return;
		String where = "_id=?";
		String[] arr = { "" + track.id };
		ContentValues values = dataValues(track);
		update(values, where, arr);
	}
	
	/**
	 * True when at least one track row already points at this compressed file path.
	 */
	public boolean isContainCompress(String compressPath){
		String where = "path_compress=?";
		String[] arr = { compressPath };
		List<Track> trackLst = query(where, arr, null);
		if(trackLst.isEmpty()){
			return false;
		}
		return true;
	}
	
	public void updateDetailPath(long rowid,String detailPath){
		String where = "_id=?";
		String[] arr = { "" + rowid };
		ContentValues values = new ContentValues();
        values.put("path_detail", detailPath);
		update(values, where, arr);
	}
	
	/**
	 * A track counts as live when its end time falls within the last 900000 ms (15 minutes); the
	 * first match is returned.
	 */
	public Track getLive(String cameraMAC){
		String where = "camera_mac=? and track_end_time>?";
		String[] value = {cameraMAC,String.valueOf(System.currentTimeMillis()-900000L) };
		List<Track> tracks = query(where, value, null);
		if(tracks.isEmpty()){
			return null;
		}
		return tracks.get(0);
	}
	
}
