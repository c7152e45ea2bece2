/*
 * Persists EventPoint records in ddp_camres_point_table and merges repeated points instead of
 * always inserting. dataValues stores the originalFlags list as JSON array text, and dataObject
 * parses it back. insertAndUpdate calls findExisting to look for a row with the same camera and
 * type, either inside a track window or at the exact same time. It then inserts a new row or
 * overwrites the found one, following per-type rules on which time to keep. queryTrack returns a
 * camera's points that fall inside a track's time span.
 */
package com.rendara.sdk.cam.resmgr.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.cam.resmgr.model.EventPoint;
import com.rendara.sdk.cam.resmgr.model.Track;
import com.rendara.sdk.cam.resmgr.utils.UtilLatlng;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PointDao extends BaseTable<EventPoint> {
	
	public PointDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getTableName() {
		return "ddp_camres_point_table";
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected List<TableColumn> getColumns() {
		List<TableColumn> tableColumns = new ArrayList<>();
		tableColumns.add(new TableColumn("create_date", "BIGINT", null));
		tableColumns.add(new TableColumn("camera_mac", "VARCHAR", null));
		tableColumns.add(new TableColumn("point_type", "TINYINT", null));
		tableColumns.add(new TableColumn("gps_type", "TINYINT", null));
		tableColumns.add(new TableColumn("is_contain_elevation", "TINYINT", null));
		tableColumns.add(new TableColumn("latitude", "DOUBLE", null));
		tableColumns.add(new TableColumn("longitude", "DOUBLE", null));
		tableColumns.add(new TableColumn("elevation", "DOUBLE", null));
		tableColumns.add(new TableColumn("speed", "TINYINT", null));
		tableColumns.add(new TableColumn("location", "VARCHAR", null));
		tableColumns.add(new TableColumn("originalflags", "VARCHAR", null));
		return tableColumns;
	}

	@Override
	protected ContentValues dataValues(EventPoint point) {
		ContentValues values = new ContentValues();
		values.put("create_date", point.time);
		values.put("camera_mac", point.cameraMAC);
		values.put("point_type", point.type);
		values.put("gps_type", point.gpsType);
		values.put("is_contain_elevation", point.isContainElevation?1:0);
		values.put("latitude", point.latitude);
		values.put("longitude", point.longitude);
		values.put("elevation", point.elevation);
		values.put("speed", point.speed);
		values.put("location", point.location);
		// A null or empty flag list is stored as an empty JSON array, so this column is never
		// written as null.
		JSONArray flags = new JSONArray();
		if(point.originalFlags!=null&&!point.originalFlags.isEmpty()){
			for (String flag : point.originalFlags) {
				flags.put(flag);
			}
		}
		values.put("originalflags", flags.toString());
		return values;
	}
	@Override
	protected EventPoint dataObject(Cursor cursor) {
		EventPoint point = new EventPoint();
		point.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		point.time = cursor.getLong(cursor.getColumnIndex("create_date"));
		point.cameraMAC = cursor.getString(cursor.getColumnIndex("camera_mac"));
		point.type = cursor.getInt(cursor.getColumnIndex("point_type"));
		point.gpsType = cursor.getInt(cursor.getColumnIndex("gps_type"));
		point.isContainElevation = cursor.getInt(cursor.getColumnIndex("is_contain_elevation"))==1;
		point.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		point.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
		point.elevation = cursor.getDouble(cursor.getColumnIndex("elevation"));
		point.speed = cursor.getInt(cursor.getColumnIndex("speed"));
		point.location = cursor.getString(cursor.getColumnIndex("location"));
		String flags = cursor.getString(cursor.getColumnIndex("originalflags"));
		// An empty or null column leaves originalFlags unassigned, and text that does not parse as
		// a JSON array is logged and also leaves it unassigned.
		if(!TextUtils.isEmpty(flags)){
			try {
				ArrayList<String> list = new ArrayList<>();
				JSONArray flagJson = new JSONArray(flags);
				for (int i = 0; i < flagJson.length(); i++) {
					list.add(flagJson.optString(i));
				}
				point.originalFlags = list;
			} catch (Exception e) {
				VLog.e("EventPoint", "dataObject", e);
			}
		}
		return point;
	}
	
	public void update(EventPoint point)
    {
        String where = BaseColumns._ID+"=?";
        String[] whereArgs = new String[] {String.valueOf(point.id)};
        update(dataValues(point), where, whereArgs);
    }

	public List<EventPoint> queryTrack(Track track) {
		String where = "camera_mac=? and create_date>? and create_date<?";
		// The ±1 offsets make the strict comparisons inclusive. Example: start 1000 and duration
		// 500 give 999 < create_date < 1501, which covers 1000 to 1500.
		long min = track.start-1;
		long max = track.start+track.duration+1;
		String[] whereArgs = new String[] { track.cameraMAC, String.valueOf(min),String.valueOf(max)};
		String orderBy = null;
		// orderBy is null, so rows come back in no set order.
		return query(where, whereArgs, orderBy);
	}
	
	public void insertAndUpdate(EventPoint point, long startTime, long duration){
	    if(point == null){
	        return ;
        }
        // startTime and duration bound the search only for points whose isTypeOnly is true; other
        // points are matched on their exact time.
        EventPoint result = findExisting(point, startTime, duration);
        if (result == null) {
            insert(point);
        } else {
            switch (point.type){
                // 保留较早的时间
                case EventPoint.TYPE_START:
                case EventPoint.TYPE_GPS_FIRST:
                    // Example: with a stored start at 5000, a new start at 6000 returns here
                    // without writing, while a new start at 4000 replaces the stored one.
                    if(point.time>result.time){
                        return ;
                    }
                    break;
                // 保留较晚的时间
                case EventPoint.TYPE_END:
                case EventPoint.TYPE_GPS_LAST:
                    if(point.time<result.time){
                        return ;
                    }
                    break;
                // Other point types always overwrite the found row.
                default:
                    break;
            }
            //防止更新覆盖
            point.id = result.id;
            // If the new position is under 100 by UtilLatlng.distance from the stored one, the
            // stored location text is kept in place of the new one.
            float distance = UtilLatlng.distance(point, result);
            if (distance < 100) {
                point.location = result.location;
            }
            // Because point.id now equals the found row's id, update rewrites that row in place
            // with every column taken from point.
            update(point);
        }
    }
	
	private EventPoint findExisting(EventPoint point, long startTime, long duration){
	    String where;
        String[] whereArgs;
        // Type-only points match one row per camera and type within the track window, using the
        // same ±1 inclusive bounds as queryTrack; other points need an exact create_date match.
        if(point.isTypeOnly()){
            where = "camera_mac=? and point_type=? and create_date>? and create_date<?";
            whereArgs = new String[] { point.cameraMAC, String.valueOf(point.type),String.valueOf(startTime-1),String.valueOf(startTime+duration+1)};
        }else{
            where = "camera_mac=? and point_type=? and create_date=?";
            whereArgs = new String[] { point.cameraMAC, String.valueOf(point.type),String.valueOf(point.time)};
        }
        // Queries the content provider directly through CONTENT_URI and keeps only the first row,
        // even when several match.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereArgs, null);
        EventPoint result = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = dataObject(cursor);
                break;
            }
            cursor.close();
        }
        return result;
    }
}
