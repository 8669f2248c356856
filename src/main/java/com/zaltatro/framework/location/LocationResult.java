/*
 * Holds one location fix: latitude, longitude, address and city, each set through its own setter,
 * while only the city can be read back.
 */
package com.zaltatro.framework.location;

/**
 * A location fix as BaiduLocationHelper hands it to its callback.
 */
public class LocationResult {

    private double latitude;
    private double longitude;
    private String address;
    private String city;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
