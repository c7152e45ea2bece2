package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Stands in for old libvlc's org.videolan.libvlc.EventHandler, the player event bus the SDK's
 * players report to (IjkMediaPlayerLib, TcpDirectMediaPlayer, TcpAndIjkPlayerLib) and the player
 * controllers listen on. Each event goes to every registered Handler as a Message with
 * what = the event code and obj = the event's Bundle (may be null), also set as its data.
 */
public class EventHandler {
    private static EventHandler instance;

    private final ArrayList<Handler> handlers = new ArrayList<Handler>();

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        synchronized (handlers) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public void callback(int event, Bundle b) {
        ArrayList<Handler> targets;
        synchronized (handlers) {
            targets = new ArrayList<Handler>(handlers);
        }
        for (Handler h : targets) {
            Message msg = h.obtainMessage(event, b);
            if (b != null) {
                msg.setData(b);
            }
            h.sendMessage(msg);
        }
    }
}
