/*
 * Groups the track files listed by the camera into TrackState entries, each tied to a Track row in
 * TrackDao, and hands those entries to the download threads. Each file joins the first entry that
 * accepts it, or else starts a new entry backed by a stored Track with the same start or a newly
 * inserted one. After each batch, stored tracks outside the current entries are pruned, keeping
 * the newest. The next-pending methods return null unless the static enabled flag is set.
 */
package com.rendara.sdk.cam.resmgr;

import com.rendara.sdk.cam.resmgr.dao.TrackDao;
import com.rendara.sdk.cam.resmgr.model.Track;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.bririrex.app.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class TrackSyncer {
    /**
     * While false, both next-pending methods return null, so each download thread finds no work
     * and ends.
     */
    static boolean enabled = false;//默认不缓存历史track
    static int maxTracks = 20;
    static int compressTolerance = 10000;
    /**
     * Entries stay in creation order, and both next-pending scans walk the list from its end, so
     * newer entries come first.
     */
    private List<TrackState> trackTasks = Collections.synchronizedList(new ArrayList<TrackState>());
    private TrackDao trackDao;
    private ResSyncManager trackService;
    private String cameraMac;

    TrackSyncer(Camera camera, TrackDao dao, ResSyncManager trackService) {
        this.cameraMac = camera.camFactoryInfo.mac;
        this.trackDao = dao;
        this.trackService = trackService;
    }

    void syncTrackFiles(List<TrackFile> files) {
        if (files == null || files.isEmpty())
            return;

        // Event files and other files are sorted and added as separate groups, with the event
        // files first.
        List<TrackFile> events = new ArrayList<>();
        List<TrackFile> others = new ArrayList<>();
        for (TrackFile f : files) {
            if (f.type == ResFile.RES_TYPE.TRACK_EVENT) {
                events.add(f);
            } else {
                others.add(f);
            }
        }
        addTrackFiles(events);
        addTrackFiles(others);
    }

    private void addTrackFiles(List<TrackFile> files) {
        if (files == null || files.isEmpty())
            return;

        TrackFile.sort(files);
        for (TrackFile f : files) {
            //先放到相应随片管理
            boolean isbelonged = false;
            for (TrackState tsk : trackTasks) {
                // 若落到其中一段，更新后退出
                if (tsk.addTrackFile(f)) {
                    isbelonged = true;
                    break;
                }
            }

            if (isbelonged) {
                continue;
            }

            TrackState tsk = new TrackState();
            trackTasks.add(tsk);
            // An existing Track with the same camera and start time is reused, so a repeated
            // listing does not insert a second row.
            Track track = trackDao.getTrackByStartTime(cameraMac, f.start);
            if (track == null) {
                track = new Track();
                track.start = f.start;
                track.duration = f.duration;
                track.cameraMAC = cameraMac;
                trackDao.insert(track);
            }

            tsk.track = track;
            // The cutoff resumes from the stored ready time, so stats and downloads continue from
            // where an earlier pass stopped.
            tsk.cutoffTime = trackDao.getReadyTime(track.id);
            tsk.cameraMac = track.cameraMAC;
            String filename = ResFile.formatTime(track.start);
            tsk.rootPath = UtilPath.getTrackCache(track.cameraMAC);
            tsk.trackFolder = filename + "/";
            tsk.subFolder = "GPS_" + filename + ".txt";
            FileUtils.createIfNoExists(tsk.getDirPath());
            tsk.addTrackFile(f);
            track.pathDetail = tsk.getDirPath();
            trackDao.updateDetailPath(track.id, tsk.getDirPath());
        }

        Set<Object> trackids = new HashSet<>();
        // Tracks of current entries get their times updated and are excluded from pruning below.
        for (TrackState tsk : trackTasks) {
            trackDao.updateTime(tsk.track);
            trackids.add(tsk.track.id);
        }

        List<Track> tracks = trackDao.queryAll();
        for (Iterator<Track> iterator = tracks.iterator(); iterator.hasNext(); ) {
            if (trackids.contains(iterator.next().id))
                iterator.remove();
        }

        //从最老开始删除
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track lhs, Track rhs) {
                return compareByStartDesc(lhs, rhs);
            }

            int compareByStartDesc(Track o1, Track o2) {
                if (o1.start > o2.start)
                    return -1;
                if (o1.start < o2.start)
                    return 1;
                return 0;
            }
        });

        // Example: with maxTracks 20 and 3 current entries, the 17 newest other tracks are kept
        // and the rest are deleted. The delete callback fires only when the DAO reports deleted
        // rows.
        int start = maxTracks - trackids.size();
        start = start < 0 ? 0 : start;
        for (int i = start; i < tracks.size(); i++) {
            if (trackDao.deleteTrack(tracks.get(i)) > 0) {
                trackService.trackStateCallback.onTrackDelete(tracks.get(i), 0);
            }
        }
    }

    TrackState nextPendingGpsTask() {
        if (!enabled) {
            return null;
        }

        for (int i = trackTasks.size() - 1; i >= 0; i--) {
            TrackState tsk = trackTasks.get(i);
            if (!tsk.isTrackEnded()) {
                return tsk;
            }
        }

        return null;
    }

    TrackState nextPendingSensorTask() {
        if (!enabled) {
            return null;
        }

        for (int i = trackTasks.size() - 1; i >= 0; i--) {
            TrackState tsk = trackTasks.get(i);
            if (!tsk.hasNoSensorFiles()) {
                return tsk;
            }
        }

        return null;
    }


}
