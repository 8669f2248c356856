/*
 * Holds the running Application as a static singleton, together with a process-wide key/value
 * attribute table and the last known location fields. onCreate must run before getInstance or any
 * attribute method, because it sets the instance and creates the table. Until then getInstance
 * throws and the attribute methods hit a null table. Other code fills the location fields through
 * plain getters and setters.
 */
package com.zaltatro.framework.component.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Hashtable;

public abstract class BaseApplication extends Application {

    private static BaseApplication instance;
    /**
     * Hashtable rejects null keys and null values with a NullPointerException, so putAttribute
     * cannot store null, while getAttribute returns null for an absent key.
     */
    private static Hashtable attributes;
    protected String country = "中国";
    protected String province;
    protected String city;
    protected String district;
    /**
     * 360 lies outside the valid latitude and longitude ranges, so it cannot be mistaken for a
     * real coordinate before a setter runs.
     */
    protected double latitude = 360;
    protected double longitude = 360;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        attributes = new Hashtable();
    }

    public static BaseApplication getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Application is not created.");
        } else {
            return instance;
        }
    }

    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public boolean hasAttribute(String key) {
        return attributes.containsKey(key);
    }

    /**
     * Never returns null: a missing package is caught and logged, and an empty PackageInfo whose
     * fields hold their defaults is returned instead.
     */
    public PackageInfo getPackageInfo2() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
        }
        return packageInfo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
