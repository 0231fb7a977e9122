/*
 * Keeps two platform calls that need newer API levels in one class: channel creation needs API 26,
 * and the rationale check needs API 33.
 */
package net.obdefen.myojiSengoku;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
final class NotificationHelper {
    private NotificationHelper() {}

    @RequiresApi(api = Build.VERSION_CODES.O)
    static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Callers must confirm API 33 first; TopActivity tests SDK_INT before the && reaches this
     * call.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    static boolean shouldShowRationale(TopActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
