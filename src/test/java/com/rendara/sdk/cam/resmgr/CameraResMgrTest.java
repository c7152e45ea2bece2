/*
 * Tests CameraResMgr against a StandInCamera serving files from a temporary folder, with a camera
 * logged on through LoggedOnCamera and the SDK set up by ResTestEnv. Tests put files in the
 * camera's folder with put(), then log on and wait until the sync reaches API_TrackList. They then
 * check the index kept in the DAOs, downloads to the phone, deletes on the camera, and track packs
 * unpacked and measured. They also check playback thumbnails and snapshot rows. Camera mail is
 * queued with standIn.mail and fetched by sending MAIL_CMD. The helpers build NMEA sentences with
 * checksums and UTC times for track files.
 */
package com.rendara.sdk.cam.resmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.cam.resmgr.dao.ImageDao;
import com.rendara.sdk.cam.resmgr.listener.onEventDownloadListener;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.model.EventPoint;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.rendara.sdk.cam.resmgr.model.Gprmc;
import com.rendara.sdk.cam.resmgr.model.ThumbInfo;
import com.rendara.sdk.cam.resmgr.model.Track;
import com.rendara.sdk.cam.resmgr.listener.OnTrackStateListener;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cam.resmgr.utils.UtilTrack;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.LoggedOnCamera;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.RemoteOptor;
import com.rendara.sdk.cambase.listener.OnCamResource2NotifyUserListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.rendara.sdk.cambase.model.ResFile;
import com.bririrex.app.sdk.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StandInCamera;

