/*
 * Holds one camera's recording track together with the data files gathered for it. addTrackFile
 * admits a file only when its start lies between the track start and fifteen minutes after the
 * track end, and it drops repeated names. It then files the file into the event, GPS or sensor
 * holders by type and stretches track.duration to that file's end. getCurrentFile and
 * getFirstSensorFile pick the next file to work on, removeTrackFile takes a file back out, and
 * cutoffTime is compared with file and track end times to decide what is left. Paths are built by
 * plain concatenation of rootPath, trackFolder and subFolder, so each part must carry its own
 * separators.
 */
package com.rendara.sdk.cam.resmgr;

import com.rendara.sdk.cam.resmgr.model.Track;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 车机轨迹状态
 */
class TrackState {
    private static final String TAG = "TrackState";

    Track track;
    String cameraMac;

    String rootPath;
    String trackFolder;
    String subFolder;
    /**
     * Directory that listGpsFilesAfter lists and that is prefixed to every accepted file's
     * locaPath; subFolder is not part of it.
     */
    String getDirPath(){
        return rootPath+trackFolder;
    }
    String getFullPath(){
        return rootPath+trackFolder+subFolder;
    }

    TrackFile trackEventFile;
    private final List<TrackFile> gpsTarFiles = new ArrayList<>();
    private final List<TrackFile> gpsSingleFiles = new ArrayList<>();
    private final List<TrackFile> sensorTarFiles = new ArrayList<>();
    private final List<TrackFile> sensorSingleFiles = new ArrayList<>();
    /**
     * Names already accepted. addTrackFile uses the boolean result of add to skip repeats, and
     * this is the only collection here wrapped for synchronized access.
     */
    private final Set<String> fileNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * getCurrentFile treats files ending at or before this value as handled, and the track counts
     * as ended once its end reaches it.
     */
    long cutoffTime = 0; //截止时间

    // 轨迹结束后15分钟内仍视为活跃
    boolean isRecentlyActive(){
        // Example: start 10:00:00, duration 10 min and now 10:20:00 give 10 min since the end,
        // under 900000 ms, so the result is true; at 10:25:00 it is false.
        return System.currentTimeMillis() - track.start - track.duration < 900000L;
    }

