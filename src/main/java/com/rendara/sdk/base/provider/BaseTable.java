package com.rendara.sdk.base.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of the SDK, stored through TableProvider at CONTENT_URI
 * (content://&lt;package&gt;.ddpsdk/&lt;table name&gt;). Each row has the _id column besides the
 * columns of getColumns.
 */
public abstract class BaseTable<T> {
    protected Context mContext;
    protected Uri CONTENT_URI;
    private long lastInsertRowid = -1;

    public BaseTable(Context context) {
        mContext = context;
        CONTENT_URI = Uri.parse("content://" + TableProvider.getAuthority(context) + "/" + getTableName());
        TableProvider.register(getTableName(), getVersion(), getColumns());
    }

    protected abstract String getTableName();

    protected abstract int getVersion();

    protected abstract List<TableColumn> getColumns();

    protected abstract ContentValues dataValues(T t);

    protected abstract T dataObject(Cursor cursor);

    public Uri insert(T t) {
        Uri uri = mContext.getContentResolver().insert(CONTENT_URI, dataValues(t));
        lastInsertRowid = uri == null ? -1 : ContentUris.parseId(uri);
        return uri;
    }

    /**
     * The _id of the row the last insert of this object stored, -1 if it failed.
     */
    protected long queryLastInsertRowid() {
        return lastInsertRowid;
    }

    public List<T> queryAll() {
        return query(null, null, null);
    }

    /**
     * sortOrder is used as the ORDER BY text, so it may end with a LIMIT clause.
     */
    protected Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mContext.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    protected List<T> query(String selection, String[] selectionArgs, String sortOrder) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = query(null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(dataObject(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    protected int update(ContentValues values, String selection, String[] selectionArgs) {
        return mContext.getContentResolver().update(CONTENT_URI, values, selection, selectionArgs);
    }

    protected int delete(String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
    }
}
