package com.solrotro.trafficviolationrecord.util;

import android.Manifest;
import android.app.Activity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * The Baidu location client (MyLocationListener keeps what it finds in Utils.location) and
 * reverse geocoding.
 */
public class BaiduMapMg {
    public static LocationClient mLocationClient;

    public interface GeoResultInter {
        void result(ReverseGeoCodeResult result);
    }

    /**
     * Makes the client (address wanted, a fix every 10 s) and starts it when location is allowed;
     * otherwise asks for it with request code 1, and MainActivity starts it once granted.
     */
    public static void initLocation(Activity activity) {
        mLocationClient = new LocationClient(activity.getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setScanSpan(10 * 1000);
        mLocationClient.setLocOption(option);
        if (Utils.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1)) {
            mLocationClient.start();
        }
    }

    /**
     * The address of a place, told to callBack on the main thread.
     */
    public static void getCode(double longitude, double latitude, final GeoResultInter callBack) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                geoCoder.destroy();
                callBack.result(result);
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }
}