    List<TrackFile> listGpsFilesAfter(long time){
        // The bound is formatted from one second before time, and names are compared with it as
        // plain strings, so the filter follows name order rather than parsed times.
        String startTime = ResFile.formatTime(time - 1000);
        String[] names = new File(getDirPath()).list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".gpx")&&name.compareTo(startTime)>0;
            }
        });
        List<TrackFile> list = new ArrayList<>();
        // File.list returns null when the directory is missing or cannot be read; that case and an
        // empty directory both yield an empty list.
        if(names==null||names.length==0){
            return list;
        }
        SimpleDateFormat timeFmt = new SimpleDateFormat("yyyyMMddHHmmss");
        for (String name : names) {
            TrackFile trackFile = TrackFile.build(cameraMac, name, timeFmt);
            trackFile.locaPath = getDirPath() + name;
            // Only names that TrackFile.build classifies as GPS_SINGLE are kept, even though every
            // name here already ends in .gpx.
            if(trackFile.type== ResFile.RES_TYPE.GPS_SINGLE){
                list.add(trackFile);
            }
        }
        // Directory listing order is not defined, so the list is ordered with TrackFile.sort
        // before it is returned.
        TrackFile.sort(list);
        return list;
    }

    TrackFile getCurrentFile() {
        // An event file, once set, is returned ahead of any GPS file, whatever cutoffTime is.
        if (trackEventFile != null) {
            return trackEventFile;
        }
        // Tar files are checked before single files, each list in the order the files were added,
        // and the first file ending after cutoffTime is returned; null means nothing remains past
        // the cutoff.
        for (TrackFile trackFile : gpsTarFiles) {
            if (trackFile.getEndTime() > cutoffTime) {
                return trackFile;
            }
        }
        for (TrackFile trackFile : gpsSingleFiles) {
            if (trackFile.getEndTime() > cutoffTime) {
                return trackFile;
            }
        }
        return null;
    }

    boolean isTrackEnded(){
        // Example: start 1000, duration 500 and cutoffTime 1500 give true, because the end equals
        // the cutoff.
        return track.start+track.duration<=cutoffTime;
    }

    boolean hasNoSensorFiles() {
        return sensorTarFiles.isEmpty() && sensorSingleFiles.isEmpty();
    }

    /**
     * Tar sensor files come before single ones, and within a list the earliest-added file is
     * returned.
     */
    TrackFile getFirstSensorFile() {
        if (!sensorTarFiles.isEmpty()) {
            return sensorTarFiles.get(0);
        }
        if (!sensorSingleFiles.isEmpty()) {
            return sensorSingleFiles.get(0);
        }
        return null;
    }

    void removeTrackFile(TrackFile trackFile){
        // Identity comparison: removing the current event file only clears trackEventFile and
        // leaves the lists as they are.
        if(trackEventFile==trackFile){
            trackEventFile = null;
            return ;
        }
        switch (trackFile.type) {
            case TRACK_EVENT:
                trackEventFile = null;
            case GPS_TAR:
                gpsTarFiles.remove(trackFile);
                break;
            case GPS_SINGLE:
                gpsSingleFiles.remove(trackFile);
                break;
            case SENSOR_TAR:
                sensorTarFiles.remove(trackFile);
                break;
            case SENSOR_SINGLE:
                sensorSingleFiles.remove(trackFile);
                break;
            default:
                break;
        }
    }

    public boolean addTrackFile(TrackFile trackFile) {
        if (trackFile == null) {
            VLog.e(TAG, "addTrackFile trackFile = null");
            return false;
        }
        // Only this window test and the null check return false. A repeated name or a zero-length
        // file still returns true. Example: start 0 and duration 60000 accept file starts from 0
        // to 960000 ms inclusive.
        if (trackFile.start < track.start) {
            return false;
        }
        if (trackFile.start >track.start+track.duration+900000L) {
            return false;
        }
        // locaPath is set before the repeat check, so a repeated object still gets a usable path.
        trackFile.locaPath = getDirPath()+trackFile.name;
        // The name is recorded before the duration check, so a zero-length file still blocks any
        // later file with the same name.
        if(!fileNames.add(trackFile.name)){
            return true;
        }
        if(trackFile.duration<1){
            VLog.v(TAG,"addTrackFile exception: "+trackFile);
            return true;
        }
        switch (trackFile.type) {
            case TRACK_EVENT:
                trackEventFile = trackFile;
            case GPS_TAR:
                gpsTarFiles.add(trackFile);
                break;
            case GPS_SINGLE:
                gpsSingleFiles.add(trackFile);
                break;
            case SENSOR_TAR:
                sensorTarFiles.add(trackFile);
                break;
            case SENSOR_SINGLE:
                sensorSingleFiles.add(trackFile);
                break;
            default:
                break;
        }
        // The duration is assigned from this file's end rather than compared with the current end,
        // so it follows the last file filed; files of any other type also reach this line.
        track.duration = trackFile.getEndTime()-track.start;
        return true;
    }

    /**
     * Equality and hash use only cameraMac and track, so two states for the same camera and track
     * match even when their file lists differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackState that = (TrackState) o;

        if (cameraMac != null ? !cameraMac.equals(that.cameraMac) : that.cameraMac != null)
            return false;
        return track != null ? track.equals(that.track) : that.track == null;

    }

    @Override
    public int hashCode() {
        int result = cameraMac != null ? cameraMac.hashCode() : 0;
        result = 31 * result + (track != null ? track.hashCode() : 0);
        return result;
    }
}
