package com.rendara.sdk.base.msg;

import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The message bus of one server: watchers are registered per message id, and notifyMsg hands a
 * message to them on the caller's thread, higher priority first (equal priorities in the order
 * they were registered), until one consumes it.
 */
public abstract class MsgService {
    private final HashMap<Integer, List<Entry>> watchers = new HashMap<Integer, List<Entry>>();

    private static class Entry {
        final int priority;
        final MsgWatcher watcher;

        Entry(int priority, MsgWatcher watcher) {
            this.priority = priority;
            this.watcher = watcher;
        }
    }

    public void watchMsg(int msgid, MsgWatcher watcher) {
        watchMsg(msgid, 0, watcher);
    }

    public void watchMsg(int msgid, int priority, MsgWatcher watcher) {
        synchronized (watchers) {
            List<Entry> list = watchers.get(msgid);
            if (list == null) {
                list = new ArrayList<Entry>();
                watchers.put(msgid, list);
            }
            int i = 0;
            while (i < list.size() && list.get(i).priority >= priority) {
                i++;
            }
            list.add(i, new Entry(priority, watcher));
        }
    }

    public void notifyMsg(MsgData msg) {
        List<Entry> snapshot;
        synchronized (watchers) {
            List<Entry> list = watchers.get(msg.msgid);
            if (list == null) {
                return;
            }
            snapshot = new ArrayList<Entry>(list);
        }
        for (Entry entry : snapshot) {
            try {
                if (entry.watcher.onMsgOccur(msg)) {
                    return;
                }
            } catch (Exception e) {
                VLog.e("MsgService", e);
            }
        }
    }

    public void destroy() {
        synchronized (watchers) {
            watchers.clear();
        }
    }
}
