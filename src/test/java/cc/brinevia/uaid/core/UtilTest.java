/*
 * Covers the small helpers. PermissionUtil follows Robolectric's grants, UrlUtil.extractHost
 * handles URLs with and without a path, and Logger writes to the WEBDID tag only while its static
 * debug flag is on.
 */
package cc.brinevia.uaid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void permissionGrantedOrNot() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric grants no runtime permission until grantPermissions is called.
        assertFalse(PermissionUtil.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionUtil.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void hostIsExtractedFromAUrlWithOrWithoutAPath() {
        assertEquals("api.uaid.example", UrlUtil.extractHost("https://api.uaid.example/uaid/auth/precheck"));
        assertEquals("api.uaid.example", UrlUtil.extractHost("https://api.uaid.example"));
        // Null must come back as null, not throw.
        assertNull(UrlUtil.extractHost(null));
    }

    @Test
    public void logReachesAndroidLogOnlyWhenDebugIsOn() {
        // The flag is static and outlives this test, so it is set explicitly here.
        Logger.setDebug(false);
        Logger.log("hidden");
        assertTrue(ShadowLog.getLogsForTag("WEBDID").isEmpty());
        Logger.setDebug(true);
        Logger.log("shown");
        // Turned off before the assert so a failing check cannot leave debug logging on for later
        // tests.
        Logger.setDebug(false);
        assertEquals("shown", ShadowLog.getLogsForTag("WEBDID").get(0).msg);
    }
}
