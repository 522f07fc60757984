/*
 * Tests NetRequest against a JDK HttpServer on a free localhost port. /echo returns the method,
 * the X-Token header and the body plus a second line; /fail answers 500 with no body; /moved
 * redirects to the https stub server. Each test gets a fresh NetRequest and server, and the server
 * is stopped afterwards.
 */
package cc.brinevia.uaid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.brinevia.uaid.Singletons;
import cc.brinevia.uaid.exception.WebException;
import cc.brinevia.uaid.stubs.StubAuthServer;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {
    private HttpServer server;
    private String base;
    private NetRequest net;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        net = NetRequest.getInstance(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The extra second line lets the asserts show that request returns only the first line
            // of the response.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token")
                    + " " + body + "\nsecond line").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", "https://api.uaid.example/uaid/auth/precheck");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void formBodyAndHeadersAreSent() throws Exception {
        JSONObject form = new JSONObject().put("key", "app key").put("carrier", 2);
        String answer = net.request(null, base + "/echo", "post", Map.of("X-Token", "t-1"), form, null,
                "application/x-www-form-urlencoded");
        // Form encoding must turn the JSON into key=value pairs joined by &, in insertion order,
        // with the space as + and the number as text. The method goes out in upper case.
        assertEquals("POST t-1 key=app+key&carrier=2", answer);
        answer = net.request(null, base + "/echo", "put", null, "{\"a\":1}", null, "application/json");
        // With no headers, X-Token is absent, so the echo prints null; a string body is sent
        // unchanged.
        assertEquals("PUT null {\"a\":1}", answer);
    }

    @Test
    public void non200EndsInWebExceptionOne() {
        try {
            net.request(null, base + "/fail", "get", null, null, null);
            fail();
        } catch (WebException e) {
            // Any non-200 status must end in WebException code 1 with the status in its message.
            assertEquals(1, e.getCode());
            assertTrue(e.getMsg(), e.getMsg().contains("500"));
        }
    }

    @Test
    public void redirectToAnotherProtocolIsFollowedWithGet() throws Exception {
        StubAuthServer.start();
        String answer = net.request(null, base + "/moved", "post", new JSONObject().put("info", "x"), null,
                "application/json");
        // 1001 only shows the stub was reached; both an empty GET body and the undecryptable info
        // x give that answer.
        assertEquals(1001, new JSONObject(answer).getInt("code"));
    }
}