/**
 * The camera's resources through CameraResMgr, with a camera logged on to the SDK (behind the
 * refused licence) and the stand-in camera on 127.0.0.1:80.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraResMgrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ResTestEnv env;
    private StandInCamera standIn;
    /**
     * Set by each logOn; the manager's calls refer to this camera.
     */
    private Camera cam;

    @Before
    public void setUp() throws Exception {
        env = new ResTestEnv();
        standIn = new StandInCamera(tmp.newFolder("camera")).start();
    }

    @After
    public void tearDown() {
        env.stop();
        standIn.stop();
    }

    @Test
    public void eventListOfTheCameraFillsTheIndexAndFollowsItsChanges() throws Exception {
        // An event picture, its _T thumbnail and a clip named with a length of 30 go into the
        // camera's folder.
        put("A_20240101120000.jpg", 2000);
        put("A_20240101120000_T.jpg", 1500);
        put("N_20240101120000_B_1_30.MP4", 4000);
        CameraResMgr mgr = CameraResMgr.instance();
        List<Object> announced = new CopyOnWriteArrayList<>();
        // Records each object announced to the app as a new resource.
        CameraServer.intance().addCameraStateChangeListener((OnCamResource2NotifyUserListener) (change, obj) -> announced.add(obj));

        logOnAndAwaitEventSync();

        long album = Album.get(cam).id;
        List<EventImage> images = mgr.getImages(album, ICameraImageVideo.COMPLETE.UN_DOWN, -1);
        // Only one image: the _T file counts as the picture's thumbnail, which shows up below at
        // 1500 bytes.
        assertEquals(1, images.size());
        EventImage image = images.get(0);
        assertEquals(UtilPath.getImage(standIn.mac) + "A_20240101120000.jpg", image.filePath);
        assertTrue(image.filePath, image.filePath.contains("/image/image.D1.0c8cdc203040/"));
        assertEquals(2000, image.fileSize);
        // The time comes from the file name.
        assertEquals(ResFile.parseTime("20240101120000"), image.time);
        assertEquals(BaseFile.TYPE_SNAPSHOT, image.fileType);
        List<EventVideo> videos = mgr.getVideos(album, ICameraImageVideo.COMPLETE.UN_DOWN, -1);
        assertEquals(1, videos.size());
        // 30,000 ms, from the 30 at the end of the clip's name.
        assertEquals(30000, videos.get(0).duration);
        // One announcement for the picture and one for the clip.
        assertEquals(2, announced.size());
        // Nothing has been downloaded yet.
        assertTrue(mgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).isEmpty());
        assertEquals(ICameraImageVideo.DOWN_STATE.FREE, mgr.getDownState(image));
        // the event's thumbnail comes into the cache
        ResTestEnv.waitFor(() -> new File(image.fileThumb).length() == 1500);

        // the camera loses the clip and records a picture; the app syncs again
        assertTrue(new File(standIn.filesDir, "N_20240101120000_B_1_30.MP4").delete());
        put("G_20240101120500.jpg", 2000);
        // A second sync compares the camera's list with the index.
        mgr.doQueryUndownloadImageVideoAndUpdateDb(cam);

        // The clip's row is dropped with its file. The new picture joins the old one, and only it
        // is announced.
        assertTrue(mgr.getVideos(album, ICameraImageVideo.COMPLETE.UN_DOWN, -1).isEmpty());
        assertEquals(2, mgr.getImages(album, ICameraImageVideo.COMPLETE.UN_DOWN, -1).size());
        assertEquals(3, announced.size());
        assertEquals("G_20240101120500.jpg", ((EventImage) announced.get(2)).fileName);
    }

    @Test
    public void pushedEventsAreDownloadedWithProgressThenDeletedOnTheCameraButALockedOne() throws Exception {
        CameraResMgr mgr = CameraResMgr.instance();
        List<String> seen = new CopyOnWriteArrayList<>();
        List<Long> clipProgress = new CopyOnWriteArrayList<>();
        mgr.addEventDownloadListener(new onEventDownloadListener() {
            public void onStart(BaseFile file, FileLoadTask task) {
                seen.add("start " + file.fileName);
            }

            public void onLoad(BaseFile file, FileLoadTask task) {
                if (file.isVideo()) {
                    // Percent loaded; 100L makes the product a long before the division.
                    clipProgress.add(task.loadLength * 100L / task.length);
                }
            }

            public void onCancel(BaseFile file, FileLoadTask task) {
                seen.add("cancel " + file.fileName);
            }

            public void onException(BaseFile file, FileLoadTask task, Exception e) {
                seen.add("exception " + file.fileName);
            }

            public void onFinish(BaseFile file, FileLoadTask task) {
                seen.add("finish " + file.fileName);
            }
        });
        // as the app does (MainActivity, CameraMg.downloadFiles): each announced event is downloaded
        CameraServer.intance().addCameraStateChangeListener(
                (OnCamResource2NotifyUserListener) (change, obj) -> mgr.download(Collections.singletonList(obj)));
        logOnAndAwaitEventSync();

        // A 300,000-byte clip, big enough to give several progress reports, then a locked picture
        // and the clip's _S preview.
        byte[] clip = put("N_20240101120000_B_1_30.MP4", 300000);
        byte[] locked = put("L_20240101120000.jpg", 3000);
        byte[] preview = put("N_20240101120000_B_1_30_S.mp4", 2000);
        // Queues two events with their sizes; the camera hands them over at the next mailbox poll.
        standIn.mail("MSG_EventOccured", event("N_20240101120000_B_1_30.MP4", clip.length));
        standIn.mail("MSG_EventOccured", event("L_20240101120000.jpg", locked.length));
        RemoteOptor.synSendCtrlCmd(cam, AbsApi.MAIL_CMD, null); // a round of the SDK's mailbox polling

        EventVideo video = new EventVideo(standIn.mac, "N_20240101120000_B_1_30.MP4");
        EventImage image = new EventImage(standIn.mac, "L_20240101120000.jpg");
        // A start and a finish for each of the two files.
        ResTestEnv.waitFor(() -> seen.size() == 4);
        assertEquals(ICameraImageVideo.DOWN_STATE.DOWN_OK, mgr.getDownState(video));
        assertEquals(ICameraImageVideo.DOWN_STATE.DOWN_OK, mgr.getDownState(image));
        assertArrayEquals(clip, Files.readAllBytes(new File(video.filePath).toPath()));
        assertArrayEquals(locked, Files.readAllBytes(new File(image.filePath).toPath()));
        // The _S preview is fetched too, to the clip's thumb video path.
        assertArrayEquals(preview, Files.readAllBytes(new File(video.getThumbVideoPath()).toPath()));
        assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList("start N_20240101120000_B_1_30.MP4",
                "finish N_20240101120000_B_1_30.MP4", "start L_20240101120000.jpg", "finish L_20240101120000.jpg")));
        // Progress comes in steps, starting below 100%.
        assertTrue(clipProgress.toString(), clipProgress.size() > 1 && clipProgress.get(0) < 100);
        assertEquals(100L, (long) clipProgress.get(clipProgress.size() - 1));
        // Progress never goes down.
        for (int i = 1; i < clipProgress.size(); i++) {
            assertTrue(clipProgress.toString(), clipProgress.get(i) >= clipProgress.get(i - 1));
        }
        assertEquals(1, mgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).size());

        // the downloaded clip goes from the camera; the locked picture stays
        ResTestEnv.waitFor(() -> !new File(standIn.filesDir, "N_20240101120000_B_1_30.MP4").exists());
        Thread.sleep(500);
        assertTrue(new File(standIn.filesDir, "L_20240101120000.jpg").exists());

        // a locked clip the camera can't serve is reported and given up; the next one still downloads
        byte[] lockedClip = put("L_20240101120100_B_1_30.MP4", 200000);
        standIn.mail("MSG_EventOccured", event("L_20240101120200_B_1_30.MP4", 200000));
        standIn.mail("MSG_EventOccured", event("L_20240101120100_B_1_30.MP4", lockedClip.length));
        RemoteOptor.synSendCtrlCmd(cam, AbsApi.MAIL_CMD, null);
        // The missing file ends in an exception, and the next one still finishes.
        ResTestEnv.waitFor(() -> seen.contains("exception L_20240101120200_B_1_30.MP4")
                && seen.contains("finish L_20240101120100_B_1_30.MP4"));
        assertArrayEquals(lockedClip, Files.readAllBytes(new File(
                new EventVideo(standIn.mac, "L_20240101120100_B_1_30.MP4").filePath).toPath()));
    }

    @Test
    public void filesByStateAndDeleteOnThePhoneAndTheCameraRetriedAtTheNextSync() throws Exception {
        put("L_20240101120000.jpg", 3000);
        put("N_20240101120000_B_1_30.MP4", 5000);
        CameraResMgr mgr = CameraResMgr.instance();
        logOnAndAwaitEventSync();
        long album = Album.get(cam).id;
        List<BaseFile> files = new ArrayList<>();
        files.addAll(mgr.getImages(album, ICameraImageVideo.COMPLETE.UN_DOWN, -1));
        files.addAll(mgr.getVideos(album, ICameraImageVideo.COMPLETE.UN_DOWN, -1));
        assertEquals(2, files.size());
        // Both files are queued for download.
        mgr.download(files);
        ResTestEnv.waitFor(() -> mgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).size() == 1
                && mgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).size() == 1);
        // The clip goes from the camera; the locked picture stays.
        ResTestEnv.waitFor(() -> !new File(standIn.filesDir, "N_20240101120000_B_1_30.MP4").exists());
        assertTrue(mgr.getImages(album, ICameraImageVideo.COMPLETE.UN_DOWN, -1).isEmpty());
        assertEquals(1, mgr.getImages(album, ICameraImageVideo.COMPLETE.DOWN_OK, 1).size());
        List<BaseFile> done = new ArrayList<>();
        done.addAll(mgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1));
        done.addAll(mgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1));
        for (BaseFile f : done) {
            assertTrue(new File(f.filePath).isFile());
        }

        // the camera refuses the delete: the files go from the phone, the rows wait as deleted
        StandInCamera.Command delete = standIn.commands.get("APP_DeleteEvent");
        standIn.commands.put("APP_DeleteEvent", body -> {
            throw new StandInCamera.Fault(-1);
        });
        mgr.delete(done);
        for (BaseFile f : done) {
            // The phone's copies go despite the refusal.
            assertFalse(new File(f.filePath).exists());
        }
        assertTrue(mgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).isEmpty());
        assertTrue(mgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).isEmpty());
        // The row stays, marked deleted, so a later sync can try the delete again.
        assertEquals(BaseFile.STATE_DELETED, mgr.queryImageByFilePath(done.get(0).filePath).fileState);
        assertTrue(new File(standIn.filesDir, "L_20240101120000.jpg").exists());

        // the next sync asks again and drops the rows
        standIn.commands.put("APP_DeleteEvent", delete);
        // This sync sends the delete again, now answered, and drops the rows.
        mgr.doQueryUndownloadImageVideoAndUpdateDb(cam);
        assertFalse(new File(standIn.filesDir, "L_20240101120000.jpg").exists());
        assertNull(mgr.queryImageByFilePath(done.get(0).filePath));
        assertNull(mgr.videoDao.getFile(done.get(1).filePath));
    }

    @Test
    public void tracksAreListedDownloadedUnpackedAndMeasured() throws Exception {
        long start = ResFile.parseTime("20240101120000");
        // A track pack is a folder named by start time and length, holding a .gpx file.
        File pack = new File(standIn.filesDir, "20240101120000_60.git");
        assertTrue(pack.mkdirs());
        StringBuilder gpx = new StringBuilder();
        // Six fixes 10 s apart, each 0.1 minute of latitude (about 185.2 m) north of the last, 926
        // m in all. Each fix is at 10 knots, with altitudes from 100 to 110 m in steps of 2.
        for (int i = 0; i < 6; i++) {
            long t = start + i * 10000L;
            // The US locale keeps the decimal point a dot.
            String lat = String.format(java.util.Locale.US, "%.4f", 3130.0 + i * 0.1);
            gpx.append(nmea("$GPRMC," + utc(t, "HHmmss.SSS") + ",A," + lat + ",N,12130.0000,E,10.0,0.0," + utc(t, "ddMMyy") + ",,,A"));
            gpx.append(nmea("$GPGGA," + utc(t, "HHmmss.SSS") + "," + lat + ",N,12130.0000,E,1,08,1.0," + (100 + 2 * i) + ".0,M,0.0,M,,"));
            // The third fix, at start + 20 s, also carries a G-sensor reading and an event
            // picture.
            if (i == 2) {
                gpx.append("$GSENSOR,").append(t).append(",0.1,0.2,0.98\n");
                gpx.append("$GPSEVT,0,A_20240101120020.jpg,").append(t).append('\n');
            }
        }
        Files.write(new File(pack, "20240101120000_60.gpx").toPath(), gpx.toString().getBytes(StandardCharsets.US_ASCII));
        CameraResMgr mgr = CameraResMgr.instance();
        // Auto download must be on before logOn so the pack is fetched.
        List<Track> downloaded = tracksDownloaded(mgr);

        cam = LoggedOnCamera.logOn(standIn, null);
        ResTestEnv.waitFor(() -> !downloaded.isEmpty());

        List<Track> tracks = mgr.resSync.trackDao.queryAll();
        assertEquals(1, tracks.size());
        Track track = tracks.get(0);
        assertEquals(start, track.start);
        assertEquals(60000, track.duration);
        assertTrue(track.isContainGps && track.isContainElevation && track.isContainSensor);
        // About 926 m, from five steps of 185.2 m.
        assertTrue(String.valueOf(track.mileage), track.mileage > 850 && track.mileage < 1000);
        // 10 knots in metres an hour: 10 × 1852 = 18,520.
        assertEquals(18520, track.speedPeak);
        // metres an hour over the 50 s from the first fix to the last
        assertEquals(track.mileage * 3600 / 50, track.speedAvg);
        // Altitudes 100, 102 … 110 give a low of 100, a peak of 110, a mean of 105 and a climb of
        // 10.
        assertEquals(100.0, track.elevationLowly, 0.001);
        assertEquals(110.0, track.elevationPeak, 0.001);
        assertEquals(105.0, track.elevationAvg, 0.001);
        assertEquals(10.0, track.elevationClimb, 0.001);
        TreeSet<Integer> types = new TreeSet<>();
        for (EventPoint p : track.eventPoints) {
            types.add(p.type);
        }
        assertEquals("[3, 7, 8]", types.toString());
        File compressed = new File(track.pathCompress);
        assertEquals(new File(UtilPath.getTrack(standIn.mac)), compressed.getParentFile());
        assertTrue(compressed.getName(), compressed.getName().matches("GPS_20240101120000_60_3_[0-9]+\\.txt"));
        assertTrue(new String(Files.readAllBytes(compressed.toPath()), StandardCharsets.US_ASCII).contains("$GPSENDTIME"));

        // a fix by time, with its altitude, once the assistant has read the track's files
        assertNull(track.getAssit().getGprmc(start + 20000));
        AtomicReference<Gprmc> fix = new AtomicReference<>();
        ResTestEnv.waitFor(() -> {
            fix.set(track.getAssit().getGprmc(start + 20000));
            return fix.get() != null;
        });
        // 104 = 100 + 2 × 2, the GPGGA altitude of the third fix.
        assertEquals(104.0, fix.get().gpgga.elevation, 0.001);
        // The G-sensor reading taken at the same time is attached.
        assertTrue(fix.get().gsensor.isValid);
    }

    /** Turns the track download on; the tracks it reports downloaded, in order. */
    private static List<Track> tracksDownloaded(CameraResMgr mgr) {
        mgr.setTrackAutoDownload(true);
        List<Track> downloaded = new CopyOnWriteArrayList<>();
        // Registered straight on resSync's listener list.
        mgr.resSync.trackStateListeners.add(new OnTrackStateListener() {
            public void onTrackDownloaded(Track track) {
                downloaded.add(track);
            }

            public void onTrackDelete(Track track, int code) {
            }
        });
        return downloaded;
    }

    @Test
    public void aPackTheCameraLostIsGivenUpAndOneAnnouncedAfterTheLoopsEndedIsStillDownloaded() throws Exception {
        // listed, then recorded over before it is fetched
        File lost = new File(standIn.filesDir, "20240101120000_60.git");
        assertTrue(lost.mkdirs());
        // Wraps the camera's sensor list command so the pack is deleted first: it is listed, but
        // gone when fetched.
        StandInCamera.Command sensorPacks = standIn.commands.get("API_GsensorFileListReq");
        standIn.commands.put("API_GsensorFileListReq", body -> {
            lost.delete();
            return sensorPacks.run(body);
        });
        CameraResMgr mgr = CameraResMgr.instance();
        List<Track> downloaded = tracksDownloaded(mgr);
        cam = LoggedOnCamera.logOn(standIn, null);
        ResTestEnv.waitFor(() -> downloaded.size() == 1);
        // The lost pack is still reported as downloaded, with no GPS.
        assertEquals(ResFile.parseTime("20240101120000"), downloaded.get(0).start);
        assertFalse(downloaded.get(0).isContainGps);

        // Waits until the downloadGps and downloadSensor threads have ended.
        ResTestEnv.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().matches("download(Gps|Sensor)")));
        long start = ResFile.parseTime("20240101130000");
        File pack = new File(standIn.filesDir, "20240101130000_60.git");
        assertTrue(pack.mkdirs());
        StringBuilder gpx = new StringBuilder();
        // Three fixes 20 s apart at 3130, 3131 and 3132 minutes of latitude: two steps of about
        // 1852 m, 3704 m in all.
        for (int i = 0; i < 3; i++) {
            long t = start + i * 20000L;
            gpx.append(nmea("$GPRMC," + utc(t, "HHmmss.SSS") + ",A,313" + i + ".0000,N,12130.0000,E,10.0,0.0," + utc(t, "ddMMyy") + ",,,A"));
        }
        Files.write(new File(pack, "20240101130000_60.gpx").toPath(), gpx.toString().getBytes(StandardCharsets.US_ASCII));
        // Announced by mail only, after the download loops ended.
        standIn.mail("MSG_AddGitFile", event(pack.getName(), 0));
        RemoteOptor.synSendCtrlCmd(cam, AbsApi.MAIL_CMD, null);
        ResTestEnv.waitFor(() -> downloaded.size() == 2);
        assertEquals(start, downloaded.get(1).start);
        // Over 3000 m, matching the 3704 m traced above.
        assertTrue(downloaded.get(1).isContainGps && downloaded.get(1).mileage > 3000);
    }

    @Test
    public void fixesAreCompressedBelowTheAskedNumberOrAsFarAsTheyCanGo() throws Exception {
        List<Gprmc> fixes = new ArrayList<>();
        // Three fixes one second apart at the same place.
        for (String time : new String[]{"120000.000", "120001.000", "120002.000"}) {
            fixes.add(new Gprmc("$GPRMC," + time + ",A,3130.0000,N,12130.0000,E,10.0,0.0,010124,,,A"));
        }
        // An empty list stays empty.
        assertTrue(UtilTrack.compresGprmcs(new ArrayList<Gprmc>()).isEmpty());
        // Asked for 3, the result is 2, below the number asked for. within fails the test if the
        // call runs past 5 s.
        assertEquals(2, within(() -> UtilTrack.compresGprmcs(fixes, 3)).size());
        // first and last are always kept: two fixes can't go below two
        assertEquals(2, within(() -> UtilTrack.compresGprmcs(fixes.subList(0, 2), 2)).size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void playbackThumbnailsComeInPacksEvenAfterARunCutShort() throws Exception {
        // Two playback clips.
        put("S_20240101120000_1_60.MP4", 2000);
        put("S_20240101120100_2_60.MP4", 2000);
        // Each thumbnail lies at <pack>.tar/<pack>/<time>.jpg; the first clip's pack holds two.
        for (String[] thumb : new String[][]{{"20240101120000", "20240101120000"}, {"20240101120000", "20240101120030"},
                {"20240101120100", "20240101120100"}}) {
            File folder = new File(standIn.filesDir, thumb[0] + ".tar/" + thumb[0]);
            folder.mkdirs();
            Files.write(new File(folder, thumb[1] + ".jpg").toPath(), new byte[600]);
        }
        CameraResMgr mgr = CameraResMgr.instance();
        logOnAndAwaitEventSync();
        AtomicReference<List<ThumbInfo>> shown = new AtomicReference<>();
        // Copies each list the manager shows.
        mgr.getCameraPlaybackMgr(cam).registerListener(infos -> shown.set(new ArrayList<>(infos)), false);

        // the camera's list comes while the link drops: that run stops at once
        standIn.mail("MSG_PlaybackListUpdate", (Map<String, Object>) standIn.commands.get("APP_PlaybackListReq").run(""));
        RemoteOptor.synSendCtrlCmd(cam, AbsApi.MAIL_CMD, null);
        // The link drops for 600 ms right after the mail is fetched.
        cam.isConnected = false;
        Thread.sleep(600);
        cam.isConnected = true;
        CameraServer.intance().notifyMsg(new MsgData(524305, cam)); // the camera's Wi-Fi is back

        // Thumbnails go under the playback cache, in a folder named from the camera's BSSID
        // through forceTrimFileName.
        String root = DDPSDK.getSDKCachePathPb() + "/" + FileUtils.forceTrimFileName(cam.netInfo.wifiBSSID) + "/";
        // All three arrive once the link is back.
        ResTestEnv.waitFor(() -> shown.get() != null && shown.get().size() == 3);
        assertEquals(ResFile.parseTime("20240101120000"), shown.get().get(0).time);
        assertEquals(ResFile.parseTime("20240101120030"), shown.get().get(1).time);
        assertEquals(new File(root + "20240101120100/20240101120100.jpg").getCanonicalPath(), shown.get().get(2).path);
        assertEquals(600, new File(root + "20240101120000/20240101120030.jpg").length());
        // The .tar pack isn't left in the cache.
        assertFalse(new File(root + "20240101120000.tar").exists());

        // a run that can't get a transport (no camera IP) lets the next run start
        PlaybackThumbManager thumbs = mgr.getCameraPlaybackMgr(cam);
        // Waits until this camera's thumbnail thread has ended.
        ResTestEnv.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("download_thumb_thread:" + cam.camFactoryInfo.mac)));
        // A camera with an empty IP, marked connected and able to give thumbnails.
        Camera noIp = new Camera("02:00:00:00:00:09", "noip", null);
        noIp.ipAddrStr = "";
        noIp.isConnected = true;
        noIp.camCapability.isSupportThumb = true;
        // This run gets no transport for that camera.
        thumbs.downloadThumbs(noIp);
        put("S_20240101120200_3_60.MP4", 2000);
        File folder = new File(standIn.filesDir, "20240101120200.tar/20240101120200");
        folder.mkdirs();
        Files.write(new File(folder, "20240101120200.jpg").toPath(), new byte[600]);
        standIn.mail("MSG_PlaybackListUpdate", (Map<String, Object>) standIn.commands.get("APP_PlaybackListReq").run(""));
        RemoteOptor.synSendCtrlCmd(cam, AbsApi.MAIL_CMD, null);
        // Keeps asking for the real camera until the fourth thumbnail shows, which proves the noIp
        // run let later runs start.
        ResTestEnv.waitFor(() -> {
            thumbs.downloadThumbs(cam);
            return shown.get().size() == 4;
        });
    }

    @Test
    public void snapshotOfTheCameraIsStoredOnceAndUpdated() throws Exception {
        CameraResMgr mgr = CameraResMgr.instance();
        logOnAndAwaitEventSync();
        EventFile shot = new EventFile(standIn.mac, "A_20240101120000.jpg");
        // A local file, so the row points at something on the phone.
        shot.locaPath = tmp.newFile("A_20240101120000.jpg").getAbsolutePath();
        shot.fileSize = 1000;
        // Notified twice for the same file, first at 1000 bytes, then at 2000.
        CameraServer.intance().notifyMsg(new MsgData(65589, cam).put("file", shot));
        shot.fileSize = 2000;
        CameraServer.intance().notifyMsg(new MsgData(65589, cam).put("file", shot));

        List<EventImage> images = mgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1);
        // One row, holding the later size.
        assertEquals(1, images.size());
        assertEquals(2000, images.get(0).fileSize);
        assertEquals(BaseFile.TYPE_SNAPSHOT, images.get(0).fileType);
        assertEquals(Album.get(cam).id, images.get(0).albumsId);
    }

    @Test
    public void atStartFilesOnThePhoneAreIndexedAndStaleCachesCleared() throws Exception {
        String videoDir = UtilPath.getVideo(standIn.mac);
        assertTrue(videoDir, videoDir.endsWith("/video/video.dashcam.0c8cdc203040/"));
        new File(videoDir + "cache").mkdirs();
        // A 5000-byte clip and a 500-byte one.
        Files.write(new File(videoDir + "N_20240101120000_B_1_30.MP4").toPath(), new byte[5000]);
        Files.write(new File(videoDir + "N_20240101120100_B_2_30.MP4").toPath(), new byte[500]);
        // A preview and thumb for the 5000-byte clip, and stale ones for a clip that isn't there.
        File preview = new File(videoDir + "cache/N_20240101120000_B_1_30_S.mp4");
        File stalePreview = new File(videoDir + "cache/N_20231231000000_B_9_30_S.mp4");
        String thumbs = UtilPath.getThumbCache(standIn.mac);
        new File(thumbs).mkdirs();
        File thumb = new File(thumbs + "N_20240101120000_B_1_30_thumb.JPG");
        File staleThumb = new File(thumbs + "N_20231231000000_B_9_30_thumb.JPG");
        for (File f : new File[]{preview, stalePreview, thumb, staleThumb}) {
            Files.write(f.toPath(), new byte[10]);
        }
        // A completed row whose file isn't on the phone.
        EventImage gone = new EventImage(standIn.mac, "A_20240101120000.jpg");
        gone.fileState = BaseFile.STATE_COMPLETE;
        new ImageDao(env.app).insert(gone);

        // The first instance() starts the start-up scan; polling for the stale thumb's removal
        // waits for it.
        CameraResMgr mgr = CameraResMgr.instance();
        ResTestEnv.waitFor(() -> !staleThumb.exists());

        List<EventVideo> videos = mgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1);
        // Only the 5000-byte clip is indexed, with its time and length taken from its name.
        assertEquals(1, videos.size());
        assertEquals(ResFile.parseTime("20240101120000"), videos.get(0).time);
        assertEquals(30000, videos.get(0).duration);
        assertEquals(standIn.mac, videos.get(0).cameraMAC);
        // The 500-byte clip is removed from the phone.
        assertFalse(new File(videoDir + "N_20240101120100_B_2_30.MP4").exists());
        assertTrue(preview.exists() && thumb.exists());
        assertFalse(stalePreview.exists());
        // The row without a file is marked deleted.
        assertEquals(BaseFile.STATE_DELETED, mgr.queryImageByFilePath(gone.filePath).fileState);
    }

    private void logOnAndAwaitEventSync() throws Exception {
        cam = LoggedOnCamera.logOn(standIn, null);
        ResTestEnv.waitFor(() -> {
            // Locks received while scanning it, since the camera's threads add to it.
            synchronized (standIn.received) {
                for (String r : standIn.received) {
                    // The sync has reached the track list request.
                    if (r.startsWith("API_TrackList ")) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static <T> T within(Callable<T> job) throws Exception {
        // A single worker, so a call that never returns fails after 5 s instead of hanging the
        // test; shutdownNow then interrupts it.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            return pool.submit(job).get(5, TimeUnit.SECONDS);
        } finally {
            pool.shutdownNow();
        }
    }

    private byte[] put(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeded by size, so a given size always gives the same bytes; they are returned for
        // comparison.
        new Random(size).nextBytes(data);
        Files.write(new File(standIn.filesDir, name).toPath(), data);
        return data;
    }

    private static Map<String, Object> event(String name, long size) {
        // Insertion order keeps name before size.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", name);
        data.put("size", size);
        return data;
    }

    private static String utc(long time, String pattern) {
        // Formats in UTC, e.g. HHmmss.SSS for the time fields.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    private static String nmea(String sentence) {
        int sum = 0;
        // XORs every char after the '$', then appends '*', two uppercase hex digits and a newline.
        for (char c : sentence.substring(1).toCharArray()) {
            sum ^= c;
        }
        return sentence + String.format("*%02X\n", sum);
    }
}
