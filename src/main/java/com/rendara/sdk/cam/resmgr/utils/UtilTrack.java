/*
 * Handles GPS track data held as text lines. getGprmcByFlie reads a file into lines and
 * getGprmcByTrackDatas turns them into valid Gprmc fixes, attaching the matching GPGGA record,
 * sensor reading and event points to each. gprmcSave writes fixes back in the same line format,
 * ending with the $GPSENDTIME marker that stops the parser. compresGprmcs thins a track by keeping
 * only fixes that isPointValid finds different enough from the last kept one. getGpsByJpegFile
 * turns EXIF GPS tags into decimal degrees through formatCoordinate and format.
 */
package com.rendara.sdk.cam.resmgr.utils;

import android.media.ExifInterface;

import com.rendara.sdk.cam.resmgr.model.EventPoint;
import com.rendara.sdk.cam.resmgr.model.Gpgga;
import com.rendara.sdk.cam.resmgr.model.Gprmc;
import com.rendara.sdk.cam.resmgr.model.GpsLatLng;
import com.rendara.sdk.cam.resmgr.model.Gsensor;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * GPS工具类
 */
public class UtilTrack {
    /**
     * Line ending for every written track line; it is "\n" unless the named system property is
     * set.
     */
    public static final String LINE_SPLIT = System.getProperty("line.seperator", "\n");

    /**
     * Turns "DDMM.mmm" latitude and "DDDMM.mmm" longitude strings into decimal degrees, splitting
     * degrees at a fixed width, e.g. "3130.3" gives 31 + 30.3/60 = 31.505 and "12130.0" gives
     * 121.5.
     */
    public static double[] format(String[] coordinate, double[] gpsPosition) {
        // A null array is allocated here; otherwise the caller's array is filled in place and
        // returned.
        if (gpsPosition == null) {
            gpsPosition = new double[2];
        }
        try {
            if (coordinate[0].startsWith("-")) {
                // The first three characters are the sign plus two degree digits, and the minutes
                // are subtracted so both parts share the sign: "-3130.3" gives -31 - 0.505 =
                // -31.505.
                gpsPosition[0] = (Double.parseDouble(coordinate[0].substring(0, 3)) - Double.parseDouble(coordinate[0].substring(3)) / 60.0D);
            } else {
                gpsPosition[0] = (Double.parseDouble(coordinate[0].substring(0, 2)) + Double.parseDouble(coordinate[0].substring(2)) / 60.0D);
            }
            if (coordinate[1].startsWith("-")) {
                // Same as latitude, with four characters for the sign plus three degree digits.
                gpsPosition[1] = (Double.parseDouble(coordinate[1].substring(0, 4)) - Double.parseDouble(coordinate[1].substring(4)) / 60.0D);
            } else {
                gpsPosition[1] = (Double.parseDouble(coordinate[1].substring(0, 3)) + Double.parseDouble(coordinate[1].substring(3)) / 60.0D);
            }
        } catch (Exception e) {
            // On a parse failure the array keeps whatever was set before, which is zero for a
            // freshly allocated array.
            VLog.e("PostionUtil", e);
        }
        return gpsPosition;
    }

    /**
     * Reads the EXIF GPS tags of an image and returns its position in decimal degrees with gpsType
     * 0, or null when there is no usable position.
     */
    public static GpsLatLng getGpsByJpegFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        double[] gpsPoint = new double[2];

