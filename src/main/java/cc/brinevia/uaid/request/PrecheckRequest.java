/*
 * Builds a precheck payload from stored auth, device, network and last known location data,
 * encrypts it, posts it, and turns the reply into an OperatorInfo. Device data comes from the
 * DeviceInfo singleton and UidStore, so a call may trigger DeviceInfo's one-time telephony query.
 * On code 0 the returned auth is saved for the next request's auth field, and each non-empty cm,
 * cu or ct object becomes an HttpInfo. Any other code or a null response throws, and JSON or
 * network errors propagate through the throws clause.
 */
package cc.brinevia.uaid.request;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import cc.brinevia.uaid.location.LocationHelper;
import cc.brinevia.uaid.model.HttpInfo;
import cc.brinevia.uaid.model.OperatorInfo;
import cc.brinevia.uaid.core.AesUtils;
import cc.brinevia.uaid.core.DeviceInfo;
import cc.brinevia.uaid.core.Logger;
import cc.brinevia.uaid.core.NetRequest;
import cc.brinevia.uaid.core.UidStore;
import cc.brinevia.uaid.exception.CommonWebExceptions;
import cc.brinevia.uaid.listener.OperatorType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PrecheckRequest {
    /**
     * 初始化预检请求，解析各运营商（cm/cu/ct）的请求配置
     */
    public OperatorInfo precheck(Context context, String key, OperatorType operatorType) throws Throwable {
        UidStore store = UidStore.getInstance(context);
        JSONObject info = new JSONObject();
        info.put("api_version", "1.0");
        info.put("key", key);
        // The value saved after the last successful precheck, so each request carries the auth
        // from the one before it.
        info.put("auth", store.getAuth());
        info.put("sdk_version", "1.1.5");
        // Milliseconds since the epoch.
        info.put("timestamp", System.currentTimeMillis());
        info.put("timezone", DeviceInfo.getInstance(context).getTimeZoneName());
        // With a null operatorType the operator_type key is left out entirely.
        if (operatorType != null) {
            info.put("operator_type", operatorType.getName());
        }
        JSONObject device = new JSONObject();
        device.put("os", 1);
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("device_type", DeviceInfo.getInstance(context).getDeviceType());
        device.put("screen_width", DeviceInfo.getInstance(context).getScreenWidth());
        device.put("screen_height", DeviceInfo.getInstance(context).getScreenHeight());
        device.put("imei", DeviceInfo.getInstance(context).getImei());
        device.put("android_id", DeviceInfo.getInstance(context).getAndroidId());
        // Always sent as an empty string.
        device.put("android_ad_id", "");
        device.put("oaid", store.getOaid());
        info.put("device", device);

        JSONObject network = new JSONObject();
        network.put("connect_type", DeviceInfo.getInstance(context).getNetworkType());
        network.put("carrier", DeviceInfo.getInstance(context).getOperatorCode());
        info.put("network", network);

        JSONObject geo = new JSONObject();
        // geo is still sent as an empty object when no location is known.
        Location location = LocationHelper.getInstance(context).getBestLastKnownLocation();
        if (location != null) {
            geo.put("lat", location.getLatitude());
            geo.put("lng", location.getLongitude());
            geo.put("location_accuracy", location.getAccuracy());
            geo.put("coord_time", location.getTime());
        }
        info.put("geo", geo);

        JSONObject request = new JSONObject();
        Logger.debugLog("infoJson==" + info.toString());
        // 请求体此时为空，取到的是默认密钥
        store.setSecurityKey(request.optString("securityKey", "YOUR_AES_KEY_16B"));
        // The body is a single field holding the Base64 ciphertext of the whole info object.
        request.put("info", AesUtils.encryptBase64(info.toString(), store.getSecurityKey()));
        String response = NetRequest.getInstance(context).request(null, "https://api.uaid.example/uaid/auth/precheck", "post", request, "api.uaid.example", "application/json");
        Logger.debugLog("OperatorInit, response:" + response);
        if (response != null) {
            JSONObject result = new JSONObject(response);
            // A missing code defaults to -1, so the reply counts as a failure.
            int code = result.optInt("code", -1);
            String msg = result.optString("msg", "未知错误");
            if (code == 0) {
                String auth = result.optString("auth", "");
                // Saved even when auth is missing from the reply, in which case the empty string
                // replaces the stored value.
                store.saveAuth(auth);
                OperatorInfo operatorInfo = new OperatorInfo();
                operatorInfo.setAuth(auth);
                JSONObject cm = result.optJSONObject("cm");
                // An absent or empty cm object leaves the cm field of OperatorInfo unset; the cu
                // and ct blocks below follow the same rules.
                if (cm != null && cm.length() > 0) {
                    HttpInfo httpInfo = new HttpInfo();
                    httpInfo.setUrl(cm.optString("url", ""));
                    // Defaults when a key is missing: method post, content type application/json,
                    // empty url and body.
                    httpInfo.setMethod(cm.optString("method", "post"));
                    httpInfo.setBody(cm.optString("body", ""));
                    httpInfo.setContentType(cm.optString("content_type", "application/json"));
                    JSONObject header = cm.optJSONObject("header");
                    if (header != null) {
                        Map<String, String> headerMap = new HashMap<>();
                        Iterator<String> iterator = header.keys();
                        while (iterator.hasNext()) {
                            String headerKey = iterator.next();
                            // optString turns non-string header values into their string form;
                            // HashMap does not keep header order.
                            String value = header.optString(headerKey);
                            headerMap.put(headerKey, value);
                        }
                        httpInfo.setHeader(headerMap);
                    }
                    operatorInfo.setCm(httpInfo);
                }
                JSONObject cu = result.optJSONObject("cu");
                if (cu != null && cu.length() > 0) {
                    HttpInfo httpInfo = new HttpInfo();
                    httpInfo.setUrl(cu.optString("url", ""));
                    httpInfo.setMethod(cu.optString("method", "post"));
                    httpInfo.setBody(cu.optString("body", ""));
                    httpInfo.setContentType(cu.optString("content_type", "application/json"));
                    JSONObject header = cu.optJSONObject("header");
                    if (header != null) {
                        Map<String, String> headerMap = new HashMap<>();
                        Iterator<String> iterator = header.keys();
                        while (iterator.hasNext()) {
                            String headerKey = iterator.next();
                            String value = header.optString(headerKey);
                            headerMap.put(headerKey, value);
                        }
                        httpInfo.setHeader(headerMap);
                    }
                    operatorInfo.setCu(httpInfo);
                }
                JSONObject ct = result.optJSONObject("ct");
                if (ct != null && ct.length() > 0) {
                    HttpInfo httpInfo = new HttpInfo();
                    httpInfo.setUrl(ct.optString("url", ""));
                    httpInfo.setMethod(ct.optString("method", "post"));
                    httpInfo.setBody(ct.optString("body", ""));
                    httpInfo.setContentType(ct.optString("content_type", "application/json"));
                    JSONObject header = ct.optJSONObject("header");
                    if (header != null) {
                        Map<String, String> headerMap = new HashMap<>();
                        Iterator<String> iterator = header.keys();
                        while (iterator.hasNext()) {
                            String headerKey = iterator.next();
                            String value = header.optString(headerKey);
                            headerMap.put(headerKey, value);
                        }
                        httpInfo.setHeader(headerMap);
                    }
                    operatorInfo.setCt(httpInfo);
                }
                return operatorInfo;
            } else {
                // msg falls back to a fixed text when the reply has none.
                throw CommonWebExceptions.initRequestFailure.setMsg("初始化请求失败，原因：" + msg);
            }
        } else {
            throw CommonWebExceptions.initRequestFailure.setMsg("初始化请求失败，原因：Response 为空！");
        }
    }
}
