/*
 * Sorts a track's event points into lists by kind and looks up GPS fixes for a moment in the
 * track. parseEventPoints fills the turn, acceleration and brake lists, the first and last GPS
 * points, the event images and the car performance results, and getCarProperty then queries those
 * results. getGprmc answers from a per-second cache that holds one GPS track file at a time. On a
 * miss it starts a background thread that lists the .gpx files in the track folder, parses the
 * file covering the time and swaps in a new cache. The caller therefore gets null until a later
 * call hits the cache.
 */
package com.rendara.sdk.cam.resmgr.model;

import com.rendara.sdk.cam.resmgr.utils.UtilTrack;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackAssist {
    private Track track;
    public final List<EventPoint> truns = new ArrayList<>();
    public final List<EventPoint> accelerations = new ArrayList<>();
    public final List<EventPoint> brakes = new ArrayList<>();
    public EventPoint gpsFirst, gpsLast;
    public final List<EventImage> images = new ArrayList<>();
    public final List<CarProperty> carProperties = new ArrayList<>();
    private List<TrackFile> trackFiles = new ArrayList<>();
    /**
     * GPS fixes of the one loaded track file, keyed by whole seconds; the loader thread replaces
     * the whole map.
     */
    private HashMap<Long, Gprmc> gprmcCache = new HashMap<>();
    /**
     * Millisecond start and end of the track file whose fixes are in gprmcCache; both start at 0.
     */
    private long cacheStart, cacheEnd;
    /**
     * Set while a loader thread runs, so further misses return null instead of starting another
     * load.
     */
    private boolean loading;

    public TrackAssist(Track track) {
        if(track == null)
            throw new NullPointerException("track can not be null");
        this.track = track;
    }

    /**
     * Returns null for a time outside the track, for a cache miss, and for a second that has no
     * fix in the loaded file.
     */
    public Gprmc getGprmc(long time) {
        if(time < track.start ||
                time > track.start + track.duration)
            return null;

        // Cache keys and bounds are compared in whole seconds, e.g. 1234567 ms becomes 1234 and is
        // loaded as 1234000 ms.
        time /= 1000;
        if(time >= cacheStart / 1000 && time <= cacheEnd / 1000)
            return gprmcCache.get(time);

        if(loading)
            return null;

        loading = true;
        final long timeMs = time * 1000;
        new Thread() {
            // Returns the first listed track file whose span, ends included, contains the time, or
            // null.
            TrackFile findTrackFile(long time) {
                for (TrackFile trackFile : trackFiles) {
                    if(time >= trackFile.start &&
                            time <= trackFile.start + trackFile.duration)
                        return trackFile;
                }
                return null;
            }

            @Override
            public void run() {
                try {
                    // The file list is read once and reused. It is read again only when no file
                    // covers the requested time, so files added later can be found on a later
                    // call.
                    if(trackFiles.isEmpty())
                        trackFiles = getGpsTrackFiles();

                    TrackFile trackFile = findTrackFile(timeMs);
                    if(trackFile != null) {
                        List<Gprmc> gprmcList = UtilTrack.getGprmcByFlie(track.cameraMAC, new File(trackFile.locaPath));
                        // Fixes go into a fresh map that replaces the cache in one assignment
                        // instead of filling the live cache in place.
                        HashMap<Long, Gprmc> gpsTemp = new HashMap<>();
                        for(Gprmc gprmc : gprmcList) {
                            gpsTemp.put(gprmc.time / 1000L, gprmc);
                        }

                        cacheStart = trackFile.start;
                        cacheEnd = trackFile.getEndTime();
                        gprmcCache = gpsTemp;
                    } else
                        trackFiles = getGpsTrackFiles();
                } catch (Exception e) {
                    VLog.e("TrackAssist.getGprmc", e);
                } finally {
                    // Cleared even after a failure so later misses can start a new load.
                    loading = false;
                }
            }
        }.start();

        // Nothing is ready yet; the caller has to ask again after the load finishes.
        return null;
    }

    public List<TrackFile> getGpsTrackFiles() {
        return listTrackFiles(".gpx", ResFile.RES_TYPE.GPS_SINGLE);
    }

    public List<TrackFile> getGsensorTrackFiles() {
        return listTrackFiles(".gsx", ResFile.RES_TYPE.SENSOR_SINGLE);
    }

    /**
     * Lists the files in track.pathDetail that end in the suffix and builds a TrackFile from each
     * name with a yyyyMMddHHmmss date pattern. It keeps only the given type and returns them in
     * TrackFile.sort order; a missing or unreadable folder gives an empty list.
     */
    private List<TrackFile> listTrackFiles(final String suffix, ResFile.RES_TYPE type) {
        File file = new File(track.pathDetail);
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(suffix);
            }
        });
        List<TrackFile> trackFiles = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory.
        if(files == null ||
                files.length == 0)
            return trackFiles;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        for(File trackFile : files) {
            TrackFile tf = TrackFile.build(track.cameraMAC, trackFile.getName(), sdf);
            tf.locaPath = trackFile.getAbsolutePath();
            if(tf.type == type)
                trackFiles.add(tf);
        }
        TrackFile.sort(trackFiles);
        return trackFiles;
    }

    /**
     * Appends to the public lists without clearing them, so each call adds the track's points
     * again. For the first and last GPS points, the last matching point wins.
     */
    public void parseEventPoints() {
        if(track.eventPoints == null)
            return;

        for(EventPoint ep : track.eventPoints) {
            switch (ep.type) {
                case EventPoint.TYPE_TURN:
                    truns.add(ep);
                    break;
                case EventPoint.TYPE_ACCELERATION:
                    accelerations.add(ep);
                    break;
                case EventPoint.TYPE_BRAKES:
                    brakes.add(ep);
                    break;
                case EventPoint.TYPE_GPS_FIRST:
                    gpsFirst = ep;
                    break;
                case EventPoint.TYPE_GPS_LAST:
                    gpsLast = ep;
                    break;
                case EventPoint.TYPE_IMAGE:
                    if(ep.originalFlags == null)
                        break;
                    for(String flag : ep.originalFlags) {
                        // Only the first $GPSEVT flag of a point is used, and its third
                        // comma-separated field is passed to EventImage.
                        if(flag.startsWith("$GPSEVT")) {
                            String[] info = flag.trim().split(",");
                            EventImage image = new EventImage(ep.cameraMAC, info[2]);
                            images.add(image);
                            break;
                        }
                    }
                    break;
                case EventPoint.TYPE_PROPERTY:
                    if(ep.originalFlags == null)
                        break;
                    for(String flag : ep.originalFlags) {
                        // Only the first $ABILITY flag is used, and its result is kept only if it
                        // parses and passes isValid.
                        if(flag.startsWith("$ABILITY")) {
                            CarProperty property = parseCarProperty(flag);
                            if(property != null && property.isValid())
                                carProperties.add(property);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the matching result with the shortest duration, keeping the earlier one on a tie, or
     * null when none match.
     */
    public CarProperty getCarProperty(int speedType, int subType) {
        CarProperty best = null;
        for(CarProperty item : carProperties) {
            if(item.speedType == speedType && item.subType == subType) {
                if(best == null)
                    best = item;
                else if(best.duration > item.duration)
                    best = item;
            }
        }
        return best;
    }

    /**
     * Reads a comma-separated line of at least 7 fields. Field 1 is U for speeding up or D for
     * braking, and field 5 (U) or field 4 (D) must be 60 or 100. Duration is field 3 minus field
     * 2, and field 6 is the distance. For example, "$ABILITY,U,1000,6500,0,60,45" gives speed 0 to
     * 60, duration 5500 and distance 45. Any other speed gives null, and a non-numeric number
     * field throws NumberFormatException out of parseEventPoints.
     */
    private CarProperty parseCarProperty(String proLine) {
        CarProperty cp = new CarProperty();
        String[] data = proLine.split(",");
        if(data.length < 7)
            return null;

        if(data[1].equalsIgnoreCase("U")) {
            cp.speedType = CarProperty.SPEED_TYPE_UP;
            cp.speedFrom = 0;

            if("60".equalsIgnoreCase(data[5])) {
                cp.speedTo = 60;
                cp.subType = CarProperty.SUB_TYPE_60;

            } else if("100".equalsIgnoreCase(data[5])) {
                cp.speedTo = 100;
                cp.subType = CarProperty.SUB_TYPE_100;
            } else
                return null;
        } else if(data[1].equalsIgnoreCase("D")) {
            cp.speedType = CarProperty.SPEED_TYPE_BRAKE;
            cp.speedTo = 0;

            if("60".equalsIgnoreCase(data[4])) {
                cp.speedFrom = 60;
                cp.subType = CarProperty.SUB_TYPE_60;

            } else if("100".equalsIgnoreCase(data[4])) {
                cp.speedFrom = 100;
                cp.subType = CarProperty.SUB_TYPE_100;
            } else
                return null;
        }
        cp.duration = Long.parseLong(data[3]) - Long.parseLong(data[2]);
        cp.distance = Integer.parseInt(data[6]);
        return cp;
    }

    /**
     * One speed-up or braking result parsed from an $ABILITY flag.
     */
    public static class CarProperty {
        public static final int SPEED_TYPE_UP = 0; // 起步
        public static final int SPEED_TYPE_BRAKE = 1; // 制动
        public static final int SUB_TYPE_60 = 0;
        public static final int SUB_TYPE_100 = 1;

        /**
         * Upper limits on duration by speed type and target, written as seconds times 1000.
         */
        public static final int UP_60_VALID_TIME = 20 * 1000;
        public static final int UP_100_VALID_TIME = 30 * 1000;
        public static final int BRAKE_60_VALID_TIME = 10 * 1000;
        public static final int BRAKE_100_VALID_TIME = 20 * 1000;

        public int speedType;
        public int speedFrom, speedTo;
        public int subType;
        public long duration = 0;
        public int distance = 0;

        /**
         * Valid only when duration is strictly under the limit for its type and subtype, e.g. a
         * 0-to-60 run of 5500 passes the 20000 limit. Any other type or subtype is invalid.
         */
        public boolean isValid() {
            if(speedType == SPEED_TYPE_UP) {
                if(subType == SUB_TYPE_60)
                    return duration < UP_60_VALID_TIME;
                else if(subType == SUB_TYPE_100)
                    return duration < UP_100_VALID_TIME;
            } else if(speedType == SPEED_TYPE_BRAKE) {
                if(subType == SUB_TYPE_60)
                    return duration < BRAKE_60_VALID_TIME;
                else if(subType == SUB_TYPE_100)
                    return duration < BRAKE_100_VALID_TIME;
            }
            return false;
        }
    }
}
