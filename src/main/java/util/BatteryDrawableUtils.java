/*
 * Stateless helpers for the battery picture and the notification: level thresholds, bitmap
 * scaling, temperature text, list merging, and a refresh request that restarts BatteryService.
 */
package util;

import android.app.Notification;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.soltatra.widget.batteryindicator.sexygirl.BatteryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BatteryDrawableUtils {

    /** Each level has a drawable battery_<level>; a percentage takes the first level not below it. */
    public static final int[] levelThresholds = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100};

    /** Decodes the drawable scaled to height, keeping its aspect; null for a missing resource. */
    public static Bitmap decodeScaledBitmap(Resources res, int id, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            return null;
        }
        // The width keeps the aspect ratio: a 200×100 image at height 80 gets width 160. The floor
        // of 1 stops a very tall, thin image from rounding to zero width, which createScaledBitmap
        // rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Tenths of a degree with the unit: 250 and "C" give "25.0°C". */
    public static String formatTemperature(int tenths, String unit) {
        // Locale.ENGLISH keeps the decimal point a dot in every device locale; -5 gives "-0.5°C".
        return String.format(Locale.ENGLISH, "%.1f°%s", tenths / 10f, unit);
    }

    public static List combineLists(List first, List second) {
        // A null side returns the other list itself, not a copy; if both are null the result is
        // null.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // Duplicates already in the first list are kept, and only items of the second that equal
        // nothing present are appended, so [a, b] and [b, c] give [a, b, c].
        ArrayList combined = new ArrayList(first);
        for (Object item : second) {
            if (!combined.contains(item)) {
                combined.add(item);
            }
        }
        return combined;
    }

    /** The persons as strings, or null when there are none. */
    public static List getPeople(List persons) {
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        ArrayList people = new ArrayList(persons.size());
        for (Object person : persons) {
            people.add(String.valueOf(person));
        }
        return people;
    }

    public static Bundle getNotificationExtras(Notification notification) {
        // Returns the notification's own extras field, so edits to the result change the
        // notification.
        return notification.extras;
    }

    /** Inflates a colour state list below API 23, where the framework list takes no theme. */
    public static ColorStateList inflateColorStateList(Resources resources, XmlResourceParser parser, Resources.Theme theme) throws Exception {
        // The theme argument is ignored, and parse errors from createFromXml pass out through the
        // throws clause.
        return ColorStateList.createFromXml(resources, parser);
    }

    /** Restarts BatteryService with a refresh request, which redraws every widget. */
    public static void refreshWidgets(Context context) {
        Bundle bundle = new Bundle();
        // BatteryServiceTest shows this bundle reaches the service under "EXTRA_BUNDLE", and the
        // service answers with a toast and a redraw.
        bundle.putBoolean("EXTRA_BATTERY_REFRESH", true);
        BatteryService.startBatteryService(context, bundle);
    }
}
