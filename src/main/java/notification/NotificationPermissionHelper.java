/*
 * Reads the POST_NOTIFICATIONS grant state; MainActivity consults it only on API 33 and above,
 * where that runtime permission exists.
 */
package notification;

import android.Manifest;
import android.content.Context;

public final class NotificationPermissionHelper {

    /** Grant status of POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkPermissionStatus(Context context) {
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
    }
}
