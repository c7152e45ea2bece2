/*
 * Plain serializable holder of a place, filled through its setters; city can be set but has no
 * getter.
 */
package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;

/**
 * A place: coordinates, address and city (address and city start empty, not null).
 */
public class LocationBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    /**
     * Empty defaults let VideoItemAdapter show the address without a null check, unless
     * setAddress(null) is called.
     */
    private String address = "";
    private String city = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
