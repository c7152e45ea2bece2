/*
 * Reconciles the image and video index database with the files on disk, on a background thread
 * started by the constructor. The thread first runs syncDbWithFiles, which deletes truncated,
 * unfinished or tiny files, indexes new ones and marks index records whose files are gone. It then
 * calls the subclass hook onSyncCompleted. Last, it deletes thumbnail cache files that belong to
 * none of the surviving records. Both DAOs are shared with subclasses and are used from that
 * thread.
 */
package com.rendara.sdk.cam.resmgr;

import android.text.TextUtils;

import com.rendara.sdk.cam.resmgr.dao.ImageDao;
import com.rendara.sdk.cam.resmgr.dao.VideoDao;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.rendara.sdk.cam.resmgr.model.GpsLatLng;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cam.resmgr.utils.UtilTrack;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资源索引管理抽象类，负责资源文件索引的管理
 */
abstract class BaseResourceManager{
    /**
     * 图片索引操作类
     */
    ImageDao imageDao;
    /**
     * 视频索引操作类
     */
    VideoDao videoDao;

    /**
     * The thread starts inside this constructor, so onSyncCompleted may run before a subclass
     * constructor has finished assigning its own fields.
     */
    BaseResourceManager(ImageDao imageDao, VideoDao videoDao) {
        this.imageDao = imageDao;
        this.videoDao = videoDao;

        new Thread("ResResume") {
            @Override
            public void run() {
                //视频文件的完整路径和状体
                HashMap<String, BaseFile> videoFiles = new HashMap<>();
                //图片文件的完整路径和状体
                HashMap<String, BaseFile> imageFiles = new HashMap<>();
                //同步resource和索引文件
                syncDbWithFiles(videoFiles, imageFiles);

                // Runs on the ResResume thread before thumbnail cleanup. By now both maps hold
                // only records whose files are still on disk.
                onSyncCompleted();

                //清理多余的缩略图缓存
                HashSet<String> curThumbFiles = new HashSet<>();
                // Each surviving record reports its thumbnail path through updateThumb. Cache
                // files are matched against File.getAbsolutePath, so only exact string matches are
                // kept.
                for(String path : videoFiles.keySet()){
                    String thumbPath = videoFiles.get(path).updateThumb();
                    curThumbFiles.add(thumbPath);
                }
                for(String path : imageFiles.keySet()){
                    String thumbPath = imageFiles.get(path).updateThumb();
                    curThumbFiles.add(thumbPath);
                }
                // Any "_thumb.JPG" file not claimed above is deleted, including thumbnails of
                // records removed during the sync.
                for(File file : listThumbCacheFiles()){
                    if(!curThumbFiles.contains(file.getAbsolutePath())){
                        file.delete();
                    }
                }
            }
        }.start();
    }

    abstract void onSyncCompleted();

