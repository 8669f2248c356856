/*
 * Checks that a GPS fix simulated on Robolectric's LocationManager reaches CommunityApplication.
 * The coordinates come from the fix itself, while the province and city come from a shadowed
 * Geocoder that answers any lookup with one fixed address. The shadow is installed through @Config
 * for this class only.
 */
package com.zaltatro.community.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationFixTest.HostGeocoder.class)
public class LocationFixTest {

    /** The host's geocoder, which names the place of every fix. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports the platform geocoder as available, so reverse lookups are not skipped.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    /** A fix from the host's location service reaches the Application's city and coordinates. */
    @Test
    public void fixReachesApplication() {
        CommunityApplication app = (CommunityApplication) RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs what the simulated fix queued on the main looper before the asserts read the
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("深圳市", app.getAttribute("location-city"));
        assertEquals("广东省", app.getProvince());
        assertEquals("深圳市", app.getCity());
        // A zero delta means the coordinates must pass through exactly unchanged.
        assertEquals(22.54, app.getLatitude(), 0);
        assertEquals(114.06, app.getLongitude(), 0);
    }
}
