/*
 * Stand-in for a device binding sockets to the cellular network: Robolectric's Network cannot open a
 * connection (InetAddress.getAllByNameOnNet is missing on the JVM), so this shadow opens it on the
 * JVM's default route. Registered with shadows= in src/test/resources/robolectric.properties.
 */
package cc.brinevia.uaid.stubs;

import android.net.Network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class ShadowCellularNetwork extends ShadowNetwork {
    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        // Ignores which Network this is; Android's openConnection binds the socket to that
        // network.
        return url.openConnection();
    }
}
