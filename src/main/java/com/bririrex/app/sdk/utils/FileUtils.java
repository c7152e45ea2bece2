package com.bririrex.app.sdk.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Path and name helpers, delete and copy.
 */
public final class FileUtils {
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "mov", "3gp", "avi", "mkv", "ts", "flv", "wmv", "m4v"};

    private FileUtils() {
    }

    /**
     * Creates the directory and its parents when missing; true when it exists afterwards.
     */
    public static boolean createIfNoExists(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Last segment of a path or URL, with its extension: "http://h/a/b.mp4" gives "b.mp4".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Last segment of a path or URL without its extension: "http://h/a/b.mp4" gives "b".
     */
    public static String getUrlFileName(String path) {
        return getFileNameNoEx(getFileName(path));
    }

    /**
     * Cuts the last ".ext" and keeps the rest: "/a/b.mp4" gives "/a/b"; a dot only in a
     * directory name is no extension.
     */
    public static String getFileNameNoEx(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot > name.lastIndexOf('/')) {
            return name.substring(0, dot);
        }
        return name;
    }

    /**
     * The text after the last dot of the name, without the dot; "" when there is none.
     */
    public static String getFileExtension(String name) {
        String fileName = getFileName(name);
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * Drops the characters a file name can't hold, e.g. the colons of a MAC address.
     */
    public static String forceTrimFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a file, or a folder with everything in it. With a filter, only what it accepts
     * goes, and a folder stays while something is left in it.
     */
    public static boolean DeleteFolder(String path, FileFilter filter) {
        return deleteTree(new File(path), filter);
    }

    private static boolean deleteTree(File file, FileFilter filter) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteTree(child, filter);
                }
            }
        } else if (filter != null && !filter.accept(file)) {
            return false;
        }
        return file.delete();
    }

    /**
     * Copies src to dst, replacing dst; false when src is missing or the copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        return copyFile(src, dst, true);
    }

    /**
     * Copies src to dst; an existing dst is kept (false) unless overwrite is true.
     */
    public static boolean copyFile(String src, String dst, boolean overwrite) {
        File in = new File(src);
        File out = new File(dst);
        if (!in.isFile() || (out.exists() && !overwrite)) {
            return false;
        }
        createIfNoExists(out.getParent());
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            VLog.e("FileUtils", "copy " + src + " to " + dst, e);
            return false;
        } finally {
            IoUtils.closeSilently(is);
            IoUtils.closeSilently(os);
        }
    }

    /**
     * Whether the name carries a video extension.
     */
    public static boolean isVideo(String path) {
        String ext = getFileExtension(path).toLowerCase(Locale.US);
        for (String videoExt : VIDEO_EXTENSIONS) {
            if (videoExt.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
