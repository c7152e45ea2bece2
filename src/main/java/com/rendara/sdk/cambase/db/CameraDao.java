/*
 * Stores cameras as rows of one table through BaseTable. getColumns declares the schema,
 * dataValues flattens a Camera and its netInfo, camFactoryInfo, camVersionInfo and camStatistic
 * parts into ContentValues, and dataObject rebuilds a Camera from a cursor row. insert stores a
 * camera and then reads the new row id back into it. delete and the location update select rows by
 * MAC, while the SSID and name-or-password updates select rows by Wi-Fi BSSID, so each of these
 * touches every row that shares its key.
 */
package com.rendara.sdk.cambase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.cambase.model.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras the phone has logged on to, one row each, found again by their MAC or Wi-Fi BSSID.
 */
public class CameraDao extends BaseTable<Camera> {

    public CameraDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "ddp_cambase_camera_table";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected List<TableColumn> getColumns() {
        // Each column name is repeated as a literal in dataValues, dataObject and the where
        // clauses below, so a rename has to be made in all of them. The _id column that dataObject
        // reads is not declared in this list.
        ArrayList<TableColumn> tableColumns = new ArrayList<TableColumn>();
        tableColumns.add(new TableColumn("name", "VARCHAR", null));
        tableColumns.add(new TableColumn("model", "VARCHAR", null));
        tableColumns.add(new TableColumn("ip_addr", "VARCHAR", null));
        tableColumns.add(new TableColumn("user_name", "VARCHAR", null));
        tableColumns.add(new TableColumn("user_pwd", "VARCHAR", null));
        // logon_date, test_date and equip_date are BIGINT because they hold the long fields of
        // Camera and CamFactoryInfo.
        tableColumns.add(new TableColumn("logon_date", "BIGINT", null));
        tableColumns.add(new TableColumn("wifi_ssid", "VARCHAR", null));
        tableColumns.add(new TableColumn("wifi_bssid", "VARCHAR", null));
        tableColumns.add(new TableColumn("wifi_pwd", "VARCHAR", null));
        tableColumns.add(new TableColumn("mac", "VARCHAR", null));
        tableColumns.add(new TableColumn("uuid", "VARCHAR", null));
        tableColumns.add(new TableColumn("order_num", "VARCHAR", null));
        tableColumns.add(new TableColumn("p2p_uuid", "VARCHAR", null));
        tableColumns.add(new TableColumn("test_date", "BIGINT", null));
        tableColumns.add(new TableColumn("equip_date", "BIGINT", null));
        tableColumns.add(new TableColumn("camera_version", "VARCHAR", null));
        tableColumns.add(new TableColumn("last_gprmc", "VARCHAR", null));
        tableColumns.add(new TableColumn("last_gpgga", "VARCHAR", null));
        return tableColumns;
    }

    @Override
    protected ContentValues dataValues(Camera camera) {
        // camera.id is not put, so the database assigns the row id. netInfo, camFactoryInfo,
        // camVersionInfo and camStatistic are dereferenced directly, so all four must be non-null.
        ContentValues values = new ContentValues();
        values.put("name", camera.name);
        values.put("model", camera.model);
        values.put("ip_addr", camera.ipAddrStr);
        values.put("user_name", camera.userName);
        values.put("user_pwd", camera.userPwd);
        values.put("logon_date", camera.logonDate);
        values.put("wifi_ssid", camera.netInfo.wifiSSID);
        values.put("wifi_bssid", camera.netInfo.wifiBSSID);
        values.put("wifi_pwd", camera.netInfo.wifiPWD);
        values.put("mac", camera.camFactoryInfo.mac);
        values.put("uuid", camera.camFactoryInfo.uuid);
        values.put("order_num", camera.camFactoryInfo.orderNum);
        values.put("p2p_uuid", camera.camFactoryInfo.p2pUuid);
        values.put("test_date", camera.camFactoryInfo.testDate);
        values.put("equip_date", camera.camFactoryInfo.equipDate);
        values.put("camera_version", camera.camVersionInfo.cameraVersion);
        values.put("last_gprmc", camera.camStatistic.lastGpRmc);
        values.put("last_gpgga", camera.camStatistic.lastGpgga);
        return values;
    }

