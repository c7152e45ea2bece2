/*
 * Decides whether a camera or its eDog unit needs a firmware update, downloads the firmware file
 * and pushes it to the camera. checkIsNeedUpdateCamera syncs each server-provided UpdateInfo into
 * a per-model record in UpdateDao. downloadNewVersion then works only from that stored record, and
 * startDownload writes the file path, completion flag and resumable block state back to it.
 * uploadNewVersion sends the downloaded file through CameraServer. The expected order is check,
 * then download, then upload, and the server is a lazily created singleton whose access OnAuthent
 * gates by module name.
 */
package com.rendara.sdk.update;

import com.rendara.sdk.base.BaseServer;
import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.utils.CommonUtil;
import com.rendara.sdk.base.utils.StringUtils;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.update.db.UpdateDao;
import com.rendara.sdk.update.model.UpdateInfo;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.ParallelDownloader;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

public class UpdateServer extends BaseServer implements IUpdateAdapter {
    private static UpdateServer instance;

    private CameraServer cameraServer;

    private UpdateDao updateDao;

    /**
     * Set only while startDownload runs and cleared in its finally block.
     */
    private ParallelDownloader parallelDownloader = null;

    @Override
    protected boolean OnAuthent() {
        VLog.v("UpdateServer", "OnAuthent accessAuthentication. = " + accessAuthentication + ", model = sdk_vcam_update, index = " + accessAuthentication.getModuleValidList().indexOf("sdk_vcam_update"));
        return accessAuthentication.isValid() && accessAuthentication.getModuleValidList().indexOf("sdk_vcam_update") != -1;
    }

    @Override
    protected String getOnAuthentIllegelMsg() {
        return "Update module authorization illegal.";
    }

    private UpdateServer(String moduleName) {
        super(moduleName);
        init();
    }


    private void init() {
        cameraServer = CameraServer.intance();
        updateDao = new UpdateDao(context);
    }

