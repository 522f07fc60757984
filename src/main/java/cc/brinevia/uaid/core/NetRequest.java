/*
 * Performs one blocking HTTP or HTTPS request, optionally bound to a given Network such as the
 * cellular one from MobileNetwork, and returns the first line of a 200 response. The body is built
 * from data according to contentType, then the connection gets timeouts, headers and method, and
 * for HTTPS a hostname verifier that can check against a custom Host value. A 302 response is
 * followed with a plain GET on the same network; other status codes and any error become a
 * dataRequestFailure WebException. The singleton shares one timeout across all callers.
 */
package cc.brinevia.uaid.core;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

import cc.brinevia.uaid.exception.CommonWebExceptions;
import cc.brinevia.uaid.exception.WebException;

public class NetRequest {

    /**
     * Hostnames listed here are refused by the hostname verifier even if the certificate matches.
     */
    private static String[] hostBlacklist = new String[]{

    };

    private Context context;
    private static volatile NetRequest instance;
    private NetRequest(Context context) {
        this.context = context;
    }

    public static NetRequest getInstance(Context context) {
        if (instance == null) {
            synchronized (NetRequest.class) {
                if (instance == null) {
                    instance = new NetRequest(context);
                }
            }
        }
        return instance;
    }

    /**
     * Applied as both the connect and the read timeout, in milliseconds.
     */
    private int timeout = 5 * 1000;
    /**
     * 设置超时
     * */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /*
     * 访问地址，带自定义header
     * @param network 指定的网络，为空时使用默认网络
     * @param urlPath 访问地址
     * @param method get、post或其他请求方法
     * @param header 请求头
     * @param data 请求数据，form表单时可为JSONObject或字符串，json时为json对象或字符串
     * @param host 自定义Host请求头，可为空
     * @param contentType 请求参数协议,目前只支持"application/x-www-form-urlencoded"和"application/json"
     * return 响应内容的第一行
     * throw 请求失败时抛出异常
     *
     */
    public String request(Network network, String urlPath, String method, Map<String,String> header, Object data, String host, String contentType) {
        String resultStr = "{}";
        HttpURLConnection conn = null;
        try {
            // The comparison ignores case but is exact, so a value with a suffix such as
            // "application/json; charset=utf-8" counts as neither form nor JSON and an empty body
            // is sent.
            boolean formType = contentType != null && "application/x-www-form-urlencoded".equals(contentType.toLowerCase());
            String param = "";
            //form表单时，JSONObject按键值对拼接
            if (formType) {
                if (data instanceof JSONObject) {
                    Iterator<String> paramKeys = ((JSONObject) data).keys();
                    while (paramKeys.hasNext()) {
                        String key = paramKeys.next();
                        try {
                            // Each value is URL-encoded in UTF-8 while keys are not; {"a":"x y"}
                            // gives "a=x+y&", and the trailing ampersand is cut below. A key whose
                            // lookup fails is skipped.
                            param += String.format("%s=%s&", key, URLEncoder.encode(((JSONObject) data).get(key).toString(), "utf-8"));
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                    if (param.length() > 0) {
                        param = param.substring(0, param.length() - 1);
                    }
                } else {
                    // Data that is not a JSONObject is sent as its toString(), so a prebuilt "k=v"
                    // string passes through unchanged.
                    param = data.toString();
                }
            } else if (contentType != null && "application/json".equals(contentType.toLowerCase())){
                param = data.toString();
            }

            URL url = new URL(urlPath);

            int sdkVersion = Build.VERSION.SDK_INT;
            // Below API 19 the method gives up with null rather than throwing.
            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                return null;

            } else if (urlPath.startsWith("https")) {
                if (network != null) {
                    // Binding a connection to a Network needs API 21; below that null is returned.
                    if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                        return null;
                    } else {
                        conn = (HttpsURLConnection) network.openConnection(url);
                    }
                } else {
                    conn = (HttpsURLConnection)url.openConnection();
                }
                //校验证书与主机名是否一致，指定了Host请求头时按该Host校验
                final String verifyHost = host;
                ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (TextUtils.isEmpty(hostname)) {
                            return false;
                        }
                        if (Arrays.asList(hostBlacklist).contains(hostname)) {
                            return false;
                        }
                        // With a Host override, the certificate must match that name instead of
                        // the host the connection reached.
                        String expectedHost = TextUtils.isEmpty(verifyHost) ? hostname : verifyHost;
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHost, session);
                    }
                });
            } else {
                if (network != null) {
                    if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                        return null;
                    } else {
                        conn = (HttpURLConnection) network.openConnection(url);
                    }
                } else {
                    conn = (HttpURLConnection)url.openConnection();
                }
            }

            //设置超时时间
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            //设置输入输出流
            conn.setDoInput(true);
            //设置请求头
            if (header != null && header.size() > 0) {
                // Custom headers are set first, so the Content-Type, Accept, charset and Host
                // values set later replace any header of the same name.
                for (String key : header.keySet()) {
                    conn.setRequestProperty(key, header.get(key));
                }
            }

            //设置请求方法
            if ("post".equals(method.toLowerCase())) {
                // Only POST gets Content-Type from contentType; PUT and other methods send a body
                // without it unless the header map supplies one.
                conn.setDoOutput(true);
                //设置请求内容类型
                conn.setRequestProperty("Content-Type", contentType);
                conn.setRequestMethod("POST");
            } else if ("get".equals(method.toLowerCase())) {
                conn.setRequestMethod("GET");
            } else {
                conn.setDoOutput(true);
                conn.setRequestMethod(method.toUpperCase());
            }
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            // An empty string is still sent as the Host header; only null skips it.
            if (host != null) {
                conn.setRequestProperty("Host", host);
            }
            conn.connect();

            //设置请求数据
            if (!"get".equals(method.toLowerCase())) {
                // The body is written after connect() in the platform default charset; for GET
                // nothing is written even if data was given.
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(param);
                writer.flush();
                writer.close();
            }

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                // Only the first line of the body is returned; a multi-line response is cut, and
                // an empty body yields null.
                resultStr = br.readLine();
            } else if(conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
                String redirectUrl=conn.getHeaderField("Location");
                // The redirect is followed as a GET with no headers, body, Host override or
                // contentType, on the same network; each further 302 recurses again.
                return request(network, redirectUrl, "get", null, null, null);
            }
            else {
                throw CommonWebExceptions.dataRequestFailure.setMsg("网络请求失败，状态码：" + conn.getResponseCode() + "，原因：" + conn.getResponseMessage());
            }
        } catch (WebException e) {
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            throw CommonWebExceptions.dataRequestFailure.setMsg("网络请求失败，原因："+e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every path where a connection was opened, including the redirect and
                // thrown failures.
                conn.disconnect();
            }
        }
        return resultStr;
    }

    /**
     * Overload without extra headers; the redirect path uses it.
     */
    public String request(Network network, String urlPath, String method, Object data, String host, String contentType) {
        return request(network, urlPath, method, null, data, host, contentType);
    }

}
