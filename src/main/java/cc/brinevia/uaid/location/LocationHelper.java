/*
 * Gives app-wide access to the device's last known position without requesting a new fix. A lazily
 * created singleton keeps the application context, and getBestLastKnownLocation checks location
 * permission, then scans the enabled providers' cached fixes for the one with the smallest
 * accuracy radius.
 */
package cc.brinevia.uaid.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cc.brinevia.uaid.core.Logger;
import cc.brinevia.uaid.core.PermissionUtil;

public class LocationHelper {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile LocationHelper instance;
    private Context context;

    private LocationHelper(Context context) {
        // Holding the application context keeps the singleton from pinning an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 各可用定位源最近一次位置中精度最高的，无权限或无位置时为 null
     */
    @SuppressLint("MissingPermission")
    public Location getBestLastKnownLocation() {
        // Either coarse or fine permission suffices; with neither, the result is null.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debugLog("无定位权限！");
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Passing true limits the scan to enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // A smaller radius in metres is better, so 5 beats 80; ties keep the first, and a
            // fix's age is never compared.
            if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }
}
