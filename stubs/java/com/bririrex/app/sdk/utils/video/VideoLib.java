/*
 * Only one picture is held at a time. nativeDecoderInit clears the size and the level.
 * nalUnitsFromDirectBuffer splits the buffer at 3- or 4-byte start codes and hands each NAL unit
 * to nal. An SPS sets width and height through the Exp-Golomb reader Bits, and a slice stores its
 * level. decodeFrameToDirectBuffer uses that level once, as a grey RGB565 fill. Every editing call
 * except extractImgFromVideo ends in copy. copy clears stopped, sets isOprating while it copies,
 * and deletes the output if stopAsync or stopConvert set stopped in the meantime.
 */
package com.bririrex.app.sdk.utils.video;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Stands in for the SDK's native video library (JNI): the live H.264 decoder H264Decoder drives and the
 * editing calls of VideoOperateServer / FileBlockDownloadLoader. Plain: no codec is rebuilt.
 * Decoder: the frame size comes from the stream's SPS (cropping applied); each slice NAL (type 1 or 5)
 * gives one picture, an RGB565 flat grey whose level is the slice's first byte after the NAL header.
 * Editing (0 = done, -1 = failed or stopped): the output is a byte copy of the input video (nothing is
 * cut, re-encoded or mixed; every named input must exist); extractImgFromVideo writes a flat grey JPEG
 * of the asked "WxH".
 */
public class VideoLib {
    private static VideoLib instance;
    public static boolean isShowLog = false;

    /** true while an editing call runs */
    public boolean isOprating = false;
    private volatile boolean stopped = false;

    private int width;
    private int height;
    private int pendingLevel = -1;

    public static synchronized VideoLib getInstance() {
        if (instance == null) {
            instance = new VideoLib();
        }
        return instance;
    }

    /** Nothing here writes temporary files. */
    public static void updateTemPath(String path) {
    }

    // ---- decoder ----

    public void nativeDecoderInit(int type) {
        width = 0;
        height = 0;
        pendingLevel = -1;
    }

    public void nativeDecoderDestroy() {
        pendingLevel = -1;
    }

    /** Takes one or more NAL units (with or without start codes) from buf[0, len). */
    public void nalUnitsFromDirectBuffer(ByteBuffer buf, int len, long pts) {
        byte[] data = new byte[len];
        ByteBuffer b = buf.duplicate();
        b.rewind();
        b.get(data, 0, len);
        int i = 0;
        while (i < len) {
            int start = nextStart(data, i, len);
            if (start < 0) {
                if (i == 0) {
                    nal(data, 0, len);
                }
                return;
            }
            int from = start + (data[start + 2] == 1 ? 3 : 4);
            int next = nextStart(data, from, len);
            nal(data, from, next < 0 ? len : next);
            if (next < 0) {
                return;
            }
            i = next;
        }
    }

    public boolean isFrameReady() {
        return pendingLevel >= 0 && width > 0 && height > 0;
    }

    public int getOutputByteSize() {
        return width * height * 2;
    }

    public int getFrameWidth() {
        return width;
    }

    public int getFrameHeight() {
        return height;
    }

    /** Writes the pending picture (RGB565, native order) from position 0; -1 if none. */
    public long decodeFrameToDirectBuffer(ByteBuffer out) {
        if (!isFrameReady() || out.capacity() < getOutputByteSize()) {
            return -1;
        }
        int g = pendingLevel;
        pendingLevel = -1;
        short pixel = (short) (((g >> 3) << 11) | ((g >> 2) << 5) | (g >> 3));
        ByteBuffer b = out.duplicate().order(java.nio.ByteOrder.nativeOrder());
        b.clear();
        for (int i = 0; i < width * height; i++) {
            b.putShort(pixel);
        }
        return getOutputByteSize();
    }

