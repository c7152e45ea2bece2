package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's reverse-geocode result (the SDK is not served): the place asked
 * about, its address, and its city and district.
 */
public class ReverseGeoCodeResult {
    LatLng location;
    String address = "";
    AddressComponent addressDetail = new AddressComponent();

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String city = "";
        public String district = "";
    }
}
