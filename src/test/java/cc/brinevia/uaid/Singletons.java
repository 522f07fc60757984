/*
 * Clears the private static field named instance on each listed class by reflection, so the next
 * getInstance builds a new object around the current test's application. Every listed class must
 * declare a field with that exact name, or getDeclaredField throws NoSuchFieldException. New
 * singletons must be added to the list.
 */
package cc.brinevia.uaid;

import java.lang.reflect.Field;

import cc.brinevia.uaid.core.DeviceInfo;
import cc.brinevia.uaid.core.MobileNetwork;
import cc.brinevia.uaid.core.NetRequest;
import cc.brinevia.uaid.core.TokenExceptionHandler;
import cc.brinevia.uaid.core.UidStore;
import cc.brinevia.uaid.location.LocationHelper;

/** Robolectric keeps static fields between tests: forget the singletons so each test builds its own. */
public final class Singletons {
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{DeviceInfo.class, UidStore.class, NetRequest.class,
                MobileNetwork.class, TokenExceptionHandler.class, LocationHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