    public static UpdateServer intance() {
        if (instance == null) {
            synchronized (UpdateServer.class) {
                if (instance == null) {
                    instance = new UpdateServer("sdk_vcam_update");
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when the stored version for the camera's model or its eDog model is newer than
     * the one running, or when the eDog reports status 1. As a side effect it keeps the per-model
     * record in step with info and notes whether the file is already on disk.
     */
    @Override
    public boolean checkIsNeedUpdateCamera(Camera current, UpdateInfo info) {


        UpdateInfo dbInfo;
        // A null info or one without a download URL is rejected before anything touches the
        // database.
        if (isUpdateInfoInvalid(info)) {
            VLog.e("UpdateServer", "isUpdateInfoInvalid true, return");
            return false;
        }

        boolean checkIsNeedUpdate = false;

        if (current == null) {
            VLog.v("UpdateServer", "camera == null return");
            return false;
        }

        // Only update types 1 and 2 are handled; any other type returns false without storing
        // info.
        if (info.updateType == 1 || info.updateType == 2) {
            VLog.v("UpdateServer", info.toString());
            dbInfo = updateDao.queryByModel(info.model);
            if (dbInfo == null) {
                updateDao.insert(info);
                dbInfo = info;
            } else if (isNeedUpdateDbInfo(dbInfo, info)) {
                VLog.v("UpdateServer", "isNeedUpdateDbInfo(dbInfo, info)");
                info.id = dbInfo.id;
                info.fileInvalid();
                updateDao.updateByModel(info);
                dbInfo = info;
            }
            // The record's model is matched, ignoring case, first against the camera itself and
            // then against its eDog model.
            if (dbInfo.model.equalsIgnoreCase(current.model)) {
                if (isLower(current.camVersionInfo.cameraVersion, dbInfo.version)) {
                    dbInfo.isNeedUpdate = true;
                    checkIsNeedUpdate = true;
                    // If no file exists at localFilePath, the record is marked not downloaded and
                    // given a fresh relative file name before it is saved.
                    File file = new File(dbInfo.localFilePath);
                    if (!file.exists()) {
                        dbInfo.fileInvalid();
                        dbInfo.isDownload = false;
                        // The name is the model plus "/big" plus the URL's last segment with its
                        // slash: model X1 and URL .../fw/a.bin give X1/big/a.bin, which
                        // startDownload resolves under the SDK cache root.
                        dbInfo.fileName = dbInfo.model + "/big" + dbInfo.downloadUrl.substring(dbInfo.downloadUrl.lastIndexOf("/"));
                        updateDao.updateByModel(dbInfo);
                    } else {
                        dbInfo.isDownload = true;
                    }
                }
                VLog.v("UpdateServer", "current.vyou.dev.version:" + current.camVersionInfo.cameraVersion + " server.info:" + info);
            } else if (dbInfo.model.equalsIgnoreCase(current.camVersionInfo.eDogModel)) {
                if (isLower(current.camVersionInfo.eDogVersion, dbInfo.version)) {
                    checkIsNeedUpdate = true;
                    info.isNeedUpdate = true;
                    File file = new File(dbInfo.localFilePath);
                    VLog.d("UpdateServer", "file.exists():" + file.exists());
                    if (!file.exists()) {
                        dbInfo.fileInvalid();
                        // Here a missing URL leaves the file name unchanged, yet the record is
                        // still saved.
                        if (dbInfo.downloadUrl != null) {
                            dbInfo.isDownload = false;
                            dbInfo.fileName =  dbInfo.model + "/big" + dbInfo.downloadUrl.substring(dbInfo.downloadUrl.lastIndexOf("/"));
                        }

                        updateDao.updateByModel(dbInfo);
                    } else {
                        VLog.d("UpdateServer", "info.isDownload:" + info.isDownload);
                        dbInfo.isDownload = true;
                    }
                    VLog.d("UpdateServer", "info.isDownload:" + info.isDownload);
                } else if (current.camVersionInfo.eDogStatus == 1) {//1可以升级到新版本
                    dbInfo.isNeedUpdate = true;
                    checkIsNeedUpdate = true;
                }
                VLog.v("UpdateServer", "current.vyou.edog.version:" + current.camVersionInfo.eDogVersion + " server.info:" + info);
            }
        }

        return checkIsNeedUpdate;
    }


    @Override
    public void downloadNewVersion(UpdateInfo info,DownloadProgressListener listener){

        // Download state comes from the stored record, not the passed info, and an
        // already-downloaded record is skipped. Without a record (no check stored one) there is
        // no file name to download to: an error.
        UpdateInfo dbInfo = updateDao.queryByModel(info.model);
        if(dbInfo!=null && dbInfo.isDownload){
            VLog.v("UpdateServer", "dbInfo.isDownload return");
            return;
        }else if(dbInfo==null){
            if(listener!=null){
                listener.onDownError(new TransportException("no update record of model " + info.model));
            }
        }else{
            startDownload(dbInfo, listener);
        }

    }

    @Override
    public void uploadNewVersion(Camera camera, UpdateInfo info,OnFileLoadListener listener) {
        // Does nothing unless the passed info says it is downloaded and its local file still
        // exists. Upload failures are only logged, not rethrown.
        if(info!=null && info.isDownload){
            File localFile = new File(info.localFilePath);
            if(!localFile.exists()){
                VLog.v("UpdateServer", "!localFile.exists() return");
                return ;
            }
            try {
                cameraServer.upload(camera,localFile, info.fileName, info.md5Code, listener);
            } catch (TransportException e) {
                VLog.e("UpdateServer", e.toString());
            }
        }
    }

    private boolean isUpdateInfoInvalid(UpdateInfo info) {
        return info == null || info.downloadUrl == null || "".equals(info.downloadUrl);
    }

    private boolean isNeedUpdateDbInfo(UpdateInfo dbInfo, UpdateInfo info) {
        // The record is replaced when the version differs ignoring case, or when both checksums
        // are present and differ; a missing checksum on either side never triggers it.
        return !dbInfo.version.equalsIgnoreCase(info.version) || (dbInfo.md5Code != null && info.md5Code != null && !dbInfo.md5Code.equals(info.md5Code));
    }

    /**
     * True when veriosn is older than newVer. An empty current version counts as older and is
     * checked before newVer, so two empty strings give true; otherwise an empty newVer gives
     * false.
     */
    public static boolean isLower(String veriosn, String newVer) {
        if (StringUtils.isEmpty(veriosn)) {
            return true;
        } else if (StringUtils.isEmpty(newVer)) {
            return false;
        }

        int r = CommonUtil.versionCompare(veriosn, newVer);
        // When versionCompare reports a tie, plain string order decides, so identical strings give
        // false.
        if (r == 0) {
            return veriosn.compareTo(newVer) < 0;
        }
        return r < 0;
    }

    private void startDownload(UpdateInfo dbInfo, DownloadProgressListener listener) {
            // fileName is relative, for example X1/big/a.bin under the SDK cache root.
            File file = new File(DDPSDK.getSDKCacheRootDir()+File.separator+dbInfo.fileName);

			// The path is stored before downloading, so the finally block saves it even when the
			// download throws.
			dbInfo.localFilePath = file.getPath();

            VLog.d("UpdateServer","startDownloadFw info:"+dbInfo.toString());
            try{
                // Passing the stored blockId and blockDownSize lets an interrupted download
                // continue from its saved blocks.
                parallelDownloader = new ParallelDownloader(dbInfo.downloadUrl, dbInfo.blockId, dbInfo.blockDownSize, file,1);
                dbInfo.fileSize = parallelDownloader.getFileSize();
                parallelDownloader.startDownload(listener);
                // A finished download is recorded, so that uploadNewVersion takes the record;
                // a stopped one keeps its blocks to resume from.
                dbInfo.isDownload = parallelDownloader.isDownFinish;
                String[] blocks = parallelDownloader.getBlockIdsAndSizes();
                // Index 0 holds the block ids and index 1 their downloaded sizes; both are saved
                // for the next resume.
                dbInfo.blockId = blocks[0];
                dbInfo.blockDownSize = blocks[1];
            }catch(Exception e){
                VLog.e("UpdateServer",e);
            }finally{
                // Whatever happened, the downloader reference is dropped and the record is written
                // back with any new path, size and block state.
                parallelDownloader = null;
                updateDao.updateByModel(dbInfo);
            }
    }

    /**
     * Direct DAO access for callers that manage records themselves; these bypass the sync rules of
     * checkIsNeedUpdateCamera.
     */
    public UpdateInfo queryByModel(String model){
        return updateDao.queryByModel(model);
    }

    public void inset(UpdateInfo info){
        updateDao.insert(info);
    }

    public void updateByModel(UpdateInfo info){
        updateDao.updateByModel(info);
    }
}
