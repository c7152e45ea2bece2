/*
 * Answers content URIs whose first path segment names a table. db finds that table's open helper,
 * building it on first use from the schema BaseTable registered, and each query, insert, update
 * and delete runs on that helper's writable database. Schemas sit in a static map filled by
 * register, so a table's BaseTable must be constructed in the process before its URI is first
 * used, or db throws. A new database file gets _id plus the registered columns; a version rise
 * only adds the columns not yet present, and never drops or retypes one.
 */
package com.rendara.sdk.base.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves the tables of every BaseTable: content://&lt;package&gt;.ddpsdk/&lt;table name&gt;. Each
 * table lives in its own database file, at its table's version; a higher version adds the
 * columns the table lacks.
 */
public class TableProvider extends ContentProvider {

    /**
     * Keyed by table name and static, so BaseTable constructors can register without a provider
     * instance; the last register for a name replaces any earlier one. Guarded by locking on the
     * map itself.
     */
    private static final HashMap<String, Schema> schemas = new HashMap<String, Schema>();
    /**
     * One helper per table, created in db on first use and kept for the provider's life; guarded
     * by locking on the map itself.
     */
    private final HashMap<String, SQLiteOpenHelper> helpers = new HashMap<String, SQLiteOpenHelper>();

    private static class Schema {
        final int version;
        final List<TableColumn> columns;

        Schema(int version, List<TableColumn> columns) {
            this.version = version;
            this.columns = columns;
        }
    }

    static String getAuthority(Context context) {
        return context.getPackageName() + ".ddpsdk";
    }

    static void register(String table, int version, List<TableColumn> columns) {
        synchronized (schemas) {
            schemas.put(table, new Schema(version, columns));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Holding the helpers lock through the whole method means two first calls for one table still
     * build one helper. The schema is read only when the helper is built, so a later register for
     * that table has no effect on this provider.
     */
    private SQLiteDatabase db(Uri uri) {
        final String table = uri.getPathSegments().get(0);
        synchronized (helpers) {
            SQLiteOpenHelper helper = helpers.get(table);
            if (helper == null) {
                final Schema schema;
                synchronized (schemas) {
                    schema = schemas.get(table);
                }
                if (schema == null) {
                    throw new IllegalArgumentException("unknown table: " + uri);
                }
                // The helper's version is the schema's. At getWritableDatabase below,
                // SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
                // version is lower.
                helper = new SQLiteOpenHelper(getContext(), table + ".db", null, schema.version) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                        for (TableColumn column : schema.columns) {
                            sql.append(", ").append(columnDef(column));
                        }
                        db.execSQL(sql.append(")").toString());
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        Set<String> names = new HashSet<String>();
                        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
                        while (c.moveToNext()) {
                            names.add(c.getString(c.getColumnIndex("name")).toLowerCase());
                        }
                        c.close();
                        for (TableColumn column : schema.columns) {
                            // SQLite matches column names regardless of case, so both sides are
                            // lowercased. add returns false for a column already in the table, or
                            // one listed twice in the schema, so only new columns are altered in.
                            if (names.add(column.name.toLowerCase())) {
                                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDef(column));
                            }
                        }
                    }
                };
                helpers.put(table, helper);
            }
            return helper.getWritableDatabase();
        }
    }

    /**
     * Example: name "state", type "INTEGER" and default "0" give "state INTEGER DEFAULT 0". The
     * default is inserted unquoted, so a text default must carry its own quotes.
     */
    private static String columnDef(TableColumn column) {
        return column.name + " " + column.type + (column.defaultValue == null ? "" : " DEFAULT " + column.defaultValue);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No GROUP BY or HAVING; sortOrder is passed through as the ORDER BY text.
        return db(uri).query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not stored, which gives null here and a
        // lastInsertRowid of -1 in BaseTable; otherwise the new _id is appended to the URI.
        long id = db(uri).insert(uri.getPathSegments().get(0), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db(uri).delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db(uri).update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }
}