        try {
            ExifInterface exif = new ExifInterface(path);
            String latitude = exif.getAttribute("GPSLatitude");
            String latitudeRef = exif.getAttribute("GPSLatitudeRef");
            String longitude = exif.getAttribute("GPSLongitude");
            String longitudeRef = exif.getAttribute("GPSLongitudeRef");
            if (getGpsTime(exif) <= 0) {
                File f = new File(path);
                if (f.exists()) {
                    f.lastModified();
                }
            }

            // All four tags are needed; without them the point stays at zero and null is returned
            // below.
            if (latitude != null && latitudeRef != null && longitude != null && longitudeRef != null) {
                latitude = formatCoordinate(latitude, latitudeRef, 2);
                longitude = formatCoordinate(longitude, longitudeRef, 3);
                format(new String[]{latitude, longitude}, gpsPoint);
            }
        } catch (IOException e) {
            gpsPoint[0] = 0.0D;
            gpsPoint[1] = 0.0D;
        }
        // A zero in either coordinate, whether from missing tags, a read failure or a failed
        // parse, is taken as no position.
        if (gpsPoint[0] == 0.0D || gpsPoint[1] == 0.0D) {
            return null;
        }
        GpsLatLng p = new GpsLatLng();
        p.latitude = gpsPoint[0];
        p.longitude = gpsPoint[1];
        p.gpsType = 0;
        return p;
    }

    /**
     * Joins the EXIF GPS date and time stamps, parses them as UTC and returns epoch milliseconds,
     * or -1 when either stamp is missing or unparsable.
     */
    private static long getGpsTime(ExifInterface ei) {
        if (ei == null) return -1;
        try {
            String dateTime;
            String date = ei.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            String time = ei.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            if (date != null && time != null) {
                dateTime = date + " " + time;
            } else {
                return -1;
            }

            // The ParsePosition form of parse returns null on bad text instead of throwing, which
            // the null check below handles.
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy" + ":" + "MM" + ":" + "dd" + " " + "HH" + ":" + "mm" + ":" + "ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date datetime = simpleDateFormat.parse(dateTime, pos);

            if (datetime == null) return -1;
            return datetime.getTime();
        } catch (IllegalArgumentException ex) {
            return -1;
        }
    }

    /**
     * Converts an EXIF rational "deg,min,sec" string into the "DDMM.mmm" form format expects, e.g.
     * "31/1,30/1,1800/100" with ref "N" gives degree 31, min 30, sec 18, and so "3130.3".
     */
    private static String formatCoordinate(String coord, String ref, int degreeDigits) {
        try {
            String[] DMS = coord.split(",");
            String[] stringD = DMS[0].split("/");
            double degree = Double.parseDouble(stringD[0].trim()) / Double.parseDouble(stringD[1].trim());
            String[] stringM = DMS[1].split("/");
            double min = Double.parseDouble(stringM[0].trim()) / Double.parseDouble(stringM[1].trim());
            String[] stringS = DMS[2].split("/");
            double sec = Double.parseDouble(stringS[0].trim()) / Double.parseDouble(stringS[1].trim());
            double sum = degree + min + sec;
            // All three parts zero gives "", which format then fails to parse, so the position
            // stays zero.
            if (sum <= 0) {
                return "";
            }
            // A zero denominator (e.g. seconds "0/0") gives NaN or infinity: malformed, as below.
            if (Double.isNaN(sum) || Double.isInfinite(sum)) {
                return coord;
            }
            // Any fraction of a degree is dropped by the cast; the degree is left-padded to
            // degreeDigits, e.g. 5 with three digits becomes "005".
            String degreeOutput = String.valueOf((int) degree);
            if (degreeOutput.length() < degreeDigits) {
                for (int i = degreeOutput.length(); i < degreeDigits; i++) {
                    degreeOutput = "0" + degreeOutput;
                }
            }
            // Seconds become a fraction of a minute (18 s gives 0.3); values above 1 are scaled
            // down by tens. The NaN and infinity guard above matters because such values would
            // never end this loop.
            double tempSec = sec / 60;
            while (!(tempSec <= 1)) {
                tempSec = tempSec / 10;
            }

            double fenzhong = min + tempSec;
            String fenzhongOutput;
            // Pads so the minutes always have two integer digits, e.g. 5.3 becomes "05.3", since
            // format splits degrees from minutes at a fixed position.
            if (fenzhong < 10) {
                fenzhongOutput = "0" + String.valueOf(fenzhong);
            } else {
                fenzhongOutput = String.valueOf(fenzhong);
            }
            String output = degreeOutput + fenzhongOutput;
            // South and west become negative, matching the sign handling in format.
            if (ref.equals("S") || ref.equals("W")) {
                output = "-" + output;
            }
            return output;

        } catch (Exception e) {
            // The raw string is returned, which format cannot parse, so the position stays zero.
            return coord;
        }
    }

    public static boolean isPointValid(Gprmc p1, Gprmc p2) {
        return isPointValid(p1, p2, 1);
    }

    /**
     * Returns true when p2 differs enough from p1 to be kept: it carries events, or its direction,
     * elevation, speed, distance or time differs beyond a threshold scaled by tolerance, e.g.
     * tolerance 2 keeps a direction change of 7 but not 5. Invalid or null fixes give false.
     */
    public static boolean isPointValid(Gprmc p1, Gprmc p2, int tolerance) {
        if (p1 != null && p2 != null && p1.isValid && p2.isValid) {
            if (p2.eventPoints != null && !p2.eventPoints.isEmpty())
                return true;
            if (Math.abs(p1.direction - p2.direction) > 3 * tolerance)
                return true;
            // A GPGGA record appearing where p1 had no valid one counts as a change.
            if (p1.gpgga == null || !p1.gpgga.isValid) {
                if (p2.gpgga != null && p2.gpgga.isValid)
                    return true;
            } else {
                // If p1 has a valid GPGGA and p2's is present but invalid, no rule here applies
                // and the later checks decide.
                if (p2.gpgga == null) return true;
                if (p2.gpgga.isValid && Math.abs(p1.gpgga.elevation - p2.gpgga.elevation) > 1 * tolerance)
                    return true;

            }
            if (Math.abs(p1.speed - p2.speed) > 1 * tolerance)
                return true;
            if (UtilLatlng.distance(p1, p2) > 300 * tolerance)
                return true;
            if (Math.abs(p1.time - p2.time) > 30000 * tolerance)
                return true;
        }
        return false;
    }

    public static List<Gprmc> getGprmcByFlie(String cameraMac, File filePath) {
        return getGprmcByFlie(cameraMac, filePath, null);
    }

    /**
     * An IOException is logged and the lines read before it are still parsed.
     */
    public static List<Gprmc> getGprmcByFlie(String cameraMac, File filePath, List<EventPoint> eventPoints) {
        List<String> gpsDatas = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                gpsDatas.add(line);
            }
        } catch (IOException e) {
            VLog.e("UtilTrack",e);
        } finally {
            IoUtils.closeSilently(bufferedReader);
        }

        return getGprmcByTrackDatas(cameraMac, gpsDatas, eventPoints);
    }

    public static List<Gprmc> getGprmcByTrackDatas(String cameraMac, List<String> gpsDatas) {
        return getGprmcByTrackDatas(cameraMac, gpsDatas,null);
    }

    /**
     * Parses track lines into valid fixes in input order, returning an empty list for null or
     * empty input. When any GPGGA line exists, fixes without a matching valid GPGGA are dropped. A
     * caught exception is logged and the fixes built so far are returned.
     */
    public static List<Gprmc> getGprmcByTrackDatas(String cameraMac, List<String> gpsDatas, List<EventPoint> eventPoints) {
        List<Gprmc> gprmcs = new ArrayList<>();
        if (gpsDatas == null || gpsDatas.isEmpty()) {
            return gprmcs;
        }

        try {
            Map<Long, Gsensor> gsensorMap = new HashMap<>();
            Map<String, Gpgga> gpggaMap = new HashMap<>();
            SimpleDateFormat sdf = Gprmc.getDateFormat();
            Pattern gsensePattern = Gsensor.makePattern();

            // A caller-supplied list is appended to, so it ends up holding every parsed event
            // point.
            if (eventPoints == null) eventPoints = new ArrayList<>();
            for (String d : gpsDatas) {
                if (d.startsWith("$GPRMC")) {
                    Gprmc g = new Gprmc(d, sdf);
                    if (g.isValid) {
                        gprmcs.add(g);
                    }
                } else if (d.startsWith("$GPGGA")) {
                    Gpgga g = Gpgga.build(d);
                    // The key must be built the same way as the lookup below; a later record with
                    // an equal key replaces an earlier one.
                    gpggaMap.put(g.timeStr + g.latitude + g.longitude, g);
                } else if (d.startsWith("$GPSENDTIME")) {
                    // Lines after the end marker written by gprmcSave are ignored.
                    break;
                } else if(d.startsWith("$GSENSOR")) {
                    Gsensor g = Gsensor.build(gsensePattern, d);
                    // Keyed by whole seconds, so a later reading in the same second replaces an
                    // earlier one.
                    gsensorMap.put(g.time / 1000L, g);
                } else {
                    EventPoint eventPoint = EventPoint.build(d, cameraMac);
                    if (eventPoint != null) {
                        eventPoints.add(eventPoint);
                    }
                }
            }
            //校验goggas信息通过赋值
            boolean hasGggas = !gpggaMap.isEmpty();
            int eventIndex = 0;
            for (Iterator<Gprmc> it = gprmcs.iterator(); it.hasNext(); ) {
                Gprmc g = it.next();
                // The GPGGA check only applies when the data contains any GPGGA line.
                if (hasGggas) {
                    Gpgga gpgga = gpggaMap.get(g.timeStr + g.latitude + g.longitude);
                    if (gpgga != null && gpgga.isValid) {
                        g.gpgga = gpgga;
                    } else {
                        it.remove();
                        continue;
                    }
                }
                // Removing the entry means each sensor reading is attached to at most one fix.
                g.gsensor = gsensorMap.remove(Long.valueOf(g.time / 1000L));
                // eventIndex only moves forward across all fixes, so matching is right only when
                // events and fixes are both in ascending time order. Each event goes to the first
                // fix whose second is not earlier than its own: fixes at seconds 10 and 12 send an
                // event at second 11 to the second fix.
                for (; eventIndex < eventPoints.size(); eventIndex++) {
                    EventPoint p = eventPoints.get(eventIndex);
                    if (g.time / 1000L < p.time / 1000L) {
                        break;
                    }
                    p.setGprmc(g);
                    if (g.eventPoints == null) {
                        g.eventPoints = new ArrayList<>();
                    }
                    g.eventPoints.add(p);
                }
            }
            //设置剩余的事件点为最后的一个gps信息
            Gprmc endG = null;
            if (!gprmcs.isEmpty()) {
                endG = gprmcs.get(gprmcs.size() - 1);
            }
            if (endG != null) {
                // Events later than every fix are attached to the last fix; with no fixes they
                // stay unattached.
                for (; eventIndex < eventPoints.size(); eventIndex++) {
                    EventPoint p = eventPoints.get(eventIndex);
                    p.setGprmc(endG);
                    if (endG.eventPoints == null)
                        endG.eventPoints = new ArrayList<>();
                    endG.eventPoints.add(p);
                }
            }

        } catch (Exception e) {
            VLog.e("UtilTrack",e);
        }

        return gprmcs;
    }

    /**
     * Writes fixes in the line format getGprmcByTrackDatas reads and returns true on success; null
     * arguments or a write failure give false, and a failure deletes the partial file.
     */
    public static boolean gprmcSave(List<Gprmc> gprmcs, File trackFile) {
        if (trackFile == null || gprmcs == null) {
            return false;
        }


        FileWriter writer = null;
        try {
            if (trackFile.exists()) {
                // The old file is removed first, since the writer below appends.
                trackFile.delete();
            }
            writer = new FileWriter(trackFile, true);

            for (Gprmc g : gprmcs) {
                if(g.eventPoints != null) {
                    // Each fix's event lines are written before the fix itself.
                    for (EventPoint p : g.eventPoints) {
                        if( p.originalFlags != null) {
                            for (String f : p.originalFlags) {
                                writer.append(f + LINE_SPLIT);
                            }
                        }
                    }
                }
                writer.append(g.gprmcFlag + LINE_SPLIT);

                if (g.gpgga != null && g.gpgga.isValid) {
                    writer.append(g.gpgga.gpggaFlag + LINE_SPLIT);
                }
                if (g.gsensor != null && g.gsensor.isValid) {
                    writer.append(g.gsensor.gsensorFlag + LINE_SPLIT);
                }
            }
            // End marker that makes the parser stop reading.
            writer.append("$GPSENDTIME" + LINE_SPLIT);
            return true;
        } catch (Exception e) {
            trackFile.delete();
        } finally {
            IoUtils.closeSilently(writer);
        }
        return false;
    }

    /**
     * An empty list gives an empty list. The first and last fixes are always kept. Each fix is
     * compared with the last kept one, not with its direct predecessor.
     */
    private static List<Gprmc> compressWithTolerance(List<Gprmc> gprmcs,int tolerance) {
        // Tolerances below 1 are raised to 1 so the thresholds in isPointValid never shrink to
        // zero.
        if (tolerance < 1) {
            tolerance = 1;
        }
        List<Gprmc> compressGs = new ArrayList<>();

        Gprmc p1 = null;
        for (Gprmc g : gprmcs) {
            if (p1 == null) {
                compressGs.add(g);
                p1 = g;
                continue;
            }
            if (isPointValid(p1, g, tolerance)) {
                compressGs.add(g);
                p1 = g;
            }
        }
        Gprmc last = gprmcs.isEmpty() ? null : gprmcs.get(gprmcs.size() - 1);
        // Compared by reference, so the last fix is added only if it was not already the last one
        // kept.
        if (p1 != last) {
            compressGs.add(last);
        }
        return compressGs;
    }

    public static List<Gprmc> compresGprmcs(List<Gprmc> gprmcs) {
        return compressWithTolerance(gprmcs,1);
    }

    /**
     * Repeats compression with tolerance rising by one each pass until fewer than minNumber fixes
     * remain, or until no fix is left that any tolerance drops (the first and last, and those that
     * isPointValid always keeps). A list already below minNumber is returned unchanged.
     */
    public static List<Gprmc> compresGprmcs(List<Gprmc> gprmcs, int minNumber) {
        // If no pass runs, the same list instance is returned.
        List<Gprmc> newGprmcs = gprmcs;
        int tolerance = 1;
        // Integer.MAX_VALUE / 30000 is the highest tolerance whose thresholds still fit an int; it
        // drops every fix that is not always kept.
        while (newGprmcs.size() >= minNumber
                && compressWithTolerance(newGprmcs, Integer.MAX_VALUE / 30000).size() < newGprmcs.size()) {
            // Each pass compresses the result of the previous one, not the original list, with a
            // tolerance one higher.
            newGprmcs = compressWithTolerance(newGprmcs,tolerance);
            tolerance ++;
        }
        return newGprmcs;
    }
}
