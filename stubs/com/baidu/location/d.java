/*
 * Stand-in for the Baidu location SDK's client (LocationClient), which can't be had: it takes its
 * positions from Android's own location service (LocationManager; Robolectric's
 * ShadowLocationManager sets them) and the address parts from the host's Geocoder, if it has one.
 * c() starts listening, b() asks for a fix (the last known one, if the host has one), d() stops.
 * Fixes reach the listener on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class d {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private b_2 listener;
    private g option = new g();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public d(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void b(b_2 listener) {
        this.listener = listener;
    }

    public void a(g option) {
        this.option = option;
    }

    public void c() {
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no such provider, or no location permission: no fixes from it
            }
        }
    }

    public void b() {
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (RuntimeException e) {
                // as in c()
            }
        }
        if (newest != null) {
            final Location fix = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    public void d() {
        manager.removeUpdates(updates);
    }

    private String[] providers() {
        return option.openGps ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
    }

    private void deliver(Location location) {
        Address address = null;
        if ("all".equals(option.addrType) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (Exception e) {
                // the host could not name the place: the fix goes without address
            }
        }
        if (listener != null) {
            listener.a(new BDLocation(location.getLatitude(), location.getLongitude(), address));
        }
    }
}
