/*
 * Checks that LocationHelper returns null without location permission and, once coarse permission
 * is granted, picks the enabled provider's fix with the smallest accuracy radius.
 */
package cc.brinevia.uaid.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import cc.brinevia.uaid.Singletons;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    @Test
    public void bestLastKnownLocationIsTheMostAccurateFixAndNeedsPermission() throws Exception {
        // The helper is a singleton, so it is reset to bind to this test's application.
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // GPS reports an 80 m radius and network 5 m; the smaller radius wins, so the network fix
        // is expected.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.2, 80f));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 31.3, 5f));
        LocationHelper helper = LocationHelper.getInstance(app);

        // Providers and fixes exist, but no location permission is granted yet, so null is
        // expected.
        assertNull(helper.getBestLastKnownLocation());

        // Coarse permission alone is enough. The helper was made before the grant, so permission
        // is checked on every call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location best = helper.getBestLastKnownLocation();
        assertEquals(LocationManager.NETWORK_PROVIDER, best.getProvider());
        // Latitude 31.3 confirms the data comes from the network fix itself.
        assertEquals(31.3, best.getLatitude(), 0);
    }

    private static Location fix(String provider, double latitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(121.5);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
