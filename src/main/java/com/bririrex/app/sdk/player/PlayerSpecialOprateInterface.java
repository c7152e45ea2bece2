package com.bririrex.app.sdk.player;

/**
 * 组合播放器的特殊操作
 */
public interface PlayerSpecialOprateInterface {
    /**
     * 设置当前设备ip
     */
    void setCurDevIp(String ip);

    /**
     * 单个回放文件播放结束: reports event 4098 with the ended file's name as "url"
     */
    void singleFilePlayEnd();
}
