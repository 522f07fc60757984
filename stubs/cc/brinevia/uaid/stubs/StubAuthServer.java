/*
 * Stand-in for the auth server at https://api.uaid.example/uaid/auth/precheck, which cannot be had here.
 * A JDK HttpsServer on 127.0.0.1:443 (root only) with the certificate the build makes for api.uaid.example;
 * the test JVM maps that host to 127.0.0.1 and trusts the certificate (see pom.xml's argLine).
 * It decrypts the precheck info and answers from it, issuing an auth and each operator's token request.
 */
package cc.brinevia.uaid.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StubAuthServer {
    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String[] OPERATORS = {"cm", "cu", "ct"};

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.started") != null) {
            return;
        }
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/uaid/auth/precheck", exchange -> {
            try {
                precheck(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        System.setProperty("stub.started", "true");
    }

    private static void precheck(HttpExchange exchange) throws IOException, JSONException {
        JSONObject answer = new JSONObject();
        JSONObject info;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(new JSONObject(body).getString("info")));
            info = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, answer.put("code", 1001).put("msg", "info 无法解析"));
            return;
        }
        String key = info.optString("key");
        if (key.isEmpty()) {
            reply(exchange, answer.put("code", 1002).put("msg", "key 不可为空"));
            return;
        }
        String auth = info.optString("auth");
        if (auth.isEmpty()) {
            auth = UUID.randomUUID().toString().replace("-", "");
        }
        answer.put("code", 0).put("msg", "成功").put("auth", auth);
        String named = info.optString("operator_type");
        for (String operator : OPERATORS) {
            if (named.isEmpty() || named.equals(operator)) {
                answer.put(operator, new JSONObject()
                        .put("url", "https://api.uaid.example/uaid/auth/" + operator + "/token")
                        .put("method", "post")
                        .put("content_type", "application/x-www-form-urlencoded")
                        .put("header", new JSONObject().put("Authorization", auth))
                        .put("body", "key=" + URLEncoder.encode(key, "utf-8") + "&auth=" + auth
                                + "&carrier=" + info.getJSONObject("network").optInt("carrier")));
            }
        }
        reply(exchange, answer);
    }

    private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = (answer.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
