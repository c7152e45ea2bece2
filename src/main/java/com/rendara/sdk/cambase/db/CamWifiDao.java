/*
 * Keeps one CamNetInfo per camera in a table run by BaseTable: the column list, the ContentValues
 * mapping and the Cursor mapping here use the same column names, and BaseTable's update, insert
 * and query rely on them. The instance is a lazily created singleton built on the SDK's app
 * context. Both public lookups key rows by cam_mac, so the MAC is the identity of a row.
 */
package com.rendara.sdk.cambase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.cambase.model.CamNetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi and identity of every camera logged on to, one row per camera MAC. The resource
 * manager names its albums and folders from it.
 */
public class CamWifiDao extends BaseTable<CamNetInfo> {
    private static CamWifiDao instance;

    private CamWifiDao(Context context) {
        super(context);
    }

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CamWifiDao instance() {
        if (instance == null) {
            instance = new CamWifiDao(DDPSDK.getAppContext());
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "ddp_cambase_wifi_table";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected List<TableColumn> getColumns() {
        ArrayList<TableColumn> tableColumns = new ArrayList<TableColumn>();
        // These names must match the keys used in dataValues and dataObject; every column is
        // VARCHAR.
        tableColumns.add(new TableColumn("wifi_ssid", "VARCHAR", null));
        tableColumns.add(new TableColumn("wifi_bssid", "VARCHAR", null));
        tableColumns.add(new TableColumn("wifi_pwd", "VARCHAR", null));
        tableColumns.add(new TableColumn("cam_name", "VARCHAR", null));
        tableColumns.add(new TableColumn("cam_model", "VARCHAR", null));
        tableColumns.add(new TableColumn("cam_mac", "VARCHAR", null));
        tableColumns.add(new TableColumn("cam_uuid", "VARCHAR", null));
        tableColumns.add(new TableColumn("filted_wifi_head", "VARCHAR", null));
        return tableColumns;
    }

    @Override
    protected ContentValues dataValues(CamNetInfo info) {
        // All eight fields are written, so an update replaces every column of the row, null fields
        // included.
        ContentValues values = new ContentValues();
        values.put("wifi_ssid", info.wifiSSID);
        values.put("wifi_bssid", info.wifiBSSID);
        values.put("wifi_pwd", info.wifiPWD);
        values.put("cam_name", info.camName);
        values.put("cam_model", info.camModel);
        values.put("cam_mac", info.camMAC);
        values.put("cam_uuid", info.camUUID);
        values.put("filted_wifi_head", info.filtedWifiHead);
        return values;
    }

    @Override
    protected CamNetInfo dataObject(Cursor cursor) {
        CamNetInfo info = new CamNetInfo();
        // Columns are looked up by name, so their order in the table does not matter.
        info.wifiSSID = cursor.getString(cursor.getColumnIndex("wifi_ssid"));
        info.wifiBSSID = cursor.getString(cursor.getColumnIndex("wifi_bssid"));
        info.wifiPWD = cursor.getString(cursor.getColumnIndex("wifi_pwd"));
        info.camName = cursor.getString(cursor.getColumnIndex("cam_name"));
        info.camModel = cursor.getString(cursor.getColumnIndex("cam_model"));
        info.camMAC = cursor.getString(cursor.getColumnIndex("cam_mac"));
        info.camUUID = cursor.getString(cursor.getColumnIndex("cam_uuid"));
        info.filtedWifiHead = cursor.getString(cursor.getColumnIndex("filted_wifi_head"));
        return info;
    }

    /**
     * Updates the row of info.camMAC, or adds one.
     */
    public synchronized void updateAndInsert(CamNetInfo info) {
        // update returns the number of rows changed; 0 means no row has this MAC yet, so one is
        // inserted. The lock keeps two calls of this method for the same new MAC from both
        // inserting.
        if (update(dataValues(info), "cam_mac=?", new String[]{info.camMAC}) == 0) {
            insert(info);
        }
    }

    /**
     * null when the camera was never logged on to.
     */
    public CamNetInfo getInfoByCameraMAC(String mac) {
        // If several rows share the MAC, the first one the query returns is used.
        List<CamNetInfo> infos = query("cam_mac=?", new String[]{mac}, null);
        return infos.isEmpty() ? null : infos.get(0);
    }
}
