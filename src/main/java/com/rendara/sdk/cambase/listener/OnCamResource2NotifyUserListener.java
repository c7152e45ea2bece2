package com.rendara.sdk.cambase.listener;

/**
 * A new event file the user should hear of; obj is the stored file the resource manager made of it.
 */
public interface OnCamResource2NotifyUserListener extends ICameraStateChange {

    enum CHANGE {
        ADD
    }

    void onEventFileChange(CHANGE change, Object obj);
}
