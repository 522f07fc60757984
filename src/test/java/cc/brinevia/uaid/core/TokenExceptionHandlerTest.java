/*
 * Checks that a runtime error thrown inside MobileNetwork's onAvailable, on a thread of its own,
 * reaches the TokenListener set on TokenExceptionHandler as onTokenFail. The loop passes one
 * WebException and one plain exception through a fresh network request each. The final assert
 * fixes the order of the two reports and the code and message of each.
 */
package cc.brinevia.uaid.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import cc.brinevia.uaid.Singletons;
import cc.brinevia.uaid.exception.CommonWebExceptions;
import cc.brinevia.uaid.listener.TokenListener;

@RunWith(RobolectricTestRunner.class)
public class TokenExceptionHandlerTest {
    @Test
    public void errorsOnTheCallbackThreadReachTheTokenListener() throws Exception {
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        List<String> failures = new ArrayList<>();
        TokenExceptionHandler.getInstance(app).setTokenListener(new TokenListener() {
            @Override
            public void onTokenSuccess(int code, String msg, String token, String time, String host, int errCode) {
            }

            @Override
            public void onTokenFail(int code, String msg) {
                failures.add(code + ":" + msg);
            }
        });
        List<RuntimeException> errors = List.of(CommonWebExceptions.networkException.setMsg("蜂窝网络不可用"),
                new IllegalStateException("boom"));
        for (RuntimeException error : errors) {
            // Releasing first leaves exactly one registered callback, so iterator().next() picks
            // the one just made.
            MobileNetwork.getInstance(app).release();
            MobileNetwork.getInstance(app).requestMobileNetwork(new MobileNetCallback() {
                @Override
                public void onAvailable(Network network) {
                    throw error;
                }

                @Override
                public void onUnavailable() {
                }
            });
            ConnectivityManager.NetworkCallback registered =
                    shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next();
            // Runs the callback off the test thread, as the system would. Joining it makes sure
            // the failure is recorded before the next round and before the assert.
            Thread callbackThread = new Thread(() -> registered.onAvailable(ShadowNetwork.newInstance(9)));
            callbackThread.start();
            callbackThread.join();
        }
        // A WebException keeps its own code and message (3 here). Any other runtime error is
        // reported as code 1 with its message.
        assertEquals(List.of("3:蜂窝网络不可用", "1:boom"), failures);
    }
}
