/*
 * Receives location fixes from the location SDK and copies each one into the shared Utils.location
 * object, so other code reads the latest coordinates, address and city from there. Failure
 * location types are only logged, and a summary of the fix is logged on every tenth callback.
 */
package com.solrotro.trafficviolationrecord.util;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class MyLocationListener implements BDLocationListener {
    private int count = 0;
    @Override
    public void onReceiveLocation(BDLocation location) {
        Utils.location.setLatitude(location.getLatitude());
        Utils.location.setLongitude(location.getLongitude());
        // A null address or city becomes an empty string, so readers of Utils.location never get
        // null there; the city field joins city and district with a space.
        Utils.location.setAddress(location.getAddrStr() == null ? "" : location.getAddrStr());
        Utils.location.setCity(location.getCity() == null ? "" :
                location.getCity() + " " + location.getDistrict());
        if (location.getLocType() == BDLocation.TypeGpsLocation){
            // GPS定位结果，GPS定位成功
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
            // 网络定位结果，网络定位成功
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation){
            // 离线定位结果
            Log.w("location", "离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            Log.w("location", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            Log.w("location", "网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            Log.w("location", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        count++;
        // The counter resets at 10, so the summary logs on callbacks 10, 20, 30 and so on, and the
        // int never grows past 10.
        if (count == 10) {
            count = 0;
            Log.w("location", location.getLocTypeDescription());
            Log.w("location", "baidu location latitude:" + Utils.location.getLatitude() +
                    "lontitude:" + Utils.location.getLongitude() + "address:" + Utils.location.getAddress());
        }
    }
}
