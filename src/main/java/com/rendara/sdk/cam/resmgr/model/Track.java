/*
 * Holds one recording's route summary and its list of event points, which addEventPoint fills
 * without duplicates. Statistics come from a TrackAssist that is built on first request.
 */
package com.rendara.sdk.cam.resmgr.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次录像过程的行车轨迹
 */
public class Track {

    public long id; // track 数据索引
    public long start; // 第一个轨迹点的时间
    public long duration; // 轨迹的时间长度
    public int mileage; // 里程数 米
    public int speedPeak;  // 行车时最快速度
    public int speedAvg;  // 行车时平均速度
    public double elevationPeak;  // 行车时最高海拔
    public double elevationLowly;  // 行车时最低海拔
    public double elevationAvg;  // 行车时平均海拔
    public double elevationClimb;  // 骑行时的爬坡累计
    public String elevationStati = "0/0"; // 骑行时的爬坡次数
    public String cameraMAC; // 采集轨迹的相机MAC地址
    public boolean isContainGps = false; // 轨迹中是否有gps点
    public boolean isContainSensor = false; // 轨迹中是否有sensor点
    public boolean isContainElevation = false; // 轨迹中是否有海拔点
    public String pathCompress; // 轨迹编码路径
    public String pathDetail; // 轨迹原始数据编码路径
    public List<EventPoint> eventPoints = new ArrayList<EventPoint>(); // 事件点

    private TrackAssist assist;  // 轨迹描点申请协助类

    public Track() {
    }

    /**
     * 增加一个事件点
     */
    public void addEventPoint(EventPoint newPoint) {
        if (newPoint == null) {
            return;
        }
        if (eventPoints == null) {
            eventPoints = new ArrayList<EventPoint>();
        }
        // An ordinary point is dropped when an equal one, with the same time and type, is already
        // listed.
        if (!newPoint.isTypeOnly()) {
            if (!eventPoints.contains(newPoint)) {
                eventPoints.add(newPoint);
            }
        } else {
            // Boundary markers keep one point per type: start and first-GPS keep the earliest
            // time, end and last-GPS the latest, and ties replace the old point. For example, a
            // start at 100 is replaced by one at 90 but not by one at 120. The replacement is
            // appended, so the list is not ordered by time.
            EventPoint oldPoint = null;
            for (EventPoint eventPoint:eventPoints){
                if(newPoint.type == eventPoint.type){
                    oldPoint = eventPoint;
                    break;
                }
            }
            if (oldPoint == null) {
                if (!eventPoints.contains(newPoint)) {
                    eventPoints.add(newPoint);
                }
            } else {
                switch (newPoint.type){
                    case EventPoint.TYPE_START:
                    case EventPoint.TYPE_GPS_FIRST:
                        if (newPoint.time <= oldPoint.time){
                            eventPoints.remove(oldPoint);
                            eventPoints.add(newPoint);
                        }
                        break;
                    case EventPoint.TYPE_END:
                    case EventPoint.TYPE_GPS_LAST:
                        if (newPoint.time >= oldPoint.time){
                            eventPoints.remove(oldPoint);
                            eventPoints.add(newPoint);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 获取轨迹协助类，使用该类可以获取该条轨迹的统计信息
     */
    public TrackAssist getAssit() {
        // Created on the first call and kept with this track.
        if (assist == null) {
            assist = new TrackAssist(this);
        }
        return assist;
    }
}