    private static int nextStart(byte[] d, int from, int len) {
        for (int i = from; i + 2 < len; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && (d[i + 2] == 1 || (i + 3 < len && d[i + 2] == 0 && d[i + 3] == 1))) {
                return i;
            }
        }
        return -1;
    }

    private void nal(byte[] d, int from, int to) {
        if (from >= to) {
            return;
        }
        int type = d[from] & 0x1F;
        if (type == 7) {
            sps(unescape(d, from + 1, to));
        } else if ((type == 1 || type == 5) && from + 1 < to) {
            pendingLevel = d[from + 1] & 0xFF;
        }
    }

    private static byte[] unescape(byte[] d, int from, int to) {
        byte[] out = new byte[to - from];
        int n = 0;
        int zeros = 0;
        for (int i = from; i < to; i++) {
            if (zeros >= 2 && d[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = d[i] == 0 ? zeros + 1 : 0;
            out[n++] = d[i];
        }
        return out;
    }

    /** Reads the picture size from a sequence parameter set (no scaling lists). */
    private void sps(byte[] s) {
        Bits r = new Bits(s);
        int profile = r.u(8);
        r.u(16);
        r.ue();
        int chroma = 1;
        if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
                || profile == 83 || profile == 86 || profile == 118 || profile == 128) {
            chroma = r.ue();
            if (chroma == 3) {
                r.u(1);
            }
            r.ue();
            r.ue();
            r.u(1);
            if (r.u(1) == 1) {
                return;
            }
        }
        r.ue();
        int pocType = r.ue();
        if (pocType == 0) {
            r.ue();
        } else if (pocType == 1) {
            r.u(1);
            r.se();
            r.se();
            int n = r.ue();
            for (int i = 0; i < n; i++) {
                r.se();
            }
        }
        r.ue();
        r.u(1);
        int w = (r.ue() + 1) * 16;
        int mapUnits = r.ue() + 1;
        int frameMbsOnly = r.u(1);
        int h = mapUnits * 16 * (2 - frameMbsOnly);
        if (frameMbsOnly == 0) {
            r.u(1);
        }
        r.u(1);
        if (r.u(1) == 1) {
            int cx = chroma == 0 || chroma == 3 ? 1 : 2;
            int cy = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
            w -= (r.ue() + r.ue()) * cx;
            h -= (r.ue() + r.ue()) * cy;
        }
        width = w;
        height = h;
    }

    private static class Bits {
        private final byte[] d;
        private int pos;

        Bits(byte[] d) {
            this.d = d;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                int bit = pos / 8 < d.length ? (d[pos / 8] >> (7 - pos % 8)) & 1 : 0;
                v = (v << 1) | bit;
                pos++;
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0 && zeros < 32) {
                zeros++;
            }
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }

    // ---- editing ----

    public int splitVideo(float startS, float lengthS, String in, String out) {
        return copy(in, out);
    }

    public int delVideo(float startS, float endS, String in, String out) {
        return copy(in, out);
    }

    public int zipVideo(String in, String out) {
        return copy(in, out);
    }

    public int muteVideo(String in, String out) {
        return copy(in, out);
    }

    public int zipAndMuteVideo(String in, String out) {
        return copy(in, out);
    }

    public int mixAudio(String video, String audio, String out, float offsetS) {
        return copyWithAudio(video, audio, out);
    }

    public int zipAndMixAudio(String video, String audio, String out, float offsetS) {
        return copyWithAudio(video, audio, out);
    }

    public int replaceAudio(String video, String audio, String out, float offsetS) {
        return copyWithAudio(video, audio, out);
    }

    public int zipAndReplaceAudio(String video, String audio, String out, float offsetS) {
        return copyWithAudio(video, audio, out);
    }

    public int extractImgFromVideo(String video, String outImg, String size, float timeS) {
        if (!exists(video) || size == null || !size.contains("x")) {
            return -1;
        }
        String[] wh = size.split("x");
        Bitmap bmp = Bitmap.createBitmap(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()),
                Bitmap.Config.RGB_565);
        bmp.eraseColor(Color.GRAY);
        File f = new File(outImg);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(f)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, os) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            bmp.recycle();
        }
    }

    public void stopConvert() {
        stopped = true;
    }

    public boolean isStoppedConvert() {
        return stopped;
    }

    public void stopAsync() {
        stopped = true;
    }

    private static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /** The audio jobs: the named audio file must exist; the video is copied. */
    private int copyWithAudio(String video, String audio, String out) {
        return exists(audio) ? copy(video, out) : -1;
    }

    private int copy(String in, String out) {
        if (!exists(in) || out == null) {
            return -1;
        }
        isOprating = true;
        stopped = false;
        boolean copied;
        try {
            copied = FileUtils.copyFile(in, out);
        } finally {
            isOprating = false;
        }
        if (!copied) {
            return -1;
        }
        if (stopped) {
            new File(out).delete();
            return -1;
        }
        return 0;
    }
}
