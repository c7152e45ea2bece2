package com.bririrex.app.sdk.utils.video.mc;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stands in for the SDK's media-info helper of its MediaCodec path (outside code). Width, height and
 * duration (ms) are read from the MP4 header (moov: mvhd, the first tkhd with a size) of a file:// or
 * http:// Uri; IOException when it is missing or has none. isSupport: whether a file has such a header
 * with a picture size (the files VideoMcLib takes).
 */
public class MediaHelper {

    public static int GetWidth(Uri uri) throws IOException {
        return (int) read(uri)[0];
    }

    public static int GetHeight(Uri uri) throws IOException {
        return (int) read(uri)[1];
    }

    public static long GetDuration(Uri uri) throws IOException {
        return read(uri)[2];
    }

    public static boolean isSupport(String path) {
        try {
            return read(Uri.parse("file://" + path))[0] > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /** {width, height, duration ms}, read once (IjkMediaPlayer takes all three) */
    public static long[] read(Uri uri) throws IOException {
        String s = uri.toString();
        InputStream is = s.startsWith("http") ? new URL(s).openStream() : new FileInputStream(uri.getPath());
        try (DataInputStream in = new DataInputStream(is)) {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt();
                long head = 8;
                if (size == 1) {
                    size = in.readLong();
                    head = 16;
                }
                if (type == 0x6D6F6F76) { // moov
                    byte[] moov = new byte[(int) (size - head)];
                    in.readFully(moov);
                    long[] out = new long[3];
                    boxes(moov, 0, moov.length, out);
                    return out;
                }
                long skip = size - head;
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0) {
                        throw new EOFException("no moov in " + s);
                    }
                    skip -= n;
                }
            }
        } catch (EOFException e) {
            throw new IOException("no moov in " + s, e);
        }
    }

    private static void boxes(byte[] d, int from, int to, long[] out) {
        int p = from;
        while (p + 8 <= to) {
            int size = i32(d, p);
            int type = i32(d, p + 4);
            if (size < 8 || p + size > to) {
                return;
            }
            int body = p + 8;
            int version = d[body] & 0xFF;
            if (type == 0x6D766864) { // mvhd
                long timescale = version == 1 ? i32(d, body + 20) : i32(d, body + 12);
                long duration = version == 1 ? i64(d, body + 24) : i32(d, body + 16) & 0xFFFFFFFFL;
                out[2] = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (type == 0x746B6864 && out[0] == 0) { // tkhd
                int wh = body + (version == 1 ? 88 : 76);
                out[0] = i32(d, wh) >>> 16;
                out[1] = i32(d, wh + 4) >>> 16;
            } else if (type == 0x7472616B) { // trak
                boxes(d, body, p + size, out);
            }
            p += size;
        }
    }

    private static int i32(byte[] d, int p) {
        return ((d[p] & 0xFF) << 24) | ((d[p + 1] & 0xFF) << 16) | ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
    }

    private static long i64(byte[] d, int p) {
        return ((long) i32(d, p) << 32) | (i32(d, p + 4) & 0xFFFFFFFFL);
    }
}
