/*
 * Base for anything with a GPS position, holding latitude and longitude in signed decimal degrees
 * and formatting them as degrees, minutes and seconds. It also carries a map key and an attached
 * object.
 */
package com.rendara.sdk.cam.resmgr.model;

/**
 * gps地址信息的父类
 */
public class GpsLatLng implements GpsType {

    public double latitude; // 纬度
    public double longitude; // 经度
    protected String myFlag; // map标识
    protected Object myObject;
    public String location;
    public int gpsType = 0;

    public GpsLatLng updateFlag() {
        // Builds a key such as "31.5/120.25" from the current coordinates; call it again after
        // they change.
        this.myFlag = latitude + "/" + longitude;
        return this;
    }

    public GpsLatLng setObject(Object object) {
        myObject = object;
        return this;
    }

    public Object getObject() {
        return myObject;
    }

    public String getLatitude() {
        // Example: 31.5 gives 31°30'0" N, with seconds truncated. Zero falls on the south side,
        // since only values above zero count as north.
        boolean isNorth = latitude > 0 ? true : false;
        double v = isNorth ? latitude : latitude * -1;
        int degree = (int) v;
        v = v - degree;
        int minute = (int) (v * 60);
        v = v - minute / 60d;
        int second = (int) (v * 3600);

        StringBuffer sb = new StringBuffer();
        sb.append(degree).append("\u00B0");
        sb.append(minute).append("'");
        sb.append(second).append("\"");
        sb.append(isNorth ? " N" : " S");
        return sb.toString();
    }

    public String getLongitude() {
        // Same steps as getLatitude; zero reads as west.
        boolean isEast = longitude > 0 ? true : false;
        double v = isEast ? longitude : longitude * -1;
        int degree = (int) v;
        v = v - degree;
        int minute = (int) (v * 60);
        v = v - minute / 60d;
        int second = (int) (v * 3600);

        StringBuffer sb = new StringBuffer();
        sb.append(degree).append("\u00B0");
        sb.append(minute).append("'");
        sb.append(second).append("\"");
        sb.append(isEast ? " E" : " W");
        return sb.toString();
    }
}
