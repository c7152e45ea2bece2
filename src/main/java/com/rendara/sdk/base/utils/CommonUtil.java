/*
 * Helpers for external storage state, version strings and tar unpacking. unTar reads the archive
 * as a run of 512-byte headers, each followed by its data padded to a multiple of 512. It uses
 * readFully for headers, copy for data and padding, and tarString, tarNumber and headerSum to
 * decode and check each header.
 */
package com.rendara.sdk.base.utils;

import android.os.Environment;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class CommonUtil {
    /**
     * Size of every tar header and of the unit its data is padded to.
     */
    private static final int TAR_BLOCK = 512;

    public static boolean sdCardIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Compares dot-separated versions part by part as numbers ("1.10" is above "1.9"); letters in
     * a part are skipped ("V1.2" is 1.2) and a missing part counts as 0. Only the sign counts.
     */
    public static int versionCompare(String v1, String v2) {
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            // Leading zeros are stripped so that length decides first and equal lengths compare as
            // text, which for digits is numeric order, with no overflow on long parts. A part "0"
            // becomes "" and so equals a missing part. Example: "V1.09" against "1.10" gives
            // second parts "9" and "10"; lengths 1 and 2 give -1.
            String a = i < p1.length ? p1[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            String b = i < p2.length ? p2[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            int r = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    /**
     * Unpacks a tar archive (ustar or old tar: folders and plain files) into destDir, keeping the
     * paths it holds. Entries that would land outside destDir are skipped. With deleteTar the
     * archive is deleted once unpacked. False when the file is no tar or ends too early.
     */
    public static boolean unTar(String tarPath, String destDir, boolean deleteTar) {
        InputStream in = null;
        boolean ok = false;
        try {
            // Canonical paths resolve ".." and links, so the inside check below compares real
            // locations.
            File dest = new File(destDir).getCanonicalFile();
            in = new BufferedInputStream(new FileInputStream(tarPath));
            byte[] header = new byte[TAR_BLOCK];
            boolean first = true;
            // At end of file the loop exits with ok still false, so an archive without its closing
            // zero block fails even if every entry was written.
            while (readFully(in, header, TAR_BLOCK)) {
                if (isZeroBlock(header)) {
                    // A zero block before any entry means an empty archive or no tar at all; ok is
                    // true only when at least one header passed its checksum first.
                    ok = !first;
                    break;
                }
                // The checksum field is octal text. A mismatch stops reading with ok false, which
                // is how a file that is no tar is rejected.
                if (tarNumber(header, 148, 8) != headerSum(header)) {
                    break;
                }
                first = false;
                String name = tarString(header, 0, 100);
                // Bytes 257 to 259 begin the ustar magic. Only then is the 155-byte prefix at 345
                // joined before the name, for paths longer than 100 bytes.
                if (header[257] == 'u' && header[258] == 's' && header[259] == 't') {
                    String prefix = tarString(header, 345, 155);
                    if (prefix.length() > 0) {
                        name = prefix + "/" + name;
                    }
                }
                long size = tarNumber(header, 124, 12);
                byte type = header[156];
                File target = new File(dest, name).getCanonicalFile();
                // The separator suffix stops a sibling such as "dest-x" from passing for "dest".
                // It also makes destDir itself count as outside, so an entry naming it is skipped.
                boolean inside = target.getPath().startsWith(dest.getPath() + File.separator);
                if (inside && type == '5') {
                    target.mkdirs();
                } else if (inside && (type == '0' || type == 0)) {
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out, size);
                    } finally {
                        IoUtils.closeSilently(out);
                    }
                } else {
                    // Skipped entries still have their data read away, so the stream stays on a
                    // header boundary.
                    copy(in, null, size);
                }
                // Example: size 700 gives pad (512 - 188) % 512 = 324, ending at 1024; size 1024
                // gives 0 rather than 512.
                long pad = (TAR_BLOCK - size % TAR_BLOCK) % TAR_BLOCK;
                copy(in, null, pad);
            }
        } catch (Exception e) {
            VLog.e("CommonUtil", "unTar " + tarPath, e);
            // Any exception, such as a bad octal field or an entry cut short, fails the unpack;
            // files already written stay in place.
            ok = false;
        } finally {
            IoUtils.closeSilently(in);
        }
        if (ok && deleteTar) {
            new File(tarPath).delete();
        }
        return ok;
    }

    private static boolean readFully(InputStream in, byte[] buf, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) {
                return false;
            }
            off += n;
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buf = new byte[8192];
        while (size > 0) {
            // The cast cannot overflow because the min is at most 8192. A null out discards the
            // bytes.
            int n = in.read(buf, 0, (int) Math.min(buf.length, size));
            if (n < 0) {
                throw new IOException("tar ends inside an entry");
            }
            if (out != null) {
                out.write(buf, 0, n);
            }
            size -= n;
        }
    }

    private static boolean isZeroBlock(byte[] block) {
        for (byte b : block) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private static String tarString(byte[] header, int off, int len) {
        int end = off;
        while (end < off + len && header[end] != 0) {
            end++;
        }
        return new String(header, off, end - off, StandardCharsets.UTF_8);
    }

    private static long tarNumber(byte[] header, int off, int len) {
        String s = tarString(header, off, len).trim();
        // Fields are octal text padded with NULs or spaces; an empty field reads as 0. Example:
        // "00000001274" is 700.
        return s.isEmpty() ? 0 : Long.parseLong(s, 8);
    }

    private static long headerSum(byte[] header) {
        long sum = 0;
        for (int i = 0; i < TAR_BLOCK; i++) {
            // Sums the header bytes unsigned, counting the 8-byte checksum field as eight spaces
            // (8 x 32).
            sum += (i >= 148 && i < 156) ? ' ' : (header[i] & 0xff);
        }
        return sum;
    }
}
