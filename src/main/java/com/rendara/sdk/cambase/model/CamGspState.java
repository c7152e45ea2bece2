/*
 * Wraps a GPS status code from 0 to 3 and answers two questions about it: whether the signal is
 * good, and whether GPS can be used on this camera at all.
 */
package com.rendara.sdk.cambase.model;

/**
 * GPS信号状态
 */
public class CamGspState {

    //0 未发现gps板卡
    //1 未收到gps数据
    //2正常
    //3当前摄像机固件不支持  
    public final static int STATE_NOT_FOUND = 0;
    public final static int STATE_NOT_SIGNAL = 1;
    public final static int STATE_OK = 2;
    public final static int STATE_NOT_SUPPORT = 3;
    
    public int state;
    
    public CamGspState() {
    }
    
    public CamGspState(int state) {
        this.state = state;
    }
    
    public final boolean isOk() {
        return state == STATE_OK;
    }
    
    /**
     * GPS counts as supported when a module is present and the firmware handles it, so state 1 (no
     * data yet) returns true; 0, 3 and any unknown code return false.
     */
    public final boolean isSupport() {
        switch (state) {
        case STATE_NOT_SIGNAL: // 1 未收到gps数据
        case STATE_OK: // 2正常
            return true;
        case STATE_NOT_FOUND: // 0 未发现gps板卡
        case STATE_NOT_SUPPORT: // 3当前摄像机固件不支持 
        default:
            return false;
        }
    }

}
