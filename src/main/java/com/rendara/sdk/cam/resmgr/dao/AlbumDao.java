/*
 * Stores Album records in ddp_camres_album_table through the BaseTable hooks. getColumns declares
 * the columns, dataValues turns an album into a row, and dataObject reads one back, taking the id
 * from the BaseColumns._ID column.
 */
package com.rendara.sdk.cam.resmgr.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.cam.resmgr.model.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumDao extends BaseTable<Album> {

	public AlbumDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "ddp_camres_album_table";
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected List<TableColumn> getColumns() {
		ArrayList<TableColumn> tableColumns = new ArrayList<TableColumn>();
		tableColumns.add(new TableColumn("album_name", "VARCHAR", null));
		tableColumns.add(new TableColumn("mark_flag", "VARCHAR", null));
		// The column name cerate_date is spelled identically in getColumns, dataValues and
		// dataObject, and all three must keep that spelling or getColumnIndex will not find the
		// column on read.
		tableColumns.add(new TableColumn("cerate_date", "BIGINT", null));
		return tableColumns;
	}

	@Override
	protected ContentValues dataValues(Album album) {
		ContentValues values = new ContentValues();
		values.put("album_name", album.name);
		values.put("mark_flag", album.markFlag);
		values.put("cerate_date", album.createDate);
		return values;
	}

	@Override
	protected Album dataObject(Cursor cursor) {
		Album album = new Album();
		album.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		album.name = cursor.getString(cursor.getColumnIndex("album_name"));
		album.markFlag = cursor.getString(cursor.getColumnIndex("mark_flag"));
		album.createDate = cursor.getLong(cursor.getColumnIndex("cerate_date"));
		return album;
	}

	public void insertAndQueryId(Album album) {
		// The insert runs first so that queryLastInsertRowid, called right after it, can report
		// the new row's id into album.id.
		insert(album);
		album.id = queryLastInsertRowid();
	}
	
	public void updateName(Album album) {
	    // Only album_name changes. The row is matched by album.id, so the album must already carry
	    // an id from insertAndQueryId or from a query.
	    ContentValues values = new ContentValues();
	    values.put("album_name", album.name);
	    String where = BaseColumns._ID+"=?";
	    String[] whereArgs = new String[] { album.id+"" };
	    update(values, where, whereArgs);
	}
}
