/*
 * Turns Android location fixes into BDLocation callbacks. start() subscribes to each enabled GPS
 * or network provider on the main looper, repeatedly when scanSpan is positive or else once, and
 * passes on any last known fix at once. deliver() converts each fix and geocodes it when an
 * address is wanted. If no provider could be subscribed, listeners get a default BDLocation of
 * type TypeCriteriaException.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client (the SDK and its service are not served): it locates
 * through the device's own location service (GPS and network providers) and, when the option asks
 * for it, the device's geocoder for the address, and tells the registered listeners. With no
 * provider it may use, it tells them of a failed fix (TypeCriteriaException).
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean located = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) {
                continue;
            }
            try {
                if (option.scanSpan > 0) {
                    manager.requestLocationUpdates(provider, option.scanSpan, 0, providerListener, Looper.getMainLooper());
                } else {
                    manager.requestSingleUpdate(provider, providerListener, Looper.getMainLooper());
                }
                located = true;
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                }
            } catch (SecurityException e) {
                // not allowed to use this provider
            }
        }
        if (!located) {
            tell(new BDLocation());
        }
    }

    public void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(providerListener);
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation();
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.addrStr = address.getAddressLine(0);
                    location.city = address.getLocality();
                    location.district = address.getSubLocality();
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        tell(location);
    }

    private void tell(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