    /**
     * 获取缩略图缓存子目录下的缩略图文件
     */
    List<File> listThumbCacheFiles() {
        // Scans only one level of subdirectories under the thumbnail cache parent. Entries
        // directly in the parent are plain files, so listFiles returns null for them and they are
        // skipped. The suffix test is case-sensitive.
        File file = null;
        ArrayList<File> files = new ArrayList<>();
        File[] fileArrays = null;
        file = new File(UtilPath.getThumbCacheParent());
        fileArrays = file.listFiles();
        if (fileArrays == null)
            return files;
        for (File curFile : fileArrays) {
            File[] subFileArrays = curFile.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.endsWith("_thumb.JPG")) {
                        return true;
                    }
                    return false;
                }
            });
            if (subFileArrays == null)
                continue;

            for (File subFile : subFileArrays) {
                if (subFile.isFile()) {
                    files.add(subFile);
                }
            }
        }
        return files;
    }

    /**
     * 遍历指定目录的子目录下除.nomedia以外的文件
     *
     * @param parentdir 父目录
     * @return 该目录下的文件们
     */
    List<File> listFilesInSubDirs(String parentdir) {
        // Only files exactly one level below parentdir are returned. Deeper folders, such as each
        // subdirectory's cache folder, fail the isFile test and are not listed.
        File file = null;
        ArrayList<File> files = new ArrayList<>();
        File[] fileArrays = null;
        file = new File(parentdir);
        fileArrays = file.listFiles();
        if (fileArrays == null)
            return files;
        for (File curFile : fileArrays) {
            File[] subFileArrays = curFile.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.equals(".nomedia")) {
                        return false;
                    }
                    return true;
                }
            });
            if (subFileArrays == null)
                continue;

            for (File subFile : subFileArrays) {
                if (subFile.isFile()) {
                    files.add(subFile);
                }
            }
        }
        return files;
    }

    /**
     * 列出录像目录各子目录下cache目录中的文件路径
     */
    List<String> listTrunkVideoCacheNames() {
        // Looks only in a folder named cache inside each subdirectory of the video root. Those
        // files are not in listFilesInSubDirs output, because cache is itself a directory.
        File file = null;
        ArrayList<String> names = new ArrayList<>();
        File[] fileArrays = null;
        file = new File(UtilPath.getTrunkVideo());
        fileArrays = file.listFiles();
        if (fileArrays == null)
            return names;

        // Returns full paths, so callers can delete them; compare by File.getName.
        for (File curFile : fileArrays) {
            String parentPath = curFile.getAbsolutePath();
            String[] subNames = new File(parentPath + "/cache/").list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !name.equals(".nomedia");
                }
            });
            if (subNames == null)
                continue;
            for (String subName : subNames) {
                names.add(parentPath + "/cache/" + subName);
            }
        }
        return names;
    }

    /**
     * 与文件系统同步
     */
    private void syncDbWithFiles(HashMap<String, BaseFile> videoFiles, HashMap<String, BaseFile> imageFiles) {
        // Fills the caller's maps, keyed by absolute path. If two database records share a path,
        // the later one from queryAll replaces the earlier.
        List<File> files;
        //从数据库获取视频和图片列表
        HashMap<String, BaseFile> dbVideos = new HashMap<>();
        HashMap<String, BaseFile> dbImages = new HashMap<>();
        // 获取视频索引列表
        List<EventVideo> videos = videoDao.queryAll();
        // 获取图片的索引列表
        List<EventImage> images = imageDao.queryAll();
        for (EventVideo video : videos) {
            dbVideos.put(video.filePath, video);
        }
        for (EventImage image : images) {
            dbImages.put(image.filePath, image);
        }
        // The caller's maps start with every indexed record. Records whose files are missing or
        // were deleted are removed at the end, so each key from dbVideos and dbImages is present
        // until then.
        videoFiles.putAll(dbVideos);
        imageFiles.putAll(dbImages);

        //存放真实存在的文件，索引记录不在这些文件中，需要删除
        HashSet<String> existHashVideos = new HashSet<>();
        HashSet<String> existHashAvPhotos = new HashSet<>();

        //录像路径
        files = listFilesInSubDirs(UtilPath.getTrunkVideo());
        //录像缓存目录下的文件名
        List<String> trunkcacheFileNames = listTrunkVideoCacheNames();
        List<String> trunkcacheFilePaths = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile())
                    continue;
                String filePath = file.getAbsolutePath();
                existHashVideos.add(filePath);
                if (dbVideos.containsKey(filePath)) {
                    EventVideo data = (EventVideo) dbVideos.get(filePath);
                    // A file shorter than its recorded size, or a record not in the complete
                    // state, counts as a broken download. For example, a record of 2000000 bytes
                    // with 1500000 bytes on disk loses the file and becomes STATE_UN_DOWN.
                    if (file.length() < data.fileSize || data.fileState != BaseFile.STATE_COMPLETE) {
                        FileUtils.deleteFile(filePath);
                        existHashVideos.remove(filePath);
                        data.fileState = BaseFile.STATE_UN_DOWN;
                        videoDao.update(data);
                    }else{
                        // Holds a bare name, not a path. The loop after the scan compares it to
                        // each cache file's getName, so this video's cache entry is spared.
                        trunkcacheFilePaths.add(data.getThumbVideoName());
                    }
                } else {
                    // 将视频文件插入数据库中
                    if (file.length() < 1000) {// 视频文件小于1k，删除
                        FileUtils.deleteFile(filePath);
                        existHashVideos.remove(filePath);
                    } else {
                        EventVideo video = new EventVideo(file);
                        video.albumsId = Album.getAlbumByPath(video.filePath).id;
                        video.fileState = BaseFile.STATE_COMPLETE;
                        //解析文件中的信息
                        SimpleDateFormat nameTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        // Groups: 5 is the 14-digit yyyyMMddHHmmss stamp, 16 and 19 are the two
                        // optional digit runs, and 22 is the extension. The name is uppercased
                        // first, so lowercase extensions also match.
                        Pattern filePattern = Pattern.compile("((G|N|L|UE|ND)?)((_)?)((19|20)[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])(0[0-9]|1[0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))_((B|S|T)?)((_)?)([0-9]{0,5})((_)?)([0-9]{0,5})((_S)?).(FLV|MP4)");
                        Matcher matcher = filePattern.matcher(file.getName().toUpperCase());
                        if (matcher.matches()) {
                            try {
                                // Group 19 is read as seconds, so a second run of 60 gives a
                                // duration of 60000 ms. On a parse failure the error is logged and
                                // the values already on video stay.
                                video.time = nameTimeFormat.parse(matcher.group(5)).getTime();
                                if (!TextUtils.isEmpty(matcher.group(19)))
                                    video.duration = Long.parseLong(matcher.group(19)) * 1000;
                            } catch (Exception e) {
                                VLog.e("ResResume", e.toString());
                            }
                        }
                        // Adding the new record to videoFiles lets its thumbnail survive the
                        // cleanup in the constructor.
                        videoFiles.put(video.filePath, video);
                        videoDao.insert(video);
                        trunkcacheFilePaths.add(video.getThumbVideoName());
                    }
                }
            }
        }

        // Must run after the whole video pass, since the set of kept names is complete only then.
        // Cache files of deleted or unmatched videos are removed.
        for (int i = 0; i < trunkcacheFileNames.size(); i++) {
            if(!trunkcacheFilePaths.contains(new File(trunkcacheFileNames.get(i)).getName())) {
                FileUtils.deleteFile(trunkcacheFileNames.get(i));
            }
        }

        //图片路径
        files = listFilesInSubDirs(UtilPath.getTrunkImage());
        if (files != null) {
            for (File file : files) {
                if (!file.isFile())
                    continue;
                String filePath = file.getAbsolutePath();
                existHashAvPhotos.add(filePath);
                if (dbImages.containsKey(filePath)) {
                    EventImage data = (EventImage) dbImages.get(filePath);
                    // Same test as for videos, but images have no cache folder to keep in step.
                    if (file.length() < data.fileSize || data.fileState != BaseFile.STATE_COMPLETE) {
                        FileUtils.deleteFile(filePath);
                        existHashAvPhotos.remove(filePath);
                        data.fileState = BaseFile.STATE_UN_DOWN;
                        imageDao.update(data);
                    }
                } else {
                    // 将图片文件插入数据库中
                    if (file.length() < 1000) {// 图片文件小于1k，删除
                        FileUtils.deleteFile(filePath);
                        existHashAvPhotos.remove(filePath);
                    } else {
                        EventImage photo = new EventImage(file);
                        photo.albumsId = Album.getAlbumByPath(photo.filePath).id;
                        // Coordinates are set only when the JPEG yields a position; otherwise the
                        // constructor's values stay.
                        GpsLatLng position = UtilTrack.getGpsByJpegFile(file.getAbsolutePath());
                        if (position != null) {
                            photo.latitude = position.latitude;
                            photo.longitude = position.longitude;
                        }
                        // A window of 5000 ms either side of the photo time; a photo at T searches
                        // T-5000 to T+5000. Because the video pass runs first, videos indexed
                        // above can already be found here.
                        long startTime = photo.time - 5 * 1000, endTime = photo.time + 5 * 1000;
                        photo.attachVideo = videoDao.getPathByTimeSpan(photo.cameraMAC, startTime, endTime);
                        photo.fileState = BaseFile.STATE_COMPLETE;
                        imageFiles.put(photo.filePath, photo);
                        imageDao.insert(photo);
                    }
                }
            }
        }
        /**
         * 删除文件中不存在的图片视频数据库信息
         */
        Set<String> videoPaths = dbVideos.keySet();
        Set<String> imagePaths = dbImages.keySet();
        for (String path : videoPaths) {
            if (!existHashVideos.contains(path)) {
                BaseFile videoData = videoFiles.remove(path);
                // remove never returns null here, because every dbVideos key was copied into
                // videoFiles. Only complete records are marked deleted; records just set to
                // STATE_UN_DOWN keep that state.
                if (videoData.fileState == BaseFile.STATE_COMPLETE) {
                    videoData.fileState = BaseFile.STATE_DELETED;
                    videoDao.update((EventVideo) videoData);
                }
            }
        }
        for (String path : imagePaths) {
            if (!existHashAvPhotos.contains(path)) {
                BaseFile photoData = imageFiles.remove(path);
                // The same rule as for videos: only complete image records become STATE_DELETED,
                // and each missing path is also dropped from imageFiles.
                if (photoData.fileState == BaseFile.STATE_COMPLETE) {
                    photoData.fileState = BaseFile.STATE_DELETED;
                    imageDao.update((EventImage) photoData);
                }
            }
        }
    }
}
