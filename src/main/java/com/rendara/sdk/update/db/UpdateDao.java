package com.rendara.sdk.update.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.rendara.sdk.base.provider.BaseTable;
import com.rendara.sdk.base.provider.TableColumn;
import com.rendara.sdk.update.model.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateDao extends BaseTable<UpdateInfo> {

    public UpdateDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "ddp_sdk_update_table";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected List<TableColumn> getColumns() {
        List<TableColumn> columns = new ArrayList<TableColumn>();
        columns.add(new TableColumn("model", "VARCHAR", null));
        columns.add(new TableColumn("version", "VARCHAR", null));
        columns.add(new TableColumn("md5_code", "VARCHAR", null));
        columns.add(new TableColumn("download_url", "VARCHAR", null));
        columns.add(new TableColumn("update_type", "TINYINT", null));
        columns.add(new TableColumn("is_need_update", "TINYINT", null));
        columns.add(new TableColumn("is_download", "TINYINT", null));
        columns.add(new TableColumn("file_name", "VARCHAR", null));
        columns.add(new TableColumn("local_file_path", "VARCHAR", null));
        columns.add(new TableColumn("block_id", "VARCHAR", null));
        columns.add(new TableColumn("block_down_size", "VARCHAR", null));
        columns.add(new TableColumn("file_size", "BIGINT", null));
        return columns;
    }

    @Override
    protected ContentValues dataValues(UpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("model", info.model);
        values.put("version", info.version);
        values.put("md5_code", info.md5Code);
        values.put("download_url", info.downloadUrl);
        values.put("update_type", info.updateType);
        values.put("is_need_update", info.isNeedUpdate ? 1 : 0);
        values.put("is_download", info.isDownload ? 1 : 0);
        values.put("file_name", info.fileName);
        values.put("local_file_path", info.localFilePath);
        values.put("block_id", info.blockId);
        values.put("block_down_size", info.blockDownSize);
        values.put("file_size", info.fileSize);
        return values;
    }

    @Override
    protected UpdateInfo dataObject(Cursor cursor) {
        UpdateInfo info = new UpdateInfo();
        info.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        info.model = cursor.getString(cursor.getColumnIndex("model"));
        info.version = cursor.getString(cursor.getColumnIndex("version"));
        info.md5Code = cursor.getString(cursor.getColumnIndex("md5_code"));
        info.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
        info.updateType = cursor.getInt(cursor.getColumnIndex("update_type"));
        info.isNeedUpdate = cursor.getInt(cursor.getColumnIndex("is_need_update")) == 1;
        info.isDownload = cursor.getInt(cursor.getColumnIndex("is_download")) == 1;
        info.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        info.localFilePath = cursor.getString(cursor.getColumnIndex("local_file_path"));
        info.blockId = cursor.getString(cursor.getColumnIndex("block_id"));
        info.blockDownSize = cursor.getString(cursor.getColumnIndex("block_down_size"));
        info.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        return info;
    }

    /**
     * The record of this model, null if there is none.
     */
    public UpdateInfo queryByModel(String model) {
        List<UpdateInfo> list = query("model=?", new String[]{model}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public int updateByModel(UpdateInfo info) {
        return update(dataValues(info), "model=?", new String[]{info.model});
    }
}
