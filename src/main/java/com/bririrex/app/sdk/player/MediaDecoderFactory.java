package com.bririrex.app.sdk.player;

import android.content.Context;

import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;
import com.bririrex.app.sdk.utils.decoder.H264Decoder;
import com.bririrex.app.sdk.utils.decoder.MdCodecH264;

/**
 * 解码器工厂
 */
public class MediaDecoderFactory {

    /**
     * MediaCodec when hardware decoding is asked for and not known to fail here, else the
     * software decoder.
     */
    public static AbsH264Decoder getLiveDecoder(Context context, boolean isTryHwDecode) {
        if (isTryHwDecode && VPlayerConfig.isSupportMdCodec != VPlayerConfig.MDCODEC_PLAY_UNSUPPORT) {
            return new MdCodecH264();
        }
        return new H264Decoder();
    }
}
