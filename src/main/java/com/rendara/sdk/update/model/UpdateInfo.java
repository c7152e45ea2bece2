package com.rendara.sdk.update.model;

/**
 * A firmware offered for one model (camera or eDog), with the state of its local file. UpdateDao
 * keeps one per model.
 */
public class UpdateInfo {
    public long id;
    public String model;
    public String version;
    public String md5Code;
    public String downloadUrl;
    // 1 or 2; other types are not checked
    public int updateType;
    public boolean isNeedUpdate;
    public boolean isDownload;
    // where the file is stored under the SDK cache root and on the camera: <model>/big/<name>
    public String fileName;
    public String localFilePath = "";
    // resume data of the download (ParallelDownloader's block ids and sizes)
    public String blockId;
    public String blockDownSize;
    public long fileSize;

    /**
     * Forgets the local file: it is downloaded again from the start.
     */
    public void fileInvalid() {
        localFilePath = "";
        blockId = "";
        blockDownSize = "";
        fileSize = 0;
        isDownload = false;
    }

    @Override
    public String toString() {
        return "UpdateInfo{id=" + id + ", model='" + model + "', version='" + version + "', md5Code='" + md5Code
                + "', downloadUrl='" + downloadUrl + "', updateType=" + updateType + ", isNeedUpdate=" + isNeedUpdate
                + ", isDownload=" + isDownload + ", fileName='" + fileName + "', localFilePath='" + localFilePath
                + "', blockId='" + blockId + "', blockDownSize='" + blockDownSize + "', fileSize=" + fileSize + '}';
    }
}
