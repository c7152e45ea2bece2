package com.solrotro.trafficviolationrecord.bean;

/**
 * A camera as the server knows it: its uuid, the member it is bound to and the car's plate.
 */
public class DeviceInfoBean {
    private String deviceUuid;
    private String mid;
    private String licencePlate;

    public String getMid() {
        return mid;
    }

    public String getLicencePlate() {
        return licencePlate;
    }
}
