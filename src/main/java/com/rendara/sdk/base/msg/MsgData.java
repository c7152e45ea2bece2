package com.rendara.sdk.base.msg;

import java.util.HashMap;

/**
 * A message of the SDK bus: an id, its main object and named extras.
 */
public class MsgData {
    public int msgid;
    public Object data;
    private final HashMap<String, Object> extras = new HashMap<String, Object>();

    public MsgData(int msgid, Object data) {
        this.msgid = msgid;
        this.data = data;
    }

    public MsgData put(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    public Object get(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        return "MsgData{msgid=" + msgid + ", data=" + data + ", extras=" + extras + "}";
    }
}
