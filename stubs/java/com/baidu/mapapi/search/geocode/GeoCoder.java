package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's geocoder (the SDK and its service are not served): names a
 * place through the device's geocoder, off the main thread, and tells the listener on the main
 * thread; the address stays empty when the device has none for it.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option.location == null || SDKInitializer.getContext() == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.location = option.location;
                try {
                    List<Address> addresses = new Geocoder(SDKInitializer.getContext(), Locale.getDefault())
                            .getFromLocation(option.location.latitude, option.location.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        result.address = address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
                        result.addressDetail.city = address.getLocality() == null ? "" : address.getLocality();
                        result.addressDetail.district = address.getSubLocality() == null ? "" : address.getSubLocality();
                    }
                } catch (Exception e) {
                    // no address for this place
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
