/*
 * Exercises MobileNetwork's request, reuse and release of a cellular network against Robolectric's
 * ConnectivityManager shadow, with the test calling the registered system callbacks itself. The
 * recording callback appends each delivered Network, or the word unavailable, to events, and the
 * asserts compare that list after each step. The first test also sends a real request through the
 * delivered network to the stub server.
 */
package cc.brinevia.uaid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import cc.brinevia.uaid.Singletons;
import cc.brinevia.uaid.exception.WebException;
import cc.brinevia.uaid.stubs.StubAuthServer;

@RunWith(RobolectricTestRunner.class)
public class MobileNetworkTest {
    private Application app;
    private ShadowConnectivityManager connectivity;
    private final List<Object> events = new ArrayList<>();
    private final MobileNetCallback callback = new MobileNetCallback() {
        @Override
        public void onAvailable(Network network) {
            events.add(network);
        }

        @Override
        public void onUnavailable() {
            events.add("unavailable");
        }
    };

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    @Test
    public void cellularNetworkIsHandedOnUsedAndReleased() throws Exception {
        // The stub server must be running for the request sent over the delivered network.
        StubAuthServer.start();
        MobileNetwork mobile = MobileNetwork.getInstance(app);
        mobile.requestMobileNetwork(callback);
        Network cellular = ShadowNetwork.newInstance(7);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        connectivity.setNetworkCapabilities(cellular, capabilities);
        // Plays the system's part by calling every registered callback with the cellular network.
        for (ConnectivityManager.NetworkCallback registered : connectivity.getNetworkCallbacks()) {
            registered.onAvailable(cellular);
        }
        assertEquals(List.of(cellular), events);

        // NetRequest opens the connection through this Network, which ShadowCellularNetwork routes
        // over the JVM's default route to the stub.
        String answer = NetRequest.getInstance(app).request(cellular, "https://api.uaid.example/uaid/auth/precheck",
                "post", new JSONObject().put("info", ""), "api.uaid.example", "application/json");
        // An empty info cannot be decrypted, so the stub's 1001 answer shows the request reached
        // it.
        assertEquals(1001, new JSONObject(answer).getInt("code"));

        // A second request while the network is held must be answered at once with the same
        // network and register no new callback.
        mobile.requestMobileNetwork(callback);
        assertEquals(List.of(cellular, cellular), events);
        assertEquals(1, connectivity.getNetworkCallbacks().size());

        // release must unregister the only callback.
        mobile.release();
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void unavailableNetworkAndMissingCallbackAreReported() {
        MobileNetwork mobile = MobileNetwork.getInstance(app);
        mobile.requestMobileNetwork(callback);
        for (ConnectivityManager.NetworkCallback registered : connectivity.getNetworkCallbacks()) {
            registered.onUnavailable();
        }
        assertEquals(List.of("unavailable"), events);

        // A null callback is refused with WebException code -1 instead of being registered.
        try {
            mobile.requestMobileNetwork(null);
            fail();
        } catch (WebException e) {
            assertEquals(-1, e.getCode());
        }
    }
}
