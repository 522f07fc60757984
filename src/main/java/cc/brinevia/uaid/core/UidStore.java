/*
 * Persists identifiers and credentials in the private "webdid_uid" preferences. Keys are stored as
 * their MD5 hex and values pass through AesUtils before writing, so save and load must use the
 * same logical key. One instance with one shared Editor serves the whole process.
 */
package cc.brinevia.uaid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UidStore {

    private static volatile UidStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    private UidStore(Context context) {
        prefs = context.getSharedPreferences("webdid_uid", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.context = context;
    }

    public static UidStore getInstance(Context context) {
        if (instance == null) {
            synchronized (UidStore.class) {
                if (instance == null) {
                    instance = new UidStore(context);
                }
            }
        }
        return instance;
    }

    public void save(String key, String value) {
        String keyMd5 = Md5Util.md5(key);
        String val = AesUtils.encryptHex(value, "AES_KEY_16_BYTES");
        editor.putString(keyMd5, val);
        // apply() writes to disk asynchronously, but the in-memory preferences show the value at
        // once for later loads.
        editor.apply();

    }
    public String load(String key) {
        String keyMd5 = Md5Util.md5(key);
        // A missing key hands an empty string to decryption, so the result for absent entries
        // depends on AesUtils.
        String val = prefs.getString(keyMd5, "");
        return AesUtils.decryptEcb(val, "AES_KEY_16_BYTES");
    }

    public String loadOrDefault(String key, String defaultValue) {
        String keyMd5 = Md5Util.md5(key);
        String val = prefs.getString(keyMd5, defaultValue);
        // Unlike load, an absent key returns defaultValue as given, without decrypting it.
        return prefs.contains(keyMd5) ? AesUtils.decryptEcb(val, "AES_KEY_16_BYTES") : defaultValue;
    }

    public String getImei() {
        return load("uid_imei");
    }

    public void setImei(String imei) {
        save("uid_imei", imei);
    }
    public String getImsi() {
        return load("uid_imsi");
    }

    public void setImsi(String imsi) {
        save("uid_imsi", imsi);
    }
    public String getOaid() {
        return load("miit_oaid");
    }

    public void saveAuth(String auth) {
        // Null or empty values are ignored, so an earlier auth value is never overwritten by a
        // blank one.
        if (!TextUtils.isEmpty(auth)) {
            save("auth", auth);
        }
    }

    public String getAuth() {
        return load("auth");
    }

    public String getSecurityKey() {
        // When no key has been saved, the fixed default string is returned as the security key.
        return loadOrDefault("security_key", "AES_KEY_16_BYTES");
    }

    public void setSecurityKey(String securityKey) {
        save("security_key", securityKey);
    }
}
