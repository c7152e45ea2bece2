package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map SDK's geocoder listener (the SDK is not served).
 */
public interface OnGetGeoCoderResultListener {
    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
