/*
 * Decoder events: a new video format, the first decoded frame, and the end of decoding with its
 * reason.
 */
package com.bririrex.app.sdk.utils.decoder;

/**
 * 解码监听
 */
public interface IDecoderListener {
    void formatChanged(VMediaVideoFormater format);

    void onDecodeFristFrame(CacheBitmap cacheBitmap);

    void decodeEnd(int reason);
}
