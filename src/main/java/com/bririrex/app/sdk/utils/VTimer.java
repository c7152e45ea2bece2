package com.bririrex.app.sdk.utils;

import java.util.Timer;

/**
 * A named timer whose thread does not keep the process alive.
 */
public class VTimer extends Timer {
    public VTimer(String name) {
        super(name, true);
    }
}
