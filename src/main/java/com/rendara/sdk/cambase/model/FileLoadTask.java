package com.rendara.sdk.cambase.model;

/**
 * One file transfer with the camera. type 0 download, 1 upload; length is the whole size and
 * loadLength what has been moved so far.
 */
public class FileLoadTask {
    public int type;
    public String locaPath;
    public String url;
    public long length;
    public long loadLength;
    private volatile boolean cancel;

    public FileLoadTask(int type, String locaPath, String url) {
        this.type = type;
        this.locaPath = locaPath;
        this.url = url;
    }

    public void setStart(long total) {
        length = total;
        loadLength = 0;
    }

    public void cancel() {
        cancel = true;
    }

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public String toString() {
        return "FileLoadTask{type=" + type + ", locaPath='" + locaPath + "', url='" + url + "', length=" + length
                + ", loadLength=" + loadLength + ", cancel=" + cancel + '}';
    }
}
