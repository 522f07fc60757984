/*
 * Runs PrecheckRequest end to end against the stub server. It checks that an issued auth is saved
 * and reused, that naming an operator returns only that operator's config, and that a refusal from
 * the server becomes a WebException.
 */
package cc.brinevia.uaid.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.brinevia.uaid.Singletons;
import cc.brinevia.uaid.core.UidStore;
import cc.brinevia.uaid.exception.WebException;
import cc.brinevia.uaid.listener.OperatorType;
import cc.brinevia.uaid.model.HttpInfo;
import cc.brinevia.uaid.model.OperatorInfo;
import cc.brinevia.uaid.stubs.StubAuthServer;

@RunWith(RobolectricTestRunner.class)
public class PrecheckRequestTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Starts the stub once per JVM; later calls return at once.
        StubAuthServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void precheckSavesIssuedAuthAndReturnsTheNamedOperatorsConfig() throws Throwable {
        // Naming CU asks for that operator only, so cm and ct must stay null.
        OperatorInfo info = new PrecheckRequest().precheck(app, "app-key", OperatorType.CU);
        String auth = info.getAuth();
        assertFalse(auth.isEmpty());
        // The issued auth is also saved in UidStore.
        assertEquals(auth, UidStore.getInstance(app).getAuth());
        HttpInfo cu = info.getCu();
        assertEquals("https://api.uaid.example/uaid/auth/cu/token", cu.getUrl());
        assertEquals("post", cu.getMethod());
        assertEquals("application/x-www-form-urlencoded", cu.getContentType());
        assertEquals(auth, cu.getHeader().get("Authorization"));
        // The stub's form body: the URL-encoded key, the issued auth, and the carrier the request
        // sent in its network object, which is 0 on this shadow device.
        assertEquals("key=app-key&auth=" + auth + "&carrier=0", cu.getBody());
        assertNull(info.getCm());
        assertNull(info.getCt());

        // The stub issues a new auth only when the request carries none, so getting the same one
        // back shows the saved auth was sent. A null operator asks for all three configs.
        OperatorInfo again = new PrecheckRequest().precheck(app, "app-key", null);
        assertEquals(auth, again.getAuth());
        assertNotNull(again.getCm());
        assertNotNull(again.getCt());
    }

    @Test
    public void refusedPrecheckEndsInWebExceptionTwo() throws Throwable {
        try {
            // An empty key makes the stub answer 1002 with its message.
            new PrecheckRequest().precheck(app, "", OperatorType.CU);
            fail();
        } catch (WebException e) {
            // That refusal must surface as WebException code 2 carrying the server's message.
            assertEquals(2, e.getCode());
            assertTrue(e.getMsg(), e.getMsg().contains("key 不可为空"));
        }
    }
}
