package com.rendara.sdk.base.provider;

/**
 * One column of a BaseTable: its name, SQL type and default value (an SQL literal, or null for
 * none).
 */
public class TableColumn {
    public final String name;
    public final String type;
    public final String defaultValue;

    public TableColumn(String name, String type, String defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }
}
