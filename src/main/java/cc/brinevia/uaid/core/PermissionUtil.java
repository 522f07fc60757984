/*
 * Checks whether the app holds a runtime permission, taking the app's target SDK into account.
 */
package cc.brinevia.uaid.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    //判定是否有权限
    public static boolean hasPermission(Context context, String permission) {
        int permissionState = PackageManager.PERMISSION_GRANTED;
        // Before API 23 permissions are granted at install, so the answer is always true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int targetVersion = getTargetSdkVersion(context);
                // An app targeting below 23 is reported as lacking the permission; this also
                // covers -1, which is returned when the target version cannot be read.
                if (targetVersion < Build.VERSION_CODES.M) {
                    return false;
                }
                permissionState = context.checkSelfPermission(permission);
            } catch (Exception e) {
                Logger.log("请将支持库版本升级到23及以后");
                return true;
            }
            if (PackageManager.PERMISSION_GRANTED == permissionState) {
                return true;
            }
            return false;
        }
        return true;
    }

    //获取targetSdkVersion
    public static int getTargetSdkVersion(Context context) {
        // Stays -1 when package info cannot be read.
        int targetVersion = -1;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetVersion = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            Logger.debugThrowable(e);
        }
        return targetVersion;
    }
}
