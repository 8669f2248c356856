/*
 * Keeps one process-wide instance around the com.baidu.location client d. The constructor creates
 * the client with the application context, passes this instance to it and applies fixed options.
 * setCallback installs the single receiver. Each location arriving in a(BDLocation) is copied into
 * a LocationResult and handed to that receiver.
 */
package com.zaltatro.framework.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.b_2;
import com.baidu.location.d;
import com.baidu.location.g;

public class BaiduLocationHelper implements b_2 {

    private static BaiduLocationHelper instance;
    private LocationCallback callback;
    private d client = null;

    private BaiduLocationHelper(Context context) {
        client = new d(context);
        client.b(this);
        initLocationOptions();
    }

    /**
     * Only the application context from the first call is kept; later calls ignore their argument.
     */
    public static BaiduLocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BaiduLocationHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Each call replaces the previous receiver, so only the most recently set callback gets
     * results.
     */
    public void setCallback(LocationCallback callback2) {
        callback = callback2;
        if (client != null) {
            client.c();
            client.b();
        }
    }

    private void initLocationOptions() {
        g option = new g();
        option.a(true);
        option.b("all");
        option.a(3000);
        option.a("bd09ll");
        option.c(true);
        option.b(true);
        client.a(option);
    }

    @Override
    public void a(BDLocation location) {
        // The receiver first gets onResultReceived with the copied latitude, longitude, address
        // and city, then onLocationReceived with the raw BDLocation.
        if (callback != null) {
            LocationResult result = new LocationResult();
            result.setLatitude(location.a());
            result.setLongitude(location.b());
            result.setAddress(location.e());
            result.setCity(location.g());
            callback.onResultReceived(result);
            callback.onLocationReceived(location);
        }
        // Runs whether or not a callback is set.
        client.d();
    }

    @Override
    public void b(BDLocation poilocation) {

    }
}
