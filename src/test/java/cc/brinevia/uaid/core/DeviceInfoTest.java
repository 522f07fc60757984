/*
 * Drives DeviceInfo through Robolectric's telephony and connectivity shadows. The tests check how
 * it maps the subscriber ID, radio type, Wi-Fi, screen size and data switch to its codes. Without
 * READ_PHONE_STATE, the phone-state readings must fall back to 0. Most tests change shadow state
 * after getInstance, which shows that DeviceInfo reads values on each call rather than caching
 * them.
 */
package cc.brinevia.uaid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTelephonyManager;

import cc.brinevia.uaid.Singletons;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;
    private ShadowTelephonyManager telephony;
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        // Resets the singletons so DeviceInfo is built around this test's application.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    @Test
    public void operatorCodeComesFromTheSubscriberId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceInfo info = DeviceInfo.getInstance(app);
        // The first five digits are the mobile country and network code. 46000, 46001 and 46003
        // must give codes 1, 2 and 3 (CM, CU, CT in OperatorType), and a subscriber outside
        // country 460 gives 0.
        String[] subscribers = {"460001234567890", "460011234567890", "460031234567890", "310260123456789"};
        int[] codes = {1, 2, 3, 0};
        for (int i = 0; i < subscribers.length; i++) {
            telephony.setSubscriberId(subscribers[i]);
            // The subscriber ID is the assertion message, so a failure names its case.
            assertEquals(subscribers[i], codes[i], info.getOperatorCode());
        }
    }

    @Test
    public void networkTypeFromTheRadioOrWifi() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceInfo info = DeviceInfo.getInstance(app);
        // One radio per generation (EDGE, HSPA+, LTE, NR), expected to give 2, 3, 4 and 5 in that
        // order.
        int[] radios = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        for (int i = 0; i < radios.length; i++) {
            telephony.setNetworkType(radios[i]);
            assertEquals(i + 2, info.getNetworkType());
        }
        // With no recognised radio and Wi-Fi as the active transport, the type is 1.
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        setActiveTransport(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(1, info.getNetworkType());
    }

    @Test
    public void withoutPhoneStatePermissionNetworkAndOperatorAreUnknown() {
        // Telephony values are set but the permission is not, so both readings must be 0.
        telephony.setSubscriberId("460001234567890");
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        DeviceInfo info = DeviceInfo.getInstance(app);
        assertEquals(0, info.getOperatorCode());
        assertEquals(0, info.getNetworkType());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizeAndDeviceType() {
        DeviceInfo info = DeviceInfo.getInstance(app);
        assertEquals(720, info.getScreenWidth());
        assertEquals(1280, info.getScreenHeight());
        assertEquals(1, info.getDeviceType());
        // Switching the same instance to an 800 dp wide screen gives type 2. These tests do not
        // pin where the cut-off between 1 and 2 lies.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        assertEquals(2, info.getDeviceType());
    }

    @Test
    public void storedImeiIsReturned() {
        // No permission is granted and no telephony IMEI is set, so the value can only come from
        // UidStore.
        UidStore.getInstance(app).setImei("861234567890123");
        assertEquals("861234567890123", DeviceInfo.getInstance(app).getImei());
    }

    @Test
    public void connectedAndWifiFollowTheActiveNetwork() {
        DeviceInfo info = DeviceInfo.getInstance(app);
        setActiveTransport(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(info.isNetworkConnected());
        assertTrue(info.isWifiConnected());
        setActiveTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(info.isNetworkConnected());
        assertFalse(info.isWifiConnected());
        // With no active network, both checks must be false.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(info.isNetworkConnected());
        assertFalse(info.isWifiConnected());
    }

    @Test
    public void mobileDataSwitchIsRead() {
        DeviceInfo info = DeviceInfo.getInstance(app);
        // Each change of the shadow's data flag must show in the next read.
        telephony.setDataEnabled(true);
        assertTrue(info.getMobileDataEnabled());
        telephony.setDataEnabled(false);
        assertFalse(info.getMobileDataEnabled());
    }

    /**
     * Attaches capabilities holding only the given transport to the shadow's current active
     * network, so a capabilities lookup on that network sees Wi-Fi or cellular. The active network
     * itself stays the same.
     */
    private void setActiveTransport(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        connectivity.setNetworkCapabilities(app.getSystemService(ConnectivityManager.class).getActiveNetwork(), capabilities);
    }
}
