/*
 * A mutable store of notification settings that callers fill field by field, with no validation.
 * Only extras is created lazily.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Holds the parts of a notification that BatteryService turns into a platform Notification.Builder.
 */
public final class NotificationCompatBuilder {

    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public int visibility;
    public boolean showWhen = true;
    public int priority;
    public PendingIntent contentIntent;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public final ArrayList actions = new ArrayList();
    public final ArrayList invisibleActions = new ArrayList();
    public final ArrayList people = new ArrayList();
    public final ArrayList persons = new ArrayList();
    public Bundle extras;
    public boolean allowSystemGeneratedContextualActions = true;

    public NotificationCompatBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        // The timestamp is fixed here at construction, so a builder that is kept around reports
        // the time it was created, not the time it was posted.
        this.notification.when = System.currentTimeMillis();
    }

    public final Bundle getExtras() {
        // Created on the first call, so extras stays null until someone asks for it, and later
        // calls return the same Bundle.
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }
}
