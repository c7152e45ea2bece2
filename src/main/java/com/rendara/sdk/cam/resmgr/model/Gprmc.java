/*
 * Parses one NMEA RMC sentence into a UTC time, a validity flag, speed, heading and signed
 * latitude and longitude. It also holds slots for the height, sensor data and event points that
 * belong to the same fix.
 */
package com.rendara.sdk.cam.resmgr.model;

import android.text.TextUtils;

import com.rendara.sdk.cam.resmgr.utils.UtilLatlng;
import com.bririrex.app.sdk.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * gprmc系列数据的集合
 * @ClassName: Gprmc
 */
public class Gprmc extends GpsLatLng {

    public static final int SPLIT_SIZE = 13;
    public static final String GPSRMC_DATE_FORMATE = "ddMMyyHHmmss.SSS";

    public long time = 0; // time
    public String timeStr; // time
    public String dateStr; // date
    public int speed; // 速度
    public float direction; // 航向角
    public boolean isValid = false; // 当前数据是否有效
    public Gpgga gpgga; // 高度
    public String gprmcFlag; // gprmc特征数据
    public Gsensor gsensor; // 陀螺仪数据
    public List<EventPoint> eventPoints; // 事件特征点

    public Gprmc(String gprmcFlag) {
        this(gprmcFlag, getDateFormat());
    }

    public Gprmc(String gprmcFlag, SimpleDateFormat dateFormat) {
        this.gprmcFlag = gprmcFlag;
        try {
            // Fields used: 1 time, 2 status, 3 and 4 latitude and hemisphere, 5 and 6 longitude
            // and hemisphere, 7 speed in knots, 8 heading, 9 date. Any parse error or short
            // sentence lands in the catch, which leaves isValid false.
            String[] gpsInfo = gprmcFlag.split(",");
            timeStr = gpsInfo[1];
            dateStr = gpsInfo[9];
            time = dateFormat.parse(dateStr + timeStr).getTime();
            // Valid only with exactly 13 fields and status "A"; an empty speed or heading also
            // marks the sentence invalid.
            isValid = gpsInfo.length == SPLIT_SIZE ? ("A".equals(gpsInfo[2]))
                    : false;
            if (TextUtils.isEmpty(gpsInfo[7]) || TextUtils.isEmpty(gpsInfo[8])) {
                isValid = false;
            }else{
                // Converts knots to metres per hour: 10 knots gives 10 × 1.852 × 1000 = 18520.
                speed = (int) (Float.parseFloat(gpsInfo[7]) * 1.852f * 1000);
                direction = Float.parseFloat(gpsInfo[8]);
            }
            double[] params = new double[2];
            // South and west values get a minus sign before conversion. UtilLatlng.format then
            // writes latitude to params[0] and longitude to params[1].
            if ("S".equalsIgnoreCase(gpsInfo[4])) {
                gpsInfo[3] = "-" + gpsInfo[3];
            }
            if ("W".equalsIgnoreCase(gpsInfo[6])) {
                gpsInfo[5] = "-" + gpsInfo[5];
            }
            UtilLatlng.format(new String[]{gpsInfo[3], gpsInfo[5]}, params);
            latitude = params[0];
            longitude = params[1];
        } catch (Exception e) {
            isValid = false;
            VLog.e("Gprmc", e.toString());
        }
    }

    /**
     * Returns a new UTC formatter on each call, which reads the date field as "ddMMyy" followed by
     * the time field as "HHmmss.SSS". SimpleDateFormat is not thread-safe, so a format passed to
     * the two-argument constructor must not be shared across threads.
     */
    public static SimpleDateFormat getDateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(GPSRMC_DATE_FORMATE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    @Override
    public String toString() {
        return gprmcFlag;
    }
}
