/*
 * Receives the result of a cellular network request: either the granted network, or notice that
 * none came.
 */
package cc.brinevia.uaid.core;

import android.net.Network;

public interface MobileNetCallback {
    void onAvailable(Network network);
    void onUnavailable();
}
