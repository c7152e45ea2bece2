/*
 * Models one track event: an image, a sensor jolt, a property record, or a start, end or GPS
 * boundary marker, with its time, camera and optional position and height. build parses a raw
 * "$GPSEVT", "$SENSOR" or "$ABILITY" line into a point. isAddFlag and setGprmc keep each raw line
 * that fed the point in originalFlags without duplicates. Points are equal by time and type only,
 * which Track relies on to drop repeats.
 */
package com.rendara.sdk.cam.resmgr.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件点，用于与轨迹的关联
 * @ClassName: EventPoint
 */
public class EventPoint extends GpsLatLng {

    public long id;
    public int type; // 类型
    public long time; // 时间
    public String cameraMAC; // 相机的MAC
    public int speed; // 速度
    public double elevation; // 高度
    public boolean isContainElevation; // 事件是否包含高度信息
    public List<String> originalFlags; // 源文件数据段

    public static final int TYPE_START = 0;
    public static final int TYPE_END = 1;
    public static final int TYPE_PROPERTY = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_TURN = 4;
    public static final int TYPE_ACCELERATION = 5;
    public static final int TYPE_BRAKES = 6;
    public static final int TYPE_GPS_FIRST = 7; //gps有效的起点
    public static final int TYPE_GPS_LAST = 8; //gps有效的终点

    public EventPoint() {

    }

    public static EventPoint build(int type, long time, String cameraMAC) {
        EventPoint eventPoint = new EventPoint();
        eventPoint.type = type;
        eventPoint.time = time;
        eventPoint.cameraMAC = cameraMAC;
        return eventPoint;
    }

    public static EventPoint build(String originalFlag, String cameraMAC) {
        if (originalFlag == null) {
            return null;
        }

        // For an image event, a four-field line carries the time in its fourth field. Otherwise
        // the third field names the image, and the time is taken from the EventImage built from
        // it. A malformed number or a missing field in this branch throws to the caller.
        if (originalFlag.startsWith("$GPSEVT")) {
            String[] eventInfo = originalFlag.trim().split(",");

            EventPoint eventPoint = new EventPoint();
            eventPoint.type = TYPE_IMAGE;
            eventPoint.cameraMAC = cameraMAC;
            eventPoint.isAddFlag(originalFlag);

            if (eventInfo.length == 4) {
                eventPoint.time = Long.parseLong(eventInfo[3]);
            } else {
                EventImage eventImage = new EventImage(cameraMAC, eventInfo[2]);
                eventPoint.time = eventImage.time;
            }

            return eventPoint;
        } else if (originalFlag.startsWith("$SENSOR")) {
            // Example: "$SENSOR,U,1000" gives an acceleration point at time 1000. A second field
            // of "D" gives brakes, and any other value gives a turn.
            String[] sensorInfo = originalFlag.trim().split(",");
            EventPoint eventPoint = new EventPoint();
            eventPoint.cameraMAC = cameraMAC;
            eventPoint.time = Long.parseLong(sensorInfo[2]);
            eventPoint.isAddFlag(originalFlag);
            if ("U".equalsIgnoreCase(sensorInfo[1])) {
                eventPoint.type = TYPE_ACCELERATION;
            } else if ("D".equalsIgnoreCase(sensorInfo[1])) {
                eventPoint.type = TYPE_BRAKES;
            } else {
                eventPoint.type = TYPE_TURN;
            }
            return eventPoint;
        } else if (originalFlag.startsWith("$ABILITY")) {
            String[] modelInfos = originalFlag.trim().split(",");
            EventPoint eventPoint = new EventPoint();
            // The type is set before parsing. If the fourth field is missing or not a number, the
            // point still comes back as TYPE_PROPERTY, with time 0 and no camera or flag.
            try {
                eventPoint.type = TYPE_PROPERTY;
                eventPoint.time = Long.parseLong(modelInfos[3]);
                eventPoint.cameraMAC = cameraMAC;
                eventPoint.isAddFlag(originalFlag);
            } catch (Exception ex) {
                // 解析失败时仍返回已创建的事件点
            }
            return eventPoint;
        } else {
            return null;
        }
    }

    /**
     * Appends the raw line only once; the list is created on first use, and a null line is
     * ignored.
     */
    public void isAddFlag(String gelFlag) {
        if (gelFlag == null) {
            return;
        }
        boolean isAdd = false;
        if (originalFlags == null) {
            originalFlags = new ArrayList<String>();
        }
        for (String gFlag : originalFlags) {
            if (gelFlag.equals(gFlag)) {
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            originalFlags.add(gelFlag);
        }
    }

    public void setGprmc(Gprmc gprmc) {
        // Only a valid fix changes the point, and height is copied only when its Gpgga part is
        // valid. The Gprmc, Gpgga and Gsensor lines are recorded in that order.
        if (gprmc == null||!gprmc.isValid) {
            return;
        }
        isAddFlag(gprmc.gprmcFlag);
        if(gprmc.gpgga!=null&&gprmc.gpgga.isValid){
            elevation = gprmc.gpgga.elevation;
            isContainElevation = true;
            isAddFlag(gprmc.gpgga.gpggaFlag);
        }
        if(gprmc.gsensor!=null&&gprmc.gsensor.isValid){
            isAddFlag(gprmc.gsensor.gsensorFlag);
        }
        this.gpsType = gprmc.gpsType;
        this.latitude = gprmc.latitude;
        this.longitude = gprmc.longitude;
        this.speed = gprmc.speed;
    }

    /**
     * True for the boundary markers, of which Track keeps only one per type; all other types
     * return false.
     */
    public boolean isTypeOnly(){
        boolean typeOnly = true;
        switch (type){
            case TYPE_GPS_FIRST:
            case TYPE_GPS_LAST:
            case TYPE_START:
            case TYPE_END:
                typeOnly = true;
                break;
            default:
                typeOnly = false;
                break;
        }
        return typeOnly;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Camera, position and flags are ignored, so two points of one type at the same time count
        // as the same point.
        EventPoint that = (EventPoint) o;

        if (time != that.time) {
            return false;
        }
        if (type != that.type) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + type;
        return result;
    }

}
