/*
 * Gathers device, screen, network and SIM details through one process-wide instance built from the
 * application context. Permission flags are read once in the constructor, so a permission granted
 * later is not seen until the process restarts. IMEI and SIM operator values go through
 * getCachedDeviceId, which checks in-memory fields, then UidStore, and only then queries
 * TelephonyManager, at most once per instance, writing non-empty results back to UidStore. Screen,
 * network and operator methods query system services on every call and return 0, false or null
 * when a service is missing.
 */
package cc.brinevia.uaid.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.TimeZone;

public class DeviceInfo {
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly built instance.
     */
    private static volatile DeviceInfo instance = null;
    /**
     * Holds the application context, so the singleton does not keep a caller's Activity alive.
     */
    private Context context;
    /**
     * Empty string means not yet known; imei and imsi are filled by getCachedDeviceId.
     */
    private String imei = "";
    private String imsi = "";
    /**
     * Once true, TelephonyManager is not queried again by this instance, even if both values came
     * back empty.
     */
    private boolean fetched = false; // 限制每次获取设备信息的频次。
    private String androidId = "";
    private boolean hasPhoneStatePermission;                    // READ_PHONE_STATE 权限
    private boolean hasStoragePermission;                       // READ_EXTERNAL_STORAGE 权限
    private boolean hasNetworkStatePermission;                  // ACCESS_NETWORK_STATE 权限
    private boolean hasLocationPermission;                      // ACCESS_COARSE_LOCATION 权限

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        hasPhoneStatePermission = PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
        // READ_EXTERNAL_STORAGE exists only from API 16; below that the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasStoragePermission = PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        hasNetworkStatePermission = PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        hasLocationPermission = PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The context of the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取 DisplayMetrics
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            // getRealMetrics includes system bars, getMetrics does not, so reported sizes depend
            // on API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            return displayMetrics;
        }
        return null;
    }

    // idType: 0 读取 IMEI，1 读取 SIM 运营商代码
    private String getCachedDeviceId(int idType) {
        UidStore store = UidStore.getInstance(context);
        try {
            // Lookup order is memory field, then UidStore; above API P the method returns "" at
            // this point, so there only a stored value can ever be returned.
            switch (idType) {
                case 0:
                    if (!TextUtils.isEmpty(imei)) return imei;
                    imei = store.getImei();
                    if (!TextUtils.isEmpty(imei)) return imei;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) return "";
                    break;
                case 1:
                    if (!TextUtils.isEmpty(imsi)) return imsi;
                    imsi = store.getImsi();
                    if (!TextUtils.isEmpty(imsi)) return imsi;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) return "";
                    break;
            }
            // The permission and fetched checks come after the cache lookups, so cached values are
            // still served without the permission.
            if (!hasPhoneStatePermission) {
                Logger.debugLog("无 READ_PHONE_STATE 权限！");
                return "";
            }
            if (fetched) {
                Logger.debugLog("该应用当次启动已获取过数据，不再获取！");
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // One query fills both imei and imsi, so a later call for the other id type is
                // answered from the field without querying again.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    imei = getImeiForSlot(0);
                    imsi = telephonyManager.getSimOperator();
                } else {
                    Logger.debugLog("Android 10.0以下尝试获取 phone info 信息，获取后将不再获取该信息");
                }
            }
            // Only non-empty values are stored, so an empty result leaves UidStore unchanged.
            if (!TextUtils.isEmpty(imei)) {
                store.setImei(imei);
            }
            if (!TextUtils.isEmpty(imsi)) {
                store.setImsi(imsi);
            }
            fetched = true;
            switch (idType) {
                case 1:
                    return imsi;
                case 0:
                    return imei;
                default:
                    return "";
            }
        } catch (Throwable e) {
            // Set on failure too, so a device whose telephony calls throw is not queried again by
            // this instance.
            fetched = true;
            return "";
        }
    }

    /**
     * Tries getImei(slot) by reflection on API 26+, the ril.gsm.imei system property on API 21–25,
     * then falls back to getDeviceIdForSlot; every failure yields "".
     */
    private String getImeiForSlot(int slotId) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Method method = tm.getClass().getMethod("getImei", int.class);
                    imei = (String) method.invoke(tm, slotId);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Read from system property
                    imei = getSystemProperty("ril.gsm.imei");
                }
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(imei)) {
            String deviceId = getDeviceIdForSlot(slotId);
            // The fallback value is taken only with at least 15 characters; a 14-character device
            // id is rejected and "" is returned.
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() >= 15) {
                imei = deviceId;
            }
        }
        return imei;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method m = clazz.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored; "" is
            // the default when the key is unset.
            return (String) m.invoke(clazz, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    private String getDeviceIdForSlot(int slotId) {
        // Tries the API 23+ getDeviceId(slot) first, then the same method by reflection.
        String dev = getImeiBySlot(slotId);
        if (TextUtils.isEmpty(dev)) {
            dev = getDeviceIdReflective(slotId);
        }
        return dev;
    }

    @SuppressLint("MissingPermission")
    private String getImeiBySlot(int slotId) {
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ret = tm.getDeviceId(slotId); // API 23+
                }
            }
        } catch (Throwable ignored) {
        }
        return ret;
    }

    private String getDeviceIdReflective(int slotId) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            Method m = tm.getClass().getMethod("getDeviceId", int.class);
            // A null manager or a null return both throw here and are caught, giving "".
            return m.invoke(tm, slotId).toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * 获取时区
     */
    public String getTimeZoneName() {
        TimeZone timeZone = TimeZone.getDefault();
        // daylight=false returns the standard-time name even during daylight saving time,
        // abbreviated and in the default locale.
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取设备类型，屏幕尺寸不小于 7 英寸视为平板
     *
     * @return 1 - 手机；2 - 平板;0-错误
     */
    public int getDeviceType() {
        // Uses getMetrics, not real metrics. Example: 1080×1920 px at 420 dpi gives 2.571 and
        // 4.571 inches, squares 6.61 + 20.90 = 27.51, root 5.25, so phone (1).
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            mWm.getDefaultDisplay().getMetrics(metrics);
            // widthPixels is an int and xdpi a float, so this is float division, not integer
            // division.
            double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);// 屏幕尺寸
            if (screenInches >= 7.0) {
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics != null) {
            return displayMetrics.widthPixels;
        }
        return 0;
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight() {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics != null) {
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    public String getImei() {
        return getCachedDeviceId(0);
    }

    /**
     * 获取AndroidId
     */
    public String getAndroidId() {
        // Cached once non-empty; if Settings returns null, null is returned and the lookup is
        // retried on the next call.
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return androidId;
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * 获取网络类型
     *
     * @return 0 未知，1 WiFi，2 2G，3 3G，4 4G，5 5G
     */
    public int getNetworkType() {
        // Without READ_PHONE_STATE this returns 0 even when WiFi is connected.
        if (!hasPhoneStatePermission) {
            Logger.debugLog("无 READ_PHONE_STATE 权限！");
            return 0;
        }
        int netType = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return netType;
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3g
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                netType = 5;
                break;
            // Only reached for an unknown or unlisted cellular type, so a device registered on LTE
            // reports 4 even while using WiFi.
            default:
                // 非已知移动网络类型时，判断是否为 WiFi
                if (isWifiConnected()) {
                    netType = 1;
                }
        }
        return netType;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            // Only WiFi, cellular or ethernet transports count as connected; any other transport
            // returns false.
            return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } else {
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            return mNetworkInfo != null && mNetworkInfo.isConnected();
        }
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            return networkCapabilities != null &&
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            // Before API 23 the WiFi-specific network info is checked, whether or not it is the
            // active network.
            NetworkInfo mWiFiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
            return false;
        }
    }

    public String getImei2() {
        // Id type 1 is the SIM operator string read in getCachedDeviceId, not a second IMEI.
        return getCachedDeviceId(1);
    }

    /**
     * 0：未知异常
     * 1:中国移动，2:中国联通，3:中国电信
     */
    public int getOperatorCode() {
        if (!hasPhoneStatePermission) {
            Logger.debugLog("无 READ_PHONE_STATE 权限！");
            return 0;
        }
        int operator = 0;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the cached SIM operator string first and falls back to the first five
            // characters of the subscriber ID; a shorter ID throws in substring, a null manager
            // throws too, and both end in 0.
            String imsi = getImei2();
            if (TextUtils.isEmpty(imsi)) {
                imsi = manager.getSubscriberId();
                if (!TextUtils.isEmpty(imsi)) {
                    imsi = imsi.substring(0, 5);
                }
            }
            if (TextUtils.isEmpty(imsi)) {
                return operator;
            }
            // A value outside the listed groups leaves operator at 0.
            switch (imsi) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                    //中国移动
                    operator = 1;
                    break;
                case "46001":
                case "46006":
                case "46009":
                    //中国联通
                    operator = 2;
                    break;
                case "46003":
                case "46005":
                case "46011":
                    //中国电信
                    operator = 3;
                    break;
            }
            return operator;
        } catch (Exception ignored) {
        }
        return operator;
    }

    //获取移动网络的开关状态
    public Boolean getMobileDataEnabled() {
        // Returns null when the state cannot be read. getDeclaredMethod finds only methods
        // declared on the runtime class itself, not inherited ones; a miss prints the stack trace
        // and falls through to null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return null;
            }
            try {
                Method method = Class.forName(manager.getClass().getName()).getDeclaredMethod("getDataEnabled");
                method.setAccessible(true);
                return (Boolean) method.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ConnectivityManager connand = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connand == null) {
                return null;
            }
            try {
                Method method = Class.forName(connand.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                return (Boolean) method.invoke(connand);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
