package com.rendara.sdk.cam.resmgr.model;

import android.text.TextUtils;

import com.rendara.sdk.cam.resmgr.utils.UtilLatlng;
import com.bririrex.app.sdk.utils.VLog;

/**
 * gpgga数据: 一个定位点的海拔
 * $GPGGA,hhmmss.sss,lat,N|S,lon,E|W,quality,satellites,hdop,altitude,M,...
 */
public class Gpgga extends GpsLatLng {

    public String timeStr; // time, as the camera wrote it
    public double elevation; // 海拔 (m)
    public boolean isValid = false; // 当前数据是否有效
    public String gpggaFlag; // gpgga特征数据

    /**
     * Time and position are read as Gprmc reads them, so a fix's GPGGA and GPRMC give the same
     * timeStr, latitude and longitude. Valid with a fix (quality not 0) and an altitude. Never
     * throws: a bad line gives an invalid Gpgga.
     */
    public static Gpgga build(String gpggaFlag) {
        Gpgga gpgga = new Gpgga();
        gpgga.gpggaFlag = gpggaFlag;
        try {
            String[] info = gpggaFlag.split(",");
            gpgga.timeStr = info[1];
            readLatLng(info, 2, gpgga);
            gpgga.elevation = Double.parseDouble(info[9]);
            gpgga.isValid = !TextUtils.isEmpty(info[6]) && !"0".equals(info[6]);
        } catch (Exception e) {
            gpgga.isValid = false;
            VLog.e("Gpgga", e.toString());
        }
        return gpgga;
    }

    /**
     * Latitude at fields[at] with its hemisphere after it, then longitude with its hemisphere,
     * into the point. South and west are encoded as a leading minus before UtilLatlng converts
     * the values. Gprmc reads its position this way too.
     */
    private static void readLatLng(String[] fields, int at, GpsLatLng point) {
        if ("S".equalsIgnoreCase(fields[at + 1])) {
            fields[at] = "-" + fields[at];
        }
        if ("W".equalsIgnoreCase(fields[at + 3])) {
            fields[at + 2] = "-" + fields[at + 2];
        }
        double[] params = new double[2];
        UtilLatlng.format(new String[]{fields[at], fields[at + 2]}, params);
        point.latitude = params[0];
        point.longitude = params[1];
    }

    @Override
    public String toString() {
        return gpggaFlag;
    }
}
