/*
 * Stand-in for the Baidu location SDK's fix (BDLocation), which can't be had: a position from
 * Android's own location service, with the address parts the host's Geocoder gives (null when it
 * gives none). Coordinates are the host's as they are (no bd09ll conversion).
 */
package com.baidu.location;

import android.location.Address;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /** latitude */
    public double a() {
        return latitude;
    }

    /** longitude */
    public double b() {
        return longitude;
    }

    /** the whole address on one line */
    public String e() {
        return address == null ? null : address.getAddressLine(0);
    }

    /** province */
    public String f() {
        return address == null ? null : address.getAdminArea();
    }

    /** city */
    public String g() {
        return address == null ? null : address.getLocality();
    }

    /** district */
    public String h() {
        return address == null ? null : address.getSubLocality();
    }

    /** street */
    public String i() {
        return address == null ? null : address.getThoroughfare();
    }

    /** street number */
    public String j() {
        return address == null ? null : address.getSubThoroughfare();
    }
}
