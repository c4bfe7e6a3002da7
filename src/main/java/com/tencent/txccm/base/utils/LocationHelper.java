/*
 * Supplies device location to registered LocationCallback objects through one eagerly created
 * shared instance. requestLocation checks permission and picks an available provider. It then
 * either reports that provider's last known fix or requests one network update, whose listener
 * caches the fix and notifies the callbacks. The latest fix is kept in location: requestLocation
 * clears it first, and addListener replays it to a newly added callback. Failures reach callbacks
 * through onFailure with a FailReason.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: android 定位的工具类，可以直接以回调的方式使用位置信息。
 *
 */

public class LocationHelper {
    private static LocationHelper INSTANCE = new LocationHelper();

    /**
     * Most recent fix. It is null before any result and from the start of each requestLocation
     * until a fix arrives.
     */
    private Location location;

    private List<LocationHelper.LocationCallback> listeners;
    private LocationHelper() {
        this.listeners = new ArrayList<LocationHelper.LocationCallback>();
        this.locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                LocationHelper.this.location = location;
                LocationHelper.this.notifyLocation(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
    }

    private void notifyLocation(Location location) {
        // Iterating over a copy lets a callback add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        Iterator<LocationHelper.LocationCallback> iterator = new ArrayList<LocationHelper.LocationCallback>(this.listeners).iterator();

        while (iterator.hasNext()) {
            LocationHelper.LocationCallback callback = iterator.next();
            callback.onLocation(location);
        }

    }

    private void notifyFailure(LocationHelper.FailReason type) {
        Iterator<LocationHelper.LocationCallback> iterator = new ArrayList<LocationHelper.LocationCallback>(this.listeners).iterator();

        while (iterator.hasNext()) {
            LocationHelper.LocationCallback callback = iterator.next();
            callback.onFailure(type);
        }

    }

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public Location getLocation() {
        return this.location;
    }

    private LocationListener locationListener;
    public void requestLocation(Context context) {
        this.location = null;
        // A result of 0 means granted, so failure is reported only when both the fine and the
        // coarse permission are denied.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            this.notifyFailure(LocationHelper.FailReason.Permission);
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            // With true, getProviders lists only enabled providers.
            List<String> provider = locationManager.getProviders(true);
            if (provider == null) {
                this.notifyFailure(LocationHelper.FailReason.Provider);
                return;
            }
            String providerName;
            // Preference order is network, then gps, then passive. For example, a list holding
            // only gps and passive picks gps. With none of the three present, the request fails
            // with Provider.
            if (!provider.contains("network")) {
                if (provider.contains("gps")) {
                    providerName = "gps";
                } else {
                    if (!provider.contains("passive")) {
                        this.notifyFailure(LocationHelper.FailReason.Provider);
                        return;
                    }

                    providerName = "passive";
                }
            } else {
                providerName = "network";
            }

            if (locationManager.isProviderEnabled(providerName)) {
                this.location = locationManager.getLastKnownLocation(providerName);
                // A missing cached fix from the chosen provider is reported as NONE, without
                // waiting for a new one.
                if (this.location == null) {
                    this.notifyFailure(LocationHelper.FailReason.NONE);
                } else {
                    this.notifyLocation(this.location);
                }
            } else {
                // Otherwise it asks the network provider for one update. The result arrives through
                // locationListener.
                locationManager.requestSingleUpdate("network", this.locationListener, null);
            }

        }
    }

    public void addListener(LocationHelper.LocationCallback listener) {
        // Listeners already present by equals are ignored. A new listener immediately receives the
        // cached fix if one exists.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            if (this.location != null) {
                listener.onLocation(this.location);
            }
        }
    }

    public void removeListener(LocationHelper.LocationCallback listener) {
        this.listeners.remove(listener);
    }

    public interface LocationCallback {
        void onLocation(Location location);

        void onFailure(LocationHelper.FailReason reason);
    }

    /**
     * Permission means neither location permission is granted, Provider means no usable provider,
     * and NONE means the provider had no last known fix.
     */
    public enum FailReason {
        Permission,
        Provider,
        NONE
    }
}
