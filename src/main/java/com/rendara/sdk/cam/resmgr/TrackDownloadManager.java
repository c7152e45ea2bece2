/*
 * Runs two background threads that download track files from the camera through CameraServer: one
 * for GPS and event files, one for sensor files. Tar archives are unpacked into each track's
 * folder, and parsed GPS records are folded into the stored Track's statistics and its compressed
 * path file. Both threads take TrackState work from the shared TrackSyncer and return at their
 * next check once stopDownload or reset clears the running flag. The GPS thread moves each
 * TrackState's cutoffTime forward as files complete. buildTrackStats then reads only files after
 * the stored ready time and saves the new cutoff as the ready time. recoverLocalTracks rebuilds
 * Track rows from GPS_ text files in the camera's track folder that the DAO does not yet
 * reference.
 */
package com.rendara.sdk.cam.resmgr;

import android.text.TextUtils;

import com.rendara.sdk.base.utils.CommonUtil;
import com.rendara.sdk.cam.resmgr.model.EventPoint;
import com.rendara.sdk.cam.resmgr.model.Gprmc;
import com.rendara.sdk.cam.resmgr.model.Track;
import com.rendara.sdk.cam.resmgr.utils.UtilLatlng;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cam.resmgr.utils.UtilTrack;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TrackDownloadManager {
    private String logTag = "TrackDownMgr";
    CameraServer cameraServer;
    /**
     * Supplies the TrackDao used for every read and write here, and the trackStateCallback that
     * reports downloaded and deleted tracks.
     */
    ResSyncManager trackService;
    Camera camera;
    TrackSyncer trackSyncer;
    /**
     * Both download loops read this flag, and so does each listener's onLoad, which cancels the
     * running download when it is false.
     */
    private boolean running = false;
    /**
     * Set when the GPS thread is launched and cleared in that thread's finally block, so
     * startDownload cannot start a second GPS thread while one is alive.
     */
    boolean gpsStarted = false;
    boolean sensorStarted = false;

    TrackDownloadManager(CameraServer cameraServer, ResSyncManager trackService, Camera camera) {
        this.cameraServer = cameraServer;
        this.trackService = trackService;
        this.camera = camera;
        // Shares the service's DAO, so TrackStates built by the syncer and the statistics written
        // here act on the same Track rows.
        trackSyncer = new TrackSyncer(camera, trackService.trackDao, trackService);
    }

    /**
     * Each thread starts at most once while its started flag is set. A flag is cleared when its
     * loop ends, so a later call starts the thread again.
     */
    void startDownload() {
        // Must be set before the threads start, because both loops return as soon as they see it
        // false.
        running = true;
        startGpsDownload();
        startSensorDownload();
    }

    void stopDownload() {
        running = false;
    }

    void reset() {
        stopDownload();
        // The new syncer holds no TrackStates, so its next-pending methods return null until
        // syncTrackFiles feeds it files.
        trackSyncer = new TrackSyncer(camera, trackService.trackDao, trackService);
    }

    /**
     * GPS、传感器文件
     *
     * @param track
     * @param trackFile
     */
    private void unpackTrackFile(TrackState track, TrackFile trackFile) {
        // Only the two tar types are unpacked; for every other type, including event files, the
        // method does nothing.
        switch (trackFile.type) {
            case SENSOR_TAR:
            case GPS_TAR: {
                File f = new File(trackFile.locaPath);
                // Any file under 100 bytes is deleted and not unpacked.
                if (f.length() < 100) {//NOTE:暂时用100bytes判断，有待完善判断规则
                    f.delete();
                    VLog.e(logTag, trackFile.locaPath + " file length exception.");
                    return;
                }

                String tarPath = trackFile.locaPath;
                // A downloaded file without a .tar suffix is renamed to tempfile.tar in the track
                // folder, so unTar is always handed a name ending in .tar.
                if (!tarPath.endsWith(".tar")) {
                    tarPath = track.getDirPath() + "tempfile.tar";
                    f.renameTo(new File(tarPath));
                }
                boolean ret = CommonUtil.unTar(tarPath, track.getDirPath(), true);
                // On a failed unpack the archive is deleted, so nothing partial of it stays on
                // disk.
                if (!ret) {
                    FileUtils.deleteFile(tarPath);
                    VLog.e(logTag, tarPath + " unTar fail. delete it.");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 下载传感器文件
     */
    private final void startSensorDownload() {
        if (sensorStarted) {
            return;
        }

        sensorStarted = true;
        // Each thread keeps its own currentTrack, currentFile and failure counts. The listener
        // acts on currentTrack and currentFile, so they must still name the file being downloaded
        // when a callback arrives.
        new Thread("downloadSensor") {
            TrackState currentTrack;
            TrackFile currentFile;
            // Counts failures per local path. The entry is removed on finish, on cancel, or when
            // the third failure makes the loop give up on that file.
            HashMap<String, Integer> failCounts = new HashMap<>();

            OnFileLoadListener loadListener = new OnFileLoadListener() {

                @Override
                public void onFinish(FileLoadTask task) {
                    failCounts.remove(task.locaPath);
                    // The file leaves the track before it is unpacked, so a file that fails to
                    // unpack is not fetched again by this loop.
                    currentTrack.removeTrackFile(currentFile);
                    unpackTrackFile(currentTrack, currentFile);
                }

                @Override
                public void onLoad(FileLoadTask task) {
                    if (!running) {
                        task.cancel();
                    }
                }

                @Override
                public void onException(FileLoadTask task, Exception e) {
                    // Example: the first failure stores 1, and the file stays in the track to be
                    // retried. The third failure reaches 3, so the entry is dropped and the file
                    // is removed from the track, letting the loop move on.
                    if (!failCounts.containsKey(task.locaPath)) {
                        failCounts.put(task.locaPath, 1);
                    } else {
                        int count = failCounts.get(task.locaPath);
                        failCounts.put(task.locaPath, ++count);
                    }
                    if (failCounts.get(task.locaPath) >= 3) {
                        failCounts.remove(task.locaPath);
                        currentTrack.removeTrackFile(currentFile);
                    }

                    // The partial file is deleted on every failure; otherwise the exists check in
                    // the loop would treat it as already downloaded.
                    new File(task.locaPath).delete();
                }

                @Override
                public void onCancel(FileLoadTask task) {
                    // A cancel resets the count and deletes the partial file, so a later run
                    // downloads it from scratch.
                    failCounts.remove(task.locaPath);
                    new File(task.locaPath).delete();
                }

                @Override
                public void onStart(FileLoadTask task) {
                }
            };

            @Override
            public void run() {
                try {
                    downloadLoop();
                } catch (Exception e) {
                } finally {
                    sensorStarted = false;
                }
            }

            void downloadLoop() {
                // Returns the most recently created TrackState that still has sensor files, or
                // null when there are none or syncing is disabled.
                currentTrack = trackSyncer.nextPendingSensorTask();
                while (currentTrack != null) {
                    currentFile = currentTrack.getFirstSensorFile();
                    while (currentFile != null) {
                        if (!running)
                            return;
                        File dstFile = new File(currentFile.locaPath);
                        // A file already on disk counts as done and is only removed from the
                        // track.
                        if (!dstFile.exists()) {
                            try {
                                cameraServer.download(camera, currentFile.name, dstFile, 1, loadListener);
                            } catch (Exception e) {
                                VLog.e("trackDownMgr.downloadHistory", e);
                                // An exception thrown by download is passed to onException with a
                                // task for the same path, so it counts toward the three-failure
                                // limit.
                                loadListener.onException(new FileLoadTask(0, currentFile.locaPath, currentFile.name), e);
                            }
                        } else {
                            currentTrack.removeTrackFile(currentFile);
                        }
                        // The list is read again after each attempt. A file that has failed fewer
                        // than three times is still first, so it is retried at once.
                        currentFile = currentTrack.getFirstSensorFile();
                    }
                    if (!running)
                        return;
                    currentTrack = trackSyncer.nextPendingSensorTask();
                }
            }
        }.start();
    }

    /**
     * 下载GPS文件
     */
    private final void startGpsDownload() {
        if (gpsStarted) {
            return;
        }

        gpsStarted = true;
        // Works like the sensor thread, except that progress on plain GPS files is recorded by
        // moving cutoffTime forward instead of removing the file. Statistics are built after each
        // track's files.
        new Thread("downloadGps") {
            TrackState currentTrack;
            TrackFile currentFile;
            HashMap<String, Integer> failCounts = new HashMap<>();

            OnFileLoadListener loadListener = new OnFileLoadListener() {

                @Override
                public void onFinish(FileLoadTask task) {
                    failCounts.remove(task.locaPath);
                    // For event files this unpack step does nothing. An event file's points go to
                    // the Track and the file is removed; any other file moves cutoffTime to its
                    // end time before the loop calls getCurrentFile again.
                    unpackTrackFile(currentTrack, currentFile);
                    if (currentFile.type == ResFile.RES_TYPE.TRACK_EVENT) {
                        attachEventPoints(currentTrack, currentFile);
                        currentTrack.removeTrackFile(currentFile);
                    } else
                        currentTrack.cutoffTime = currentFile.getEndTime();
                }

                @Override
                public void onLoad(FileLoadTask task) {
                    if (!running) {
                        task.cancel();
                    }
                }

                @Override
                public void onException(FileLoadTask task, Exception e) {
                    // Counts failures per path the same way as the sensor listener, allowing three
                    // attempts.
                    if (!failCounts.containsKey(task.locaPath)) {
                        failCounts.put(task.locaPath, 1);
                    } else {
                        int count = failCounts.get(task.locaPath);
                        failCounts.put(task.locaPath, ++count);
                    }
                    if (failCounts.get(task.locaPath) >= 3) {
                        failCounts.remove(task.locaPath);
                        currentTrack.removeTrackFile(currentFile);
                        // Its span counts as passed, as for a file found on disk, so the track
                        // can still end.
                        currentTrack.cutoffTime = Math.max(currentTrack.cutoffTime, currentFile.getEndTime());
                    }

                    new File(task.locaPath).delete();
                }

                @Override
                public void onCancel(FileLoadTask task) {
                    failCounts.remove(task.locaPath);
                    new File(task.locaPath).delete();
                }

                @Override
                public void onStart(FileLoadTask task) {
                }
            };

            @Override
            public void run() {
                try {
                    downloadLoop();
                } catch (Exception e) {
                } finally {
                    gpsStarted = false;
                }
            }

            void downloadLoop() {
                currentTrack = trackSyncer.nextPendingGpsTask();
                while (currentTrack != null) {
                    currentFile = currentTrack.getCurrentFile();
                    while (currentFile != null && running) {
                        File dstFile = new File(currentFile.locaPath);
                        if (!dstFile.exists()) {
                            try {
                                cameraServer.download(camera, currentFile.name, dstFile, 1, loadListener);
                            } catch (Exception e) {
                                VLog.e("trackDownMgr.downloadHistory", e);
                                loadListener.onException(new FileLoadTask(0, currentFile.locaPath, currentFile.name), e);
                            }
                        } else {
                            // A file already present is taken as downloaded: its end time becomes
                            // the cutoff, and nothing is unpacked.
                            currentTrack.cutoffTime = currentFile.getEndTime();
                        }

                        currentFile = currentTrack.getCurrentFile();
                    }

                    // stats are built even when downloading was stopped
                    buildTrackStats(currentTrack);
                    if (!running)
                        return;
                    // The downloaded callback fires only for a track that has ended and is not
                    // recently active. Otherwise its TrackState stays pending, and a later
                    // nextPendingGpsTask can return it again.
                    if (!currentTrack.isRecentlyActive() && currentTrack.isTrackEnded()) {
                        trackService.trackStateCallback.onTrackDownloaded(currentTrack.track);
                    }
                    currentTrack = trackSyncer.nextPendingGpsTask();
                }
            }
        }.start();
    }

    /**
     * getGprmcByFlie fills eventPoints as it parses the file. The track is marked as containing
     * sensor data if any record carries gsensor, or if any event is a turn, acceleration or brake.
     * The |= keeps an earlier true, and the Track is written back through the DAO.
     */
    private void attachEventPoints(TrackState tsk, TrackFile gfile) {
        ArrayList<EventPoint> eventPoints = new ArrayList<>();
        List<Gprmc> gprmcs = UtilTrack.getGprmcByFlie(tsk.cameraMac,
                new File(gfile.locaPath), eventPoints);
        boolean containSensor = false;
        for (Gprmc gprmc : gprmcs) {
            if (gprmc.gsensor != null) {
                containSensor = true;
                break;
            }
        }
        if (!containSensor) {
            for (EventPoint evt : eventPoints) {
                // event types 4, 5 and 6 count as sensor data
                switch (evt.type) {
                    case EventPoint.TYPE_TURN:
                    case EventPoint.TYPE_ACCELERATION:
                    case EventPoint.TYPE_BRAKES:
                        containSensor = true;
                        break;
                    default:
                        break;
                }
            }
        }
        Track track = tsk.track;
        track.isContainSensor |= containSensor;
        track.eventPoints.addAll(eventPoints);
        trackService.trackDao.update(track);

    }

    private void buildTrackStats(TrackState tsk) {
        Track track = tsk.track;
        // Reads only files after the stored ready time. Every exit sets the ready time to
        // cutoffTime, so each pass adds only new files to the Track's running totals.
        List<TrackFile> gfiles = tsk.listGpsFilesAfter(
                trackService.trackDao.getReadyTime(track.id));
        int speedPeak = 0;
        double evationPeak = 0;
        double evationSum = 0, evationLowly = 0, evationClimb = 0;
        int evationCount = 0;
        double mileage = 0;
        boolean containSensor = false;
        Gprmc startRmc = null, endRmc = null;
        List<EventPoint> newEvents = new ArrayList<>();
        List<Gprmc> compressGprmcs = new ArrayList<>();
        try {
            for (TrackFile gfile : gfiles) {
                List<EventPoint> eventPoints = new ArrayList<>();
                List<Gprmc> gprmcs = UtilTrack.getGprmcByFlie(tsk.cameraMac,
                        new File(gfile.locaPath), eventPoints);
                newEvents.addAll(eventPoints);

                if (gprmcs.isEmpty()) {
                    continue;
                }

                Iterator<Gprmc> iterator = gprmcs.iterator();
                while (iterator.hasNext()) {
                    Gprmc gprmc = iterator.next();
                    // Keeps records whose time lies within the file's span, ends included.
                    // Example: start 1000 and duration 60000 keep times 1000 through 61000.
                    if (gprmc.time < gfile.start || gprmc.time > gfile.start + gfile.duration) {
                        iterator.remove();
                        continue;
                    }
                    // The first kept record seeds both ends, so the first distance added is zero.
                    // endRmc carries over between files, so the gap from one file's last point to
                    // the next file's first point is counted in mileage.
                    if (startRmc == null) {
                        startRmc = gprmc;
                        endRmc = gprmc;
                    }

                    speedPeak = Math.max(speedPeak, gprmc.speed);
                    mileage += UtilLatlng.distance(endRmc, gprmc);
                    if (!containSensor && gprmc.gsensor != null &&
                            gprmc.gsensor.isValid) {
                        containSensor = true;
                    }

                    if (gprmc.gpgga != null && gprmc.isValid) {
                        evationCount ++;
                        evationSum+=gprmc.gpgga.elevation;
                        // The low is the least elevation read; the peak starts at 0, so it is
                        // never below 0.
                        evationLowly = evationCount == 1 ? gprmc.gpgga.elevation : Math.min(evationLowly,gprmc.gpgga.elevation);
                        evationPeak = Math.max(Math.max(evationPeak,gprmc.gpgga.elevation),gprmc.gpgga.elevation);

                        // Climb adds only rises between consecutive records that both have valid
                        // elevation. Example: 100, then 103, then 101 gives a climb of 3.
                        if(endRmc.gpgga != null && endRmc.isValid
                                && gprmc.gpgga.elevation > endRmc.gpgga.elevation){
                            evationClimb += (gprmc.gpgga.elevation- endRmc.gpgga.elevation);
                        }
                    }
                    endRmc = gprmc;
                }
                // Each file's kept records are compressed on their own before being collected.
                compressGprmcs.addAll(UtilTrack.compresGprmcs(gprmcs));

            }

            // When no record was kept, only the ready time advances and the Track itself is left
            // unchanged.
            if (compressGprmcs.isEmpty()) {
                trackService.trackDao.setReadyTime(track.id, tsk.cutoffTime);
                return;
            }
            //压缩
            compressGprmcs.addAll(0, UtilTrack.getGprmcByFlie(tsk.cameraMac, new File(tsk.getFullPath())));
            compressGprmcs = UtilTrack.compresGprmcs(compressGprmcs, TrackSyncer.compressTolerance);
            UtilTrack.gprmcSave(compressGprmcs, new File(tsk.getFullPath()));

            if (evationCount > 0) {
                // The stored low is merged only if the track already had elevation; otherwise this
                // pass's low replaces it.
                track.elevationLowly = track.isContainElevation ? Math.min(track.elevationLowly, evationLowly) : evationLowly;
            }
            track.isContainElevation |= evationCount>0;
            track.isContainGps = true;
            track.isContainSensor |= containSensor;
            track.mileage += mileage;
            // Total mileage over this pass's time span only, in metres an hour. With mileage 2 and a
            // span of 600000 ms this gives 12. A zero span divides by zero and throws.
            track.speedAvg = (int) (track.mileage * 1000L * 3600 / (endRmc.time - startRmc.time));
            track.speedPeak = Math.max(track.speedPeak, speedPeak);
            track.elevationPeak = Math.max(track.elevationPeak, evationPeak);
            track.elevationClimb += evationClimb;

            try {
                // elevationStati holds "sum/count" from earlier passes, which is added so the
                // average covers every pass. Example: stored "300.0/3" plus this pass's sum 200
                // and count 2 gives 500/5 and an average of 100. If parsing fails, only this pass
                // counts.
                String[] eleSplit = track.elevationStati.split("/");
                evationSum+=Double.parseDouble(eleSplit[0]);
                evationCount+=Double.parseDouble(eleSplit[1]);
            }catch (Exception e){}

            track.elevationAvg = evationSum/evationCount;
            track.elevationStati = evationSum+"/"+evationCount;
            track.eventPoints.addAll(newEvents);

            // start point
            EventPoint points = EventPoint.build(EventPoint.TYPE_GPS_FIRST,startRmc.time,track.cameraMAC);
            points.setGprmc(startRmc);
            track.addEventPoint(points);

            // end point
            points = EventPoint.build(EventPoint.TYPE_GPS_LAST,endRmc.time,track.cameraMAC);
            points.setGprmc(endRmc);
            track.addEventPoint(points);

            // The name carries start time, length up to the cutoff in seconds, event count and
            // point count, as recoverLocalTracks reads it.
            String filename = "GPS_" + ResFile.formatTime(track.start) +
                    "_" + (tsk.cutoffTime - track.start) / 1000 +
                    "_" + track.eventPoints.size() +
                    "_" + compressGprmcs.size() + ".txt";
            track.pathDetail = tsk.getDirPath();
            // 删除原来压缩地址
            if (!TextUtils.isEmpty(track.pathCompress)) {
                new File(track.pathCompress).delete();
            }
            track.pathCompress = UtilPath.getTrack(tsk.cameraMac) + filename;
            FileUtils.copyFile(tsk.getFullPath(), track.pathCompress, true);
            trackService.trackDao.update(track);
            trackService.trackDao.setReadyTime(track.id, tsk.cutoffTime);
        } catch (Exception e) {
            VLog.e(logTag, e);
            // The ready time advances even on failure, so the files of this pass are not read
            // again.
            trackService.trackDao.setReadyTime(track.id, tsk.cutoffTime);
        }
    }

    void recoverLocalTracks() {
        File trackDir = new File(UtilPath.getTrack(camera.camFactoryInfo.mac));

        File[] files = trackDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        // Matches GPS_ followed by 14 digits of start time, 1 to 8 digits of seconds, and
        // optionally two more count fields. This is the name buildTrackStats writes.
        Pattern pattern = Pattern.compile("GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt");
        for (File file : files) {
            // Files already referenced as a compressed path are left alone; any other file whose
            // name does not match is deleted.
            if (trackService.trackDao.isContainCompress(file.getAbsolutePath())) {
                continue;
            }
            Matcher matcher = pattern.matcher(file.getName());
            if (!matcher.matches()) {
                file.delete();
                continue;
            }
            long time = ResFile.parseTime(matcher.group(1));
            // Example: 600 in the second field gives a duration of 600000 ms.
            long duration = Integer.parseInt(matcher.group(2)) * 1000;

            // A file that yields no GPS records is deleted.
            if (!saveRecoveredTrack(time, duration, camera.camFactoryInfo.mac, file)) {
                file.delete();
            }
        }
    }

    /**
     * Makes the same single pass over records as buildTrackStats, but with no time filter, and
     * inserts a new Track. pathCompress points at the scanned file itself, so the next
     * recoverLocalTracks run skips that file through isContainCompress.
     */
    private boolean saveRecoveredTrack(long startTime, long duration,
                                       String cameraMac, File gpsTxt) {
        List<EventPoint> newEvents = new ArrayList<>();
        List<Gprmc> gprmcs = UtilTrack.getGprmcByFlie(cameraMac, gpsTxt, newEvents);
        if (gprmcs.isEmpty()) {
            return false;
        }

        int evationCount = 0;
        double evationSum = 0, evationPeak = 0, evationLowly = 0, evationClimb = 0;
        int speedPeak = 0;
        double mileage = 0;
        Gprmc startRmc = null, endRmc = null;
        boolean containSensor = false;
        for (Gprmc gprmc : gprmcs) {
            if (startRmc == null) {
                startRmc = gprmc;
                endRmc = gprmc;
            }

            speedPeak = Math.max(speedPeak, gprmc.speed);
            mileage += UtilLatlng.distance(endRmc, gprmc);
            if (!containSensor && gprmc.gsensor != null &&
                    gprmc.gsensor.isValid) {
                containSensor = true;
            }

            if (gprmc.gpgga != null && gprmc.isValid) {
                evationCount ++;
                evationSum+=gprmc.gpgga.elevation;
                evationLowly = evationCount == 1 ? gprmc.gpgga.elevation : Math.min(evationLowly,gprmc.gpgga.elevation);
                evationPeak = Math.max(Math.max(evationPeak,gprmc.gpgga.elevation),gprmc.gpgga.elevation);

                if(endRmc.gpgga != null && endRmc.isValid
                        && gprmc.gpgga.elevation > endRmc.gpgga.elevation){
                    evationClimb += (gprmc.gpgga.elevation- endRmc.gpgga.elevation);
                }
            }

            endRmc = gprmc;

        }

        if (gprmcs.isEmpty()) {
            return false;
        }

        Track track = new Track();
        track.start = startTime;
        track.duration = duration;
        track.cameraMAC = cameraMac;
        track.isContainElevation = evationCount > 0;
        track.isContainGps = true;
        track.isContainSensor = containSensor;
        track.mileage += mileage;
        // Uses the same formula as buildTrackStats, over the span from the file's first record to
        // its last.
        track.speedAvg = (int) (track.mileage * 1000L * 3600 / (endRmc.time - startRmc.time));
        track.speedPeak = speedPeak;
        track.elevationPeak = evationPeak;
        track.elevationLowly = evationLowly;
        track.elevationClimb = evationClimb;
        track.elevationAvg = evationSum/evationCount;
        track.elevationStati = evationSum+"/"+evationCount;

        // start point
        EventPoint points = EventPoint.build(EventPoint.TYPE_GPS_FIRST,startRmc.time,track.cameraMAC);
        points.setGprmc(startRmc);
        track.addEventPoint(points);

        // end point
        points = EventPoint.build(EventPoint.TYPE_GPS_LAST,endRmc.time,track.cameraMAC);
        points.setGprmc(endRmc);
        track.addEventPoint(points);

        String name = ResFile.formatTime(track.start);
        String filename = "GPS_" + name + ".txt";
        String filePath = UtilPath.getTrackCache(cameraMac);
        track.pathDetail = filePath + name + "/" + filename;
        // 删除原来压缩地址
        if (!TextUtils.isEmpty(track.pathCompress)) {
            new File(track.pathCompress).delete();
        }
        track.pathCompress = gpsTxt.getAbsolutePath();
        trackService.trackDao.insert(track);

        return true;
    }


}