    @Override
    protected Camera dataObject(Cursor cursor) {
        // The constructor only takes the Wi-Fi BSSID, SSID and password. The nested parts filled
        // in below are dereferenced without checks, so the constructor must leave them non-null.
        Camera camera = new Camera(cursor.getString(cursor.getColumnIndex("wifi_bssid")),
                cursor.getString(cursor.getColumnIndex("wifi_ssid")), cursor.getString(cursor.getColumnIndex("wifi_pwd")));
        // The row id read here is what makes later updates and deletes of this object refer to the
        // stored row.
        camera.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        camera.name = cursor.getString(cursor.getColumnIndex("name"));
        camera.model = cursor.getString(cursor.getColumnIndex("model"));
        camera.ipAddrStr = cursor.getString(cursor.getColumnIndex("ip_addr"));
        camera.userName = cursor.getString(cursor.getColumnIndex("user_name"));
        camera.userPwd = cursor.getString(cursor.getColumnIndex("user_pwd"));
        camera.logonDate = cursor.getLong(cursor.getColumnIndex("logon_date"));
        camera.camFactoryInfo.mac = cursor.getString(cursor.getColumnIndex("mac"));
        camera.camFactoryInfo.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        camera.camFactoryInfo.orderNum = cursor.getString(cursor.getColumnIndex("order_num"));
        camera.camFactoryInfo.p2pUuid = cursor.getString(cursor.getColumnIndex("p2p_uuid"));
        camera.camFactoryInfo.testDate = cursor.getLong(cursor.getColumnIndex("test_date"));
        camera.camFactoryInfo.equipDate = cursor.getLong(cursor.getColumnIndex("equip_date"));
        camera.camVersionInfo.cameraVersion = cursor.getString(cursor.getColumnIndex("camera_version"));
        camera.camStatistic.lastGpRmc = cursor.getString(cursor.getColumnIndex("last_gprmc"));
        camera.camStatistic.lastGpgga = cursor.getString(cursor.getColumnIndex("last_gpgga"));
        return camera;
    }

    /**
     * Stores the camera and keeps the row id in camera.id.
     */
    @Override
    public Uri insert(Camera camera) {
        // The row id is read straight after the insert, before any other insert can change the
        // last inserted row id.
        Uri uri = super.insert(camera);
        camera.id = queryLastInsertRowid();
        return uri;
    }

    public int delete(Camera camera) {
        // Every row whose MAC equals the camera's is removed, and the count comes back from
        // delete.
        return delete("mac=?", new String[]{camera.camFactoryInfo.mac});
    }

    /**
     * The camera's Wi-Fi was seen under a new name.
     */
    public int updateSSID(Camera camera) {
        // Only the SSID is written. The BSSID stays the same when a network is renamed, which is
        // why it serves as the key here.
        ContentValues values = new ContentValues();
        values.put("wifi_ssid", camera.netInfo.wifiSSID);
        return update(values, "wifi_bssid=?", new String[]{camera.netInfo.wifiBSSID});
    }

    /**
     * Writes the two position sentences from camStatistic to the rows with this camera's MAC and
     * leaves all other columns as they are.
     */
    public int updateLastLocation(Camera camera) {
        ContentValues values = new ContentValues();
        values.put("last_gprmc", camera.camStatistic.lastGpRmc);
        values.put("last_gpgga", camera.camStatistic.lastGpgga);
        return update(values, "mac=?", new String[]{camera.camFactoryInfo.mac});
    }

    /**
     * The camera's Wi-Fi name or password were changed on the camera.
     */
    public int updateDbCameraNameOrPswByBssid(Camera camera) {
        // Unlike updateSSID, this also writes the camera name and the Wi-Fi password to every row
        // with the same BSSID.
        ContentValues values = new ContentValues();
        values.put("name", camera.name);
        values.put("wifi_ssid", camera.netInfo.wifiSSID);
        values.put("wifi_pwd", camera.netInfo.wifiPWD);
        return update(values, "wifi_bssid=?", new String[]{camera.netInfo.wifiBSSID});
    }
}
