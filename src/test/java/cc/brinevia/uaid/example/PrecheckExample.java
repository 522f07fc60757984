/*
 * Runs a real precheck against the stub auth server as an app would. It takes the app key and an
 * optional operator from system properties and prints the auth plus each returned operator's
 * request config. It asserts nothing: a WebException prints its code and message, and only other
 * errors fail the run.
 */
package cc.brinevia.uaid.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.brinevia.uaid.exception.WebException;
import cc.brinevia.uaid.listener.OperatorType;
import cc.brinevia.uaid.model.HttpInfo;
import cc.brinevia.uaid.model.OperatorInfo;
import cc.brinevia.uaid.request.PrecheckRequest;
import cc.brinevia.uaid.stubs.StubAuthServer;

/**
 * The library's example, run as an app would: mvn -q test -Dtest=PrecheckExample -Dkey=<app key> -Doperator=<cm|cu|ct>
 */
@RunWith(RobolectricTestRunner.class)
public class PrecheckExample {
    @Test
    public void run() throws Throwable {
        StubAuthServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Grants phone state and coarse location so DeviceInfo and LocationHelper don't fall back
        // to their no-permission results.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        String operator = System.getProperty("operator", "");
        // Empty means no operator, which the stub answers with all three configs. Any value other
        // than cm, cu or ct makes valueOf throw IllegalArgumentException.
        OperatorType type = operator.isEmpty() ? null : OperatorType.valueOf(operator.toUpperCase(Locale.ROOT));
        try {
            // With no -Dkey, the key is empty and the stub refuses it, so the run prints code 2.
            OperatorInfo info = new PrecheckRequest().precheck(app, System.getProperty("key", ""), type);
            System.out.println("auth: " + info.getAuth());
            // The order must match OperatorType's declaration order, since index i names the
            // operator through values()[i].
            HttpInfo[] configs = {info.getCm(), info.getCu(), info.getCt()};
            for (int i = 0; i < configs.length; i++) {
                if (configs[i] != null) {
                    System.out.println(OperatorType.values()[i].getName() + ": " + configs[i].getMethod() + " "
                            + configs[i].getUrl() + " (" + configs[i].getContentType() + ")");
                    System.out.println("  header: " + configs[i].getHeader());
                    System.out.println("  body: " + configs[i].getBody());
                }
            }
        } catch (WebException e) {
            System.out.println("precheck failed: code " + e.getCode() + ", " + e.getMsg());
        }
    }
}
