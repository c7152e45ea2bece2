/*
 * Stores CrashInfo records in a SQLite table through BaseTable: getColumns declares the columns,
 * dataValues turns a record into a row and dataObject turns a row back into a record. The column
 * names in these three methods must match one another. One shared instance is built lazily on the
 * SDK's app context. dataObject and delete also use the table's _ID column, which is not in the
 * declared list.
 */
package com.rendara.sdk.base.Crash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class CrashDao extends BaseTable<CrashInfo> {

    private static CrashDao instance;

    private CrashDao(Context context) {
        super(context);
    }

    /**
     * synchronized, so two threads calling at once can't build two instances; the first call binds
     * DDPSDK.getAppContext(), and every later call returns that same object.
     */
    public static synchronized CrashDao instance() {
        if (instance == null) {
            instance = new CrashDao(DDPSDK.getAppContext());
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "ddp_sdk_crash_table";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected List<TableColumn> getColumns() {
        List<TableColumn> columns = new ArrayList<TableColumn>();
        columns.add(new TableColumn("app_key", "VARCHAR", null));
        columns.add(new TableColumn("app_version", "VARCHAR", null));
        columns.add(new TableColumn("sdk_version", "VARCHAR", null));
        // client_type holds a small integer; CrashInfo defaults it to 1.
        columns.add(new TableColumn("client_type", "TINYINT", null));
        columns.add(new TableColumn("crash_trace", "VARCHAR", null));
        // BIGINT holds the 64-bit crashTime, which is put and read back as a long.
        columns.add(new TableColumn("crash_time", "BIGINT", null));
        columns.add(new TableColumn("cam_version", "VARCHAR", null));
        columns.add(new TableColumn("cam_model", "VARCHAR", null));
        columns.add(new TableColumn("cam_uuid", "VARCHAR", null));
        columns.add(new TableColumn("phone_model", "VARCHAR", null));
        columns.add(new TableColumn("phone_version", "VARCHAR", null));
        return columns;
    }

    @Override
    protected ContentValues dataValues(CrashInfo info) {
        ContentValues values = new ContentValues();
        values.put("app_key", info.appKey);
        values.put("app_version", info.appVersion);
        values.put("sdk_version", info.sdkVersion);
        values.put("client_type", info.clientType);
        values.put("crash_trace", info.crashTrace);
        values.put("crash_time", info.crashTime);
        values.put("cam_version", info.camVersion);
        values.put("cam_model", info.camModel);
        values.put("cam_uuid", info.camUuid);
        values.put("phone_model", info.phoneModel);
        values.put("phone_version", info.phoneVersion);
        return values;
    }

    @Override
    protected CrashInfo dataObject(Cursor cursor) {
        CrashInfo info = new CrashInfo();
        // getColumnIndex gives -1 for a column the query did not return, so each read here assumes
        // the cursor selects all these columns.
        info.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        info.appKey = cursor.getString(cursor.getColumnIndex("app_key"));
        info.appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
        info.sdkVersion = cursor.getString(cursor.getColumnIndex("sdk_version"));
        info.clientType = cursor.getInt(cursor.getColumnIndex("client_type"));
        info.crashTrace = cursor.getString(cursor.getColumnIndex("crash_trace"));
        info.crashTime = cursor.getLong(cursor.getColumnIndex("crash_time"));
        info.camVersion = cursor.getString(cursor.getColumnIndex("cam_version"));
        info.camModel = cursor.getString(cursor.getColumnIndex("cam_model"));
        info.camUuid = cursor.getString(cursor.getColumnIndex("cam_uuid"));
        info.phoneModel = cursor.getString(cursor.getColumnIndex("phone_model"));
        info.phoneVersion = cursor.getString(cursor.getColumnIndex("phone_version"));
        return info;
    }

    /**
     * Deletes the row whose _ID equals info.id; the id goes in as a bound argument, not as part of
     * the SQL text, so info must carry the id of a stored row.
     */
    public int delete(CrashInfo info) {
        return delete(BaseColumns._ID + "=?", new String[]{String.valueOf(info.id)});
    }
}
