/*
 * Tests each table of the resource index through its own DAO: albums, images, videos, track points
 * and tracks. Each test gets a new ResTestEnv, builds a DAO on its Application, inserts rows and
 * checks them through the DAO's queries, updates and soft or hard deletes. The tests share only
 * the camera MAC, the base time T and the helpers image and point. All images and videos are filed
 * under album id 7.
 */
package com.rendara.sdk.cam.resmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendara.sdk.cam.resmgr.dao.AlbumDao;
import com.rendara.sdk.cam.resmgr.dao.ImageDao;
import com.rendara.sdk.cam.resmgr.dao.PointDao;
import com.rendara.sdk.cam.resmgr.dao.TrackDao;
import com.rendara.sdk.cam.resmgr.dao.VideoDao;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.model.EventPoint;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.rendara.sdk.cam.resmgr.model.Track;
import com.rendara.sdk.cambase.model.ResFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Each table of the resource index, through its DAO's own methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDaoTest {
    private static final String MAC = ResTestEnv.MAC;
    /**
     * The other times are offsets from T in the same unit. For example, T + 60000 is the time of a
     * file named ...120100, one minute after ...120000.
     */
    private static final long T = ResFile.parseTime("20240101120000");

    /**
     * Gives the track test real files and folders, so it can check that deleting a track removes
     * them.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ResTestEnv env;

    /**
     * A new environment for each test, so no static state or SDK session carries over; tearDown
     * stops it.
     */
    @Before
    public void setUp() throws Exception {
        env = new ResTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void albumsAreStoredWithTheirIdAndRenamed() {
        AlbumDao dao = new AlbumDao(env.app);
        Album album = new Album();
        album.name = "cam";
        album.markFlag = MAC;
        album.createDate = T;
        // The generated row id is written back into the album object, which the assertion checks.
        dao.insertAndQueryId(album);
        assertTrue(album.id > 0);

        album.name = "renamed";
        dao.updateName(album);
        // get(0) relies on this being the only album in the table.
        Album stored = dao.queryAll().get(0);
        assertEquals(album.id, stored.id);
        assertEquals("renamed", stored.name);
        assertEquals(MAC, stored.markFlag);
        assertEquals(T, stored.createDate);
    }

    /**
     * old is UN_DOWN at T, done is COMPLETE at T + 60000 and newer is COMPLETE at T + 120000, all
     * in album 7.
     */
    @Test
    public void imagesAreQueriedByStateAndPathUpdatedAndDeletedSoftOrHard() {
        ImageDao dao = new ImageDao(env.app);
        EventImage old = image("A_20240101120000.jpg", T, BaseFile.STATE_UN_DOWN);
        EventImage done = image("A_20240101120100.jpg", T + 60000, BaseFile.STATE_COMPLETE);
        EventImage newer = image("G_20240101120200.jpg", T + 120000, BaseFile.STATE_COMPLETE);
        for (EventImage i : Arrays.asList(old, done, newer)) {
            dao.insert(i);
        }

        // Counts done and newer, the two COMPLETE rows.
        assertEquals(2, dao.getSize(7, BaseFile.STATE_COMPLETE));
        // With a limit of 1, the row returned is newer rather than done, so results come latest
        // first.
        List<EventImage> latest = dao.getFilesByState(7, BaseFile.STATE_COMPLETE, 1);
        assertEquals("G_20240101120200.jpg", latest.get(0).fileName);
        assertEquals(1, latest.size());
        // A last argument of 0 still returns the one UN_DOWN row, so 0 does not cap the result at
        // zero rows.
        assertEquals(1, dao.getAllFilesByState(BaseFile.STATE_UN_DOWN, 0).size());
        assertTrue(dao.getFilesByState(8, -1, 0).isEmpty());
        // Both ends count: old at T and done at T + 60000 give 2.
        assertEquals(2, dao.getFilesByTime(7, T, T + 60000).size());
        // Moving both ends inward by one leaves only done.
        assertEquals("A_20240101120100.jpg", dao.getFilesByTime(7, T + 1, T + 119999).get(0).fileName);

        // Every update is keyed by file path; the row is then looked up by its attached video path
        // instead.
        dao.updateAttachVideo(old.filePath, "/v/N_20240101120000.MP4");
        dao.updateFileSize(old.filePath, 4321);
        dao.updateState(old.filePath, BaseFile.STATE_COMPLETE);
        dao.updateGps(old.filePath, true, 0, 31.5, 121.5);
        EventImage stored = dao.getFileByAttachVideoPath("/v/N_20240101120000.MP4");
        assertEquals(old.filePath, stored.filePath);
        assertEquals(4321, stored.fileSize);
        assertEquals(BaseFile.STATE_COMPLETE, stored.fileState);
        assertTrue(stored.isContainGps);
        assertEquals(31.5, stored.latitude, 0);
        stored.location = "here";
        dao.update(stored);
        assertEquals("here", dao.getFile(old.filePath).location);

        // true keeps the row and marks it STATE_DELETED. After that, the count with -1 over three
        // rows is 2, so the soft-deleted row drops out.
        dao.deleteByFilePath(old.filePath, true);
        assertEquals(BaseFile.STATE_DELETED, dao.getFile(old.filePath).fileState);
        assertEquals(2, dao.getSize(7, -1));
        // false removes the row itself, leaving the two other images.
        dao.deleteByFilePath(old.filePath, false);
        assertNull(dao.getFile(old.filePath));
        assertEquals(2, dao.queryAll().size());
    }

    @Test
    public void videosAreQueriedByStatePathAndTimeUpdatedAndDeleted() {
        VideoDao dao = new VideoDao(env.app);
        // Both videos take their time and duration from the file name: a starts at T, and b starts
        // one minute later.
        EventVideo a = new EventVideo(MAC, "N_20240101120000_B_1_30.MP4");
        a.albumsId = 7;
        a.fileState = BaseFile.STATE_UN_DOWN;
        EventVideo b = new EventVideo(MAC, "N_20240101120100_B_2_30.MP4");
        b.albumsId = 7;
        b.fileState = BaseFile.STATE_COMPLETE;
        dao.insert(a);
        dao.insert(b);

        assertEquals(1, dao.getSize(7, BaseFile.STATE_UN_DOWN));
        assertEquals(b.filePath, dao.getAllFilesByState(BaseFile.STATE_COMPLETE, 0).get(0).filePath);
        // A limit of 5 returns both rows, whatever their state.
        assertEquals(2, dao.getFilesByState(7, -1, 5).size());
        // The span T - 5000 to T + 5000 holds a's start. The span T + 1000 to T + 5000 falls
        // inside a's 30-second run but not on its start, and returns null, so the match is on
        // start time.
        assertEquals(a.filePath, dao.getPathByTimeSpan(MAC, T - 5000, T + 5000));
        assertNull(dao.getPathByTimeSpan(MAC, T + 1000, T + 5000));
        assertEquals(2, dao.getFilesByTime(7, T, T + 60000).size());
        // Starting at T + 1 drops a, which starts at T.
        assertEquals(b.filePath, dao.getFilesByTime(7, T + 1, T + 60000).get(0).filePath);

        dao.updateFileSize(a.filePath, 9000);
        dao.updateState(a.filePath, BaseFile.STATE_COMPLETE);
        dao.updateGps(a.filePath, true, 0, 22.5, 113.9);
        EventVideo stored = dao.getFile(a.filePath);
        // The name ends in 30 and the stored duration is 30000, taken from the name at insert.
        assertEquals(30000, stored.duration);
        assertEquals(9000, stored.fileSize);
        assertEquals(BaseFile.STATE_COMPLETE, stored.fileState);
        assertEquals(113.9, stored.longitude, 0);
        stored.codeRate = BaseFile.CODE_RATE_SMALL;
        dao.update(stored);
        assertEquals(BaseFile.CODE_RATE_SMALL, dao.getFile(a.filePath).codeRate);

        // Soft delete first, then hard delete; b stays, so queryAll returns one row.
        dao.deleteByFilePath(a.filePath, true);
        assertEquals(BaseFile.STATE_DELETED, dao.getFile(a.filePath).fileState);
        dao.deleteByFilePath(a.filePath, false);
        assertNull(dao.getFile(a.filePath));
        assertEquals(1, dao.queryAll().size());
    }

    @Test
    public void pointsKeepOneStartPerTrackAndUpdateAPointAtTheSameTime() {
        PointDao dao = new PointDao(env.app);
        // Used only as the key for queryTrack (start, duration, MAC); it is never inserted.
        Track track = new Track();
        track.start = T;
        track.duration = 60000;
        track.cameraMAC = MAC;
        // Every insert passes the window T to T + 60000. Of the three GPS_FIRST points, the one at
        // T + 1000 is the one that stays.
        dao.insertAndUpdate(point(EventPoint.TYPE_GPS_FIRST, T + 5000, 31.5), T, 60000);
        dao.insertAndUpdate(point(EventPoint.TYPE_GPS_FIRST, T + 1000, 31.6), T, 60000); // earlier: replaces
        dao.insertAndUpdate(point(EventPoint.TYPE_GPS_FIRST, T + 9000, 31.7), T, 60000); // later: kept out
        EventPoint image = point(EventPoint.TYPE_IMAGE, T + 2000, 31.5);
        image.originalFlags = Arrays.asList("$GPSEVT,0,A_20240101120002.jpg," + (T + 2000));
        dao.insertAndUpdate(image, T, 60000);
        image.speed = 40;
        // Same time as before, so the stored image point is updated with speed 40, not added
        // again.
        dao.insertAndUpdate(image, T, 60000);
        // Falls outside the window. It is still stored, since queryAll counts 3 at the end, but
        // queryTrack leaves it out.
        dao.insertAndUpdate(point(EventPoint.TYPE_IMAGE, T + 70000, 31.5), T, 60000);

        List<EventPoint> points = dao.queryTrack(track);
        assertEquals(2, points.size());
        // The order of queryTrack results is not relied on; the two points are told apart by type.
        EventPoint first = points.get(0).type == EventPoint.TYPE_GPS_FIRST ? points.get(0) : points.get(1);
        EventPoint stored = points.get(0) == first ? points.get(1) : points.get(0);
        assertEquals(T + 1000, first.time);
        assertEquals(31.6, first.latitude, 0);
        assertEquals(40, stored.speed);
        assertEquals(image.originalFlags, stored.originalFlags);

        stored.location = "crossing";
        dao.update(stored);
        for (EventPoint p : dao.queryTrack(track)) {
            // Only the image point gets the location, so update touched that one row.
            assertEquals(p.type == EventPoint.TYPE_IMAGE ? "crossing" : null, p.location);
        }
        assertEquals(3, dao.queryAll().size());
    }

    /**
     * A real folder and file stand for the detail and compressed paths, so deleteTrack's removal
     * of them can be checked.
     */
    @Test
    public void tracksAreStoredWithTheirPointsFoundByTimeMadeReadyAndDeletedWithTheirFiles() throws Exception {
        TrackDao dao = new TrackDao(env.app);
        File detail = tmp.newFolder("20240101120000");
        File compressed = tmp.newFile("GPS_20240101120000_60_1_2.txt");
        Track track = new Track();
        track.start = T;
        track.duration = 60000;
        track.cameraMAC = MAC;
        track.mileage = 900;
        track.speedPeak = 55000;
        track.elevationPeak = 110;
        track.elevationStati = "630.0/6";
        track.isContainGps = true;
        track.pathDetail = detail.getAbsolutePath();
        track.pathCompress = compressed.getAbsolutePath();
        track.addEventPoint(EventPoint.build(EventPoint.TYPE_GPS_FIRST, T, MAC));
        // The one event point is stored with the track, and insert writes the new id back into it.
        dao.insert(track);
        assertTrue(track.id > 0);

        Track stored = dao.getTrackByStartTime(MAC, T);
        assertEquals(track.id, stored.id);
        assertEquals(900, stored.mileage);
        assertEquals(55000, stored.speedPeak);
        assertEquals(110, stored.elevationPeak, 0);
        assertEquals("630.0/6", stored.elevationStati);
        assertTrue(stored.isContainGps);
        assertEquals(1, stored.eventPoints.size());
        assertTrue(dao.isContainCompress(compressed.getAbsolutePath()));

        // Until a ready time is set, the track is missing from queryAllReady and from
        // getTrackByTime, even at T + 30000 inside its minute.
        assertEquals(0, dao.getReadyTime(track.id));
        assertTrue(dao.queryAllReady().isEmpty());
        assertNull(dao.getTrackByTime(MAC, T + 30000));
        // Once ready, the same T + 30000 lookup finds it.
        dao.setReadyTime(track.id, T + 60000);
        assertEquals(T + 60000, dao.getReadyTime(track.id));
        assertEquals(1, dao.queryAllReady().size());
        assertEquals(track.id, dao.getTrackByTime(MAC, T + 30000).id);

        track.duration = 90000;
        // Stretching the duration to 90000 lets T + 80000 match, which the old 60000 would not.
        dao.updateTime(track);
        assertEquals(track.id, dao.getTrackByTime(MAC, T + 80000).id);
        track.mileage = 1200;
        dao.update(track);
        assertEquals(1200, dao.getTrackByStartTime(MAC, T).mileage);
        // getLive gives null for this camera even with a ready track stored.
        assertNull(dao.getLive(MAC));

        // Returns 1 for the single track and removes both its detail folder and compressed file.
        assertEquals(1, dao.deleteTrack(track));
        assertFalse(detail.exists() || compressed.exists());
        assertTrue(dao.queryAll().isEmpty());
    }

    /**
     * Builds an image in album 7 with the given time and state; the file path comes from the
     * constructor.
     */
    private static EventImage image(String name, long time, int state) {
        EventImage image = new EventImage(MAC, name);
        image.time = time;
        image.fileState = state;
        image.albumsId = 7;
        return image;
    }

    /**
     * Builds a point of the given type and time with the given latitude and a fixed longitude of
     * 121.5.
     */
    private static EventPoint point(int type, long time, double latitude) {
        EventPoint p = EventPoint.build(type, time, MAC);
        p.latitude = latitude;
        p.longitude = 121.5;
        return p;
    }
}
