package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;

/**
 * 音视频数据处理: hands the bytes of the AV connection to the decoder's receive buffer; an
 * ended connection ends the decoder with its error, which the player reports.
 */
public class AVDataHandler implements IDataHandler {
    private static final String TAG = "AVDataHandler";
    /** 解码器接收缓冲区一次能接收的最大长度 */
    private static final int MAX_CHUNK = 32 * 1024;

    private final AbsH264Decoder decoder;

    public AVDataHandler(AbsH264Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void handleData(AsynRspMsg dataMsg) {
    }

    @Override
    public void handleData(byte[] data, int length) {
        if (decoder == null) {
            return;
        }
        // The receive buffer takes less than 64 KiB at once, so bigger reads go in parts.
        for (int off = 0; off < length; off += MAX_CHUNK) {
            int n = Math.min(MAX_CHUNK, length - off);
            if (off == 0) {
                decoder.add2buffer(data, n);
            } else {
                byte[] part = new byte[n];
                System.arraycopy(data, off, part, 0, n);
                decoder.add2buffer(part, n);
            }
        }
    }

    @Override
    public void handleDataException(int err) {
        VLog.e(TAG, "av data connection ended:" + err);
        if (decoder != null) {
            decoder.decodeEnd(err);
        }
    }
}
