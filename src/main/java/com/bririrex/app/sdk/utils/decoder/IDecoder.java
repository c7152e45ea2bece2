/*
 * The decoder a player drives: received bytes go in through add2buffer, decode() takes frames from
 * that buffer and decodes them, and DecoderThread calls decode() in a loop.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.view.Surface;

/**
 * 解码器接口
 */
public interface IDecoder {
    void init();

    boolean isHwDecode();

    /**
     * 收到的数据放入接收缓冲区
     */
    void add2buffer(byte[] data, int dataLength);

    /**
     * 解析接收缓冲区中的帧并解码
     */
    void decode();

    /**
     * 解码一帧，数据为 buf[start, end)
     */
    void decodeFrame(int frameType, byte[] buf, int start, int end);

    /**
     * 取要显示的解码图片，没有则返回null
     */
    CacheBitmap getShowCacheBitmap();

    void setSurface(Surface surface);

    /**
     * 结束解码并释放资源，cause 0 为正常结束
     */
    void decodeEnd(int cause);

    void destory();
}
