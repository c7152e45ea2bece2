/*
 * Converts latitude and longitude between decimal degrees and degree-minute strings, using 2
 * degree digits for latitude and 3 for longitude. It also measures the distance between two points
 * with Android's Location.distanceBetween.
 */
package com.rendara.sdk.cam.resmgr.utils;

import android.location.Location;

import com.rendara.sdk.cam.resmgr.model.GpsLatLng;
import com.bririrex.app.sdk.utils.VLog;

import java.math.BigDecimal;

public class UtilLatlng {
    /**
     * Parses a latitude string and a longitude string into decimal degrees in dest, allocating a
     * 2-element array if dest is null; e.g. "3130.5000" gives 31 + 30.5/60 = 31.508333. The minus
     * sign counts as a degree digit and the minutes are subtracted, so "-3130.5000" gives
     * -31.508333. A parse failure is logged, and dest is returned with whatever was filled.
     */
    public static double[] format(String[] latlng, double[] dest) {
        if(dest == null)
            dest = new double[2];
        try {
            if (latlng[0].startsWith("-")) {
                dest[0] = Double.parseDouble(latlng[0].substring(0, 3))
                        - Double.parseDouble(latlng[0].substring(3)) / 60;
            } else {
                dest[0] = Double.parseDouble(latlng[0].substring(0, 2))
                        + Double.parseDouble(latlng[0].substring(2)) / 60;
            }

            if (latlng[1].startsWith("-")) {
                dest[1] = Double.parseDouble(latlng[1].substring(0, 4))
                        - Double.parseDouble(latlng[1].substring(4)) / 60;
            } else {
                dest[1] = Double.parseDouble(latlng[1].substring(0, 3))
                        + Double.parseDouble(latlng[1].substring(3)) / 60;
            }
        } catch (Exception e) {
            VLog.e("PostionUtil", e);
        }

        return dest;
    }

    /**
     * Reverses the parser. Degrees are the integer part padded or cut to 2 (latitude) or 3
     * (longitude) digits, and minutes are the fraction times 60 cut to 8 characters. For example,
     * 31.5 gives "31" + "30.00000" = "3130.00000", and 121.25 gives "12115.00000".
     */
    public static String[] format(double[] latlng, String[] dest) {
        if(dest == null)
            dest = new String[2];
        double[] absLatlng = new double[]{Math.abs(latlng[0]), Math.abs(latlng[1])};

        String[] lat = String.valueOf(absLatlng[0]).split("[.]");
        lat[0] = "000" + lat[0];
        lat[0] = lat[0].substring(lat[0].length() - 2);
        double latD = Double.parseDouble("0." + lat[1]) * 60;
        if (latD < 10) {
            // Pads the minutes to two integer digits and cuts them to 8 characters, e.g. 5.25
            // gives "05.25000" and 0.00006 "00.00006" (not "06.0E-5").
            lat[1] = String.valueOf("0" + BigDecimal.valueOf(latD).toPlainString() + "00000000").substring(0, 8);
        } else {
            lat[1] = String.valueOf(latD + "00000000").substring(0, 8);
        }
        dest[0] = lat[0] + lat[1];
        // The digits are built from the absolute value, so the minus sign is added back only when
        // the input was negative.
        if (absLatlng[0] != latlng[0]) {
            dest[0] = "-" + lat[0] + lat[1];
        }

        String[] lng = String.valueOf(absLatlng[1]).split("[.]");
        lng[0] = "000" + lng[0];
        lng[0] = lng[0].substring(lng[0].length() - 3);
        double lngD = Double.parseDouble("0." + lng[1]) * 60;
        if (lngD < 10) {
            lng[1] = String.valueOf("0" + BigDecimal.valueOf(lngD).toPlainString() + "00000000").substring(0, 8);
        } else {
            lng[1] = String.valueOf(lngD + "00000000").substring(0, 8);
        }
        dest[1] = lng[0] + lng[1];
        if (absLatlng[1] != latlng[1]) {
            dest[1] = "-" + lng[0] + lng[1];
        }
        return dest;
    }

    public static float distance(GpsLatLng begin, GpsLatLng end) {
        return distance(begin.latitude, begin.longitude, end.latitude, end.longitude);
    }

    public static float distance(double beginLat, double beginLong, double endLat, double endLong) {
        float[] result = new float[1];
        // distanceBetween writes the distance in meters into result[0].
        Location.distanceBetween(beginLat, beginLong, endLat, endLong, result);
        return result[0];
    }
}
