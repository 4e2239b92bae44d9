/*
 * Static pass-throughs to two Notification.Builder setters that exist only from API 29; clearing
 * the bubble metadata means passing null to setBubbleMetadata.
 */
package api;

import android.app.Notification;

/**
 * Wrappers for Notification.Builder methods added in API 29. Callers must check SDK_INT first.
 */
public abstract class NotificationBuilderApi29 {

    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}
