/*
 * Pins how UidStore persists values: AES-encrypted hex in a private preferences file under the MD5
 * of the key name. It also checks the security key's default and override, and that an empty auth
 * never overwrites a saved one.
 */
package cc.brinevia.uaid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.brinevia.uaid.Singletons;

@RunWith(RobolectricTestRunner.class)
public class UidStoreTest {
    private Application app;
    private UidStore store;

    @Before
    public void setUp() throws Exception {
        // Resetting rebuilds UidStore around this test's application instead of one from an
        // earlier test.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        store = UidStore.getInstance(app);
    }

    @Test
    public void valuesAreStoredEncryptedUnderTheMd5OfTheirKey() {
        store.setImei("861234567890123");
        assertEquals("861234567890123", store.getImei());
        // The layout these lines fix: preferences file webdid_uid, an entry named by the MD5 of
        // uid_imei, and a value that is ECB hex under the default security key, so the plain IMEI
        // never appears.
        SharedPreferences prefs = app.getSharedPreferences("webdid_uid", Context.MODE_PRIVATE);
        String stored = prefs.getString(Md5Util.md5("uid_imei"), "");
        assertEquals("861234567890123", AesUtils.decryptEcb(stored, "AES_KEY_16_BYTES"));
        assertFalse(stored.contains("861234567890123"));
    }

    @Test
    public void securityKeyFallsBackToItsDefault() {
        // With nothing set, the built-in default key is returned.
        assertEquals("AES_KEY_16_BYTES", store.getSecurityKey());
        store.setSecurityKey("YOUR_AES_KEY_16B");
        assertEquals("YOUR_AES_KEY_16B", store.getSecurityKey());
    }

    @Test
    public void emptyAuthIsNotSaved() {
        store.saveAuth("auth-1");
        // An empty auth is ignored, so the earlier value must remain.
        store.saveAuth("");
        assertEquals("auth-1", store.getAuth());
    }
}
