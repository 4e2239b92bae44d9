/*
 * Runs a foreground service that keeps an ongoing notification and every home-screen widget in
 * step with the battery state. onStartCommand attaches a BatteryUpdateHandler to a BatteryMonitor
 * registered for ACTION_BATTERY_CHANGED and then forces updateWidget. updateWidget redraws the
 * widget image through createBatteryBitmap when level or scale change, and rebuilds the
 * notification through updateForegroundNotification when the shown values are stale.
 * createBatteryBitmap picks a battery drawable by threshold, stamps the percentage digits onto it,
 * and caches the decode options and base size in static fields shared by every call.
 * startBatteryService is the entry point and refuses to start on Android 13 and later until
 * notifications are permitted.
 */
package com.soltatra.widget.batteryindicator.sexygirl;

import util.BatteryDrawableUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.battery.BatteryMonitor;
import app.battery.BatteryStats;
import app.battery.BatteryUpdateHandler;
import app.battery.MenuCompat;

import api.NotificationBuilderApi29;

import internal.TypeCheck;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import notification.NotificationPermissionHelper;
import notification.NotificationCompatBuilder;
import notification.NotificationActionHelper;

public class BatteryService extends Service {

    /**
     * Source of lastStats for both the notification and the forced widget update. It is created in
     * onCreate or onStartCommand, whichever finds it null, and is registered only in
     * onStartCommand.
     */
    public BatteryMonitor batteryReceiver;
    /**
     * Level and scale last drawn into the widget. Starting at -1 makes the first non-forced
     * updateWidget call normally count as a change.
     */
    public int lastLevel = -1;
    public int lastScale = -1;
    /**
     * Values last written into the notification. updateWidget compares them with each new reading
     * to decide whether updateForegroundNotification must run again.
     */
    public int notifiedLevel = -1;
    public int notifiedScale = -1;
    public int notifiedStatus = -1;
    public int notifiedTemperature = -1;

    //offsets of the fill area in battery drawables from left and top
    public final static int[] fillTopOffsets = {13, 27}; //first element for small batteries and second is for regular batteries
    /**
     * Like fillTopOffsets, these are pixel positions in the drawable's unscaled size, picked by
     * index 0 when batteryWidth is under 400 and 1 otherwise. createBatteryBitmap centres the
     * digits inside a span that starts at the left value and is as wide as the right value.
     */
    public final static int[] fillLeftOffsets = {60, 98}; //first element is for small batteries and second is for regular batteries
    public final static int[] fillRightOffsets  = {93, 159};

    /**
     * Unscaled height of each digit image, multiplied by the decode size ratio before use.
     */
    public final static int[] digitHeights = {50, 80}; //first element is for small batteries and second is for regular batteries

    //battery png's size calculation
    public static int batteryWidth, batteryHeight;
    /**
     * Guards the one-time measuring block. Once it is set, batteryWidth, batteryHeight and opt are
     * shared by every later call in the process, all measured from whichever level drawable was
     * requested first.
     */
    public static boolean sizeComputed = false;

    /**
     * Set in onCreate before any PendingIntent is built; both the notification tap intent and the
     * widget click intent use it.
     */
    public int pendingIntentFlags;

    /**
     * Decode options built once and reused for every battery drawable; a null value also triggers
     * the measuring block.
     */
    public static BitmapFactory.Options opt = null;

    /**
     * Returns a mutable ARGB_8888 copy of the battery drawable for the given percentage, with its
     * digits and a percent sign drawn across the fill area. Values under 10 draw one digit, values
     * under 100 draw two, and anything else is drawn as 100.
     */
    public static Bitmap createBatteryBitmap(Context context, int level) {
        Bitmap bitmap = null;

        //translation of battery percentage to level
        int batteryLevel = BatteryDrawableUtils.levelThresholds[9];
        // Keeps the first of the ten thresholds that is at least level. If none is, the last
        // threshold is kept, so the drawable name is always built from a table value rather than
        // from the raw percentage.
        for (int i = 0; i < 10; i++) {
            batteryLevel = BatteryDrawableUtils.levelThresholds[i];
            if (level <= batteryLevel) {
                break;
            }
        }

        Resources res = context.getResources();

        //let's define size of battery and reuse it for each fancy battery bitmap
        if (sizeComputed == false || opt == null) {
            sizeComputed = true;

            //let's compute screen size
            int sreenSize[];

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point realSize = new Point();
            // getRealSize includes the system decorations and is used from KitKat on; older
            // versions fall back to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                display.getRealSize(realSize);
            } else {
                display.getSize(realSize);
            }
            sreenSize = new int[]{realSize.x, realSize.y};

            int identifierDummy = res.getIdentifier("battery_" + batteryLevel, "drawable", context.getPackageName());
            opt = new BitmapFactory.Options();
            // A bounds-only decode reads the drawable's width and height without allocating
            // pixels. The options object is then replaced so that later decodes produce real
            // bitmaps.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, identifierDummy, opt);
            batteryWidth = opt.outWidth;
            batteryHeight = opt.outHeight;
            opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;

            //let's rescale
            if (sreenSize[0] < sreenSize[1]) {
                if (batteryWidth > sreenSize[0] / 2) {
                    opt.inSampleSize = java.lang.Math.round(batteryWidth * 1f / (sreenSize[0] / 2));
                    opt.inSampleSize = Math.max(opt.inSampleSize, 2);
                }
            } else {
                if (batteryWidth > sreenSize[1] / 2) {
                    opt.inSampleSize = java.lang.Math.round(batteryWidth * 1f / (sreenSize[1] / 2));
                    opt.inSampleSize = Math.max(opt.inSampleSize, 2);
                }
            }
            // With density scaling off, the only size change comes from inSampleSize, and the
            // height and width ratios below rely on that.
            opt.inScaled = false;
        }

        int identifierDummy = res.getIdentifier("battery_" + batteryLevel, "drawable", context.getPackageName());
        // A decoded resource bitmap is immutable, so a mutable copy is made to draw the digits on.
        bitmap = BitmapFactory.decodeResource(res, identifierDummy, opt).copy(Bitmap.Config.ARGB_8888, true);

        //let's convert level digits to bitmaps too
        float coefficientHeight = bitmap.getHeight() * 1f / batteryHeight;
        // The digits shrink by the same ratio as the battery. With sample size 2 the ratio is
        // about 0.5, so the 80-pixel digits of a regular battery become 40.
        int scaledDigitHeight = (int) (digitHeights[(batteryWidth < 400) ? 0 : 1] * coefficientHeight);

        // Room for up to three digits plus the percent sign; unused slots stay null and are
        // skipped when measuring and drawing.
        Bitmap digits[] = new Bitmap[4];
        int offset = 0;

        if (level < 10) { //single digit
            digits[offset++] = BatteryDrawableUtils.decodeScaledBitmap(res,
                    res.getIdentifier("digits_" + level, "drawable", context.getPackageName()),
                    scaledDigitHeight);
        } else if (level < 100) { //two digits
            // For example, level 47 decodes digits_4 from 47 / 10 and digits_7 from 47 % 10, and
            // the percent sign is appended after them.
            digits[offset++] = BatteryDrawableUtils.decodeScaledBitmap(res,
                    res.getIdentifier("digits_" + level / 10, "drawable", context.getPackageName()),
                    scaledDigitHeight);
            digits[offset++] = BatteryDrawableUtils.decodeScaledBitmap(res,
                    res.getIdentifier("digits_" + level % 10, "drawable", context.getPackageName()),
                    scaledDigitHeight);
        } else { //three digits (100%)
            // Any level of 100 or more is drawn with the fixed images 1, 0 and 0.
            digits[offset++] = BatteryDrawableUtils.decodeScaledBitmap(res,
                    res.getIdentifier("digits_" + 1, "drawable", context.getPackageName()),
                    scaledDigitHeight);
            digits[offset++] = BatteryDrawableUtils.decodeScaledBitmap(res,
                    res.getIdentifier("digits_" + 0, "drawable", context.getPackageName()),
                    scaledDigitHeight);
            digits[offset++] = BatteryDrawableUtils.decodeScaledBitmap(res,
                    res.getIdentifier("digits_" + 0, "drawable", context.getPackageName()),
                    scaledDigitHeight);
        }
        digits[offset++] = BatteryDrawableUtils.decodeScaledBitmap(res,
                res.getIdentifier("percent", "drawable", context.getPackageName()),
                scaledDigitHeight);

        //let's compute total digits width
        int sumWidth = 0;
        for (int i = 0; i < digits.length; i++)
            if (digits[i] != null)
                sumWidth += digits[i].getWidth();

        float coefficientWidth = bitmap.getWidth() * 1f / batteryWidth;

        //let's draw digits for battery charged level to the battery
        int fillTopOffset = fillTopOffsets[(batteryWidth < 400) ? 0 : 1];
        int fillLeftOffset = fillLeftOffsets[(batteryWidth < 400) ? 0 : 1];
        int fillRightOffset = fillRightOffsets[(batteryWidth < 400) ? 0 : 1];

        int digitsTopOffset = (int) (fillTopOffset * coefficientHeight);
        // Centres the digit strip by adding half of the spare room inside the span to the left
        // start. With a ratio of 1 on a small battery and digits 60 pixels wide in total, x = 60 +
        // (93 - 60) / 2 = 76.
        int digitsLeftOffset = (int) (fillLeftOffset * coefficientWidth) + ((int) (fillRightOffset * coefficientWidth) - sumWidth) / 2;

        Canvas c = new Canvas(bitmap);
        for (int i = 0; i < digits.length; i++) {
            if (digits[i] == null)
                continue;

            // Each image is drawn at the running x, the next one starts right after it, and all of
            // them share the same top.
            c.drawBitmap(digits[i], digitsLeftOffset, digitsTopOffset, null);
            digitsLeftOffset += digits[i].getWidth();
        }

        return bitmap;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null leaves the service start-only, with nothing for a client to bind to.
        return null;
    }

    /**
     * Start service.
     * @param context   context
     * @param bundle    optional argument
     */
    public static void startBatteryService(final Context context, Bundle bundle) {
        Intent intent = new Intent(context, BatteryService.class);
        if (bundle != null) {
            intent.putExtra("EXTRA_BUNDLE", bundle);
        }
        // On Android 13 and later the foreground notification needs POST_NOTIFICATIONS. Without it
        // the user sees a toast naming the app, and no start is attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int status = NotificationPermissionHelper.checkPermissionStatus(context);
            if (status != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, String.format(Locale.ENGLISH, context.getString(R.string.first_allow_notification_permission),
                        context.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // From Oreo on, the start goes through MenuCompat.startForegroundService. onCreate then
        // calls startForeground through updateForegroundNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Both are built lazily on the first updateForegroundNotification call and reused on every
     * later refresh.
     */
    public String channelId = null;
    public NotificationCompatBuilder notificationBuilder = null;

    /** Start foreground service and show notification */
    public final void updateForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only while channelId is still null; later calls reuse its id.
            if (channelId == null) {
                NotificationChannel channel = new NotificationChannel("batterywidget_channel", "batterywidget_sexygirl", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);

                channelId = channel.getId();
            }
        } else {
            //use channel for older api's (less than Oreo) not implemented
            channelId = "miscellaneous";
        }

        // On the first call only, this sets the fixed parts of the notification: ongoing, low
        // priority, and alerting once so that refreshes stay silent. It also adds a tap intent
        // that opens MainActivity as single top in a new task.
        if (notificationBuilder == null) {
            NotificationCompatBuilder newBuilder = new NotificationCompatBuilder(this, channelId);
            newBuilder.visibility = Notification.VISIBILITY_PUBLIC;
            newBuilder.notification.icon = R.mipmap.ic_launcher_round; //battery level may overloaded within next steps
            newBuilder.showWhen = false;
            newBuilder.notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            newBuilder.priority = Notification.PRIORITY_LOW;
            newBuilder.notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationBuilder = newBuilder;

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("batterywidget_fix");
            intent.putExtra("EXTRA_BATTERY_FROM_HOME", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, pendingIntentFlags);
            notificationBuilder.contentIntent = pi;
        }

        //update notification with level
        BatteryStats stats = batteryReceiver.lastStats;
        int level = stats.getPercent();
        // getIdentifier returns 0 when no icon_notification_ drawable exists for this percentage.
        // The check below then keeps the previous icon, which starts as the round launcher icon.
        int batteryId = getResources().getIdentifier("icon_notification_" + level, "drawable", getPackageName());
        if (batteryId != 0) {
            notificationBuilder.notification.icon = batteryId;
        }

        //update notification with text describe the device
        boolean charging = (stats.status == BatteryManager.BATTERY_STATUS_CHARGING || stats.status == BatteryManager.BATTERY_STATUS_FULL);

        //texts are limited to 5120 characters
        String title = getString(R.string.notificaiton_txt_1) + " " + level + "%";
        // The title and the text are each cut to 5120 characters with subSequence.
        notificationBuilder.contentTitle = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        // The Fahrenheit value multiplies the raw temperature by 1.8 and adds 320, which is 32
        // times ten, so 250 becomes 770. Both values go through formatTemperature with their unit
        // letter.
        String text = getString(R.string.notificaiton_txt_2) + " " + BatteryDrawableUtils.formatTemperature(stats.temperature, "C") +
                (" (" + BatteryDrawableUtils.formatTemperature((int) (stats.temperature * 1.8f + 320), "F")) + getString(R.string.notificaiton_txt_3) + " " +
                getString((charging ? R.string.notificaiton_txt_4 : R.string.notificaiton_txt_5));
        notificationBuilder.contentText = text.length() > 5120 ? text.subSequence(0, 5120) : text;

        // These record what was shown, so updateWidget can tell whether the notification needs
        // refreshing.
        notifiedLevel = stats.level;
        notifiedScale = stats.scale;
        notifiedStatus = stats.status;
        notifiedTemperature = stats.temperature;

        //build the platform notification from the compat builder
        NotificationCompatBuilder compat = notificationBuilder;
        // From here, each field of the compat builder is copied onto a platform
        // Notification.Builder using the setters each API level supports. The local extras bundle
        // collects values that older levels cannot set directly.
        ArrayList actionExtras = new ArrayList<>();
        Bundle extras = new Bundle();
        Context builderContext = compat.context;
        String builderChannelId = compat.channelId;
        Notification.Builder builder;
        // The channel-aware constructor exists from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(builderContext, builderChannelId);
        } else {
            builder = new Notification.Builder(builderContext);
        }
        Notification n = compat.notification;
        builder.setWhen(n.when).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView)
                .setTicker(n.tickerText, null).setVibrate(n.vibrate).setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults).setContentTitle(compat.contentTitle)
                .setContentText(compat.contentText).setContentInfo(null).setContentIntent(compat.contentIntent)
                .setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(null, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon((Bitmap) null).setNumber(0)
                .setProgress(0, 0, false);
        // Before API 21 the sound is set with a stream type; from 21 on it is set with audio
        // attributes further down.
        if (Build.VERSION.SDK_INT < 21) {
            builder.setSound(n.sound, n.audioStreamType);
        }
        builder.setSubText(null).setUsesChronometer(false).setPriority(compat.priority);
        Iterator actionIterator = compat.actions.iterator();
        if (actionIterator.hasNext()) {
            TypeCheck.check(actionIterator.next());
            throw null;
        }
        // The compat extras are copied into the local bundle. That bundle is attached to the
        // builder on API 19 to 23 and merged into the built notification below 19.
        Bundle compatExtras = compat.extras;
        if (compatExtras != null) {
            extras.putAll(compatExtras);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(compat.showWhen);
        }
        ArrayList people = compat.people;
        List peopleList = people;
        ArrayList persons = compat.persons;
        // On API 19 and 20 the people are passed as the android.people string array in the extras;
        // from 21 on they go through addPerson.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            List combined = BatteryDrawableUtils.combineLists(BatteryDrawableUtils.getPeople(persons), people);
            if (combined != null) {
                if (!combined.isEmpty()) {
                    extras.putStringArray("android.people", (String[]) combined.toArray(new String[combined.size()]));
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 20) {
            builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(null).setColor(0).setVisibility(compat.visibility).setPublicVersion(null)
                    .setSound(n.sound, n.audioAttributes);
            // Between 21 and 27 the person list and the plain people list are combined; from 28 on
            // only the plain people list is added here.
            if (Build.VERSION.SDK_INT < 28) {
                peopleList = BatteryDrawableUtils.combineLists(BatteryDrawableUtils.getPeople(persons), people);
            }
            if (peopleList != null && !peopleList.isEmpty()) {
                for (String person : (List<String>) peopleList) {
                    builder.addPerson(person);
                }
            }
            ArrayList invisibleActions = compat.invisibleActions;
            if (invisibleActions.size() > 0) {
                Bundle carExtensions = compat.getExtras().getBundle("android.car.EXTENSIONS");
                if (carExtensions == null) {
                    carExtensions = new Bundle();
                }
                Bundle carExtensionsCopy = new Bundle(carExtensions);
                Bundle invisibleActionsBundle = new Bundle();
                if (invisibleActions.size() > 0) {
                    TypeCheck.check(invisibleActions.get(0));
                    throw null;
                }
                carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
                carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
                compat.getExtras().putBundle("android.car.EXTENSIONS", carExtensions);
                extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setExtras(compat.extras).setRemoteInputHistory((CharSequence[]) null);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setBadgeIconType(0).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L)
                    .setGroupAlertBehavior(0);
            // While a channel is in use on API 26 and later, sound, defaults, lights and vibration
            // are cleared, because the channel decides them.
            if (!TextUtils.isEmpty(builderChannelId)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                TypeCheck.check(personIterator.next());
                throw null;
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            NotificationBuilderApi29.setAllowSystemGeneratedContextualActions(builder, compat.allowSystemGeneratedContextualActions);
            NotificationBuilderApi29.clearBubbleMetadata(builder);
        }
        Notification notification;
        // The build path depends on the API level. 24 and later build directly and rely on the
        // setExtras call above, while 20 to 23 and 19 attach the local extras before building.
        // Below 19 the notification is built first, and only the keys it does not already hold are
        // added to its extras.
        if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT < 24) {
            if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT < 20) {
                if (Build.VERSION.SDK_INT < 19) {
                    notification = builder.build();
                    Bundle notificationExtras = BatteryDrawableUtils.getNotificationExtras(notification);
                    Bundle missingExtras = new Bundle(extras);
                    // Removing the keys that are already present keeps values set by the builder
                    // from being overwritten by the compat copies.
                    for (String key : extras.keySet()) {
                        if (notificationExtras.containsKey(key)) {
                            missingExtras.remove(key);
                        }
                    }
                    notificationExtras.putAll(missingExtras);
                    SparseArray array = NotificationActionHelper.buildActionExtras(actionExtras);
                    if (array != null) {
                        BatteryDrawableUtils.getNotificationExtras(notification).putSparseParcelableArray("android.support.actionExtras", array);
                    }
                } else {
                    SparseArray array = NotificationActionHelper.buildActionExtras(actionExtras);
                    if (array != null) {
                        extras.putSparseParcelableArray("android.support.actionExtras", array);
                    }
                    builder.setExtras(extras);
                    notification = builder.build();
                }
            } else {
                builder.setExtras(extras);
                notification = builder.build();
            }
        } else {
            notification = builder.build();
        }
        // FLAG_NO_CLEAR keeps the clear-all action from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The fixed id 324 means every call replaces the same foreground notification rather than
        // adding another one.
        startForeground(324, notification);
    }

    /** update widget icon and notification */
    public final void updateWidget(BatteryStats s, boolean force) {
        // The widget is redrawn only when forced or when level or scale change; status or
        // temperature changes alone leave it untouched.
        if (force || s.level != lastLevel || s.scale != lastScale) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_BATTERY_FROM_HOME", true);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, pendingIntentFlags);

            // create bitmap
            Bitmap bitmap = createBatteryBitmap(this, s.getPercent());

            // set views
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // Every placed instance of WidgetProvider receives the same views. When none are
            // placed, no RemoteViews are built, but the bitmap has already been made.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
            if (appWidgetIds.length > 0) {
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
                views.setOnClickPendingIntent(R.id.widgetMainView, pi);
                views.setImageViewBitmap(R.id.imageView_battery, bitmap);

                try {
                    //save updated data in views and commit all the changes
                    appWidgetManager.updateAppWidget(appWidgetIds, views);
                } catch (RuntimeException re) {
                    // a failed widget update is ignored
                }
            }

            // Recorded even when no widget exists, so later non-forced calls skip the redraw until
            // the reading changes.
            lastLevel = s.level;
            lastScale = s.scale;
        }

        //update notification text
        boolean needUpdate = force ||
                (s.level != notifiedLevel || s.scale != notifiedScale || s.status != notifiedStatus) ||
                (s.temperature != notifiedTemperature) &&
                        (java.lang.System.currentTimeMillis() - getSharedPreferences("CuteLady.common", MODE_PRIVATE).getLong("CuteLady.lastTimeNotUpd", 0) > 60 * 1000);
        // Operator precedence ties the temperature test to the time test. A change of level, scale
        // or status refreshes at once, while a temperature-only change refreshes only when more
        // than 60000 ms have passed since the stored time. For example, a temperature change forty
        // seconds after the last refresh does nothing.
        if (needUpdate) {
            updateForegroundNotification();
            // The time is stored in shared preferences, so the one-minute window also holds across
            // service restarts. Every refresh resets it, forced or not.
            long curTime = java.lang.System.currentTimeMillis();
            SharedPreferences.Editor editor = getSharedPreferences("CuteLady.common", MODE_PRIVATE).edit();
            editor.putLong("CuteLady.lastTimeNotUpd", curTime);
            editor.apply();
        }
    }

    @Override
    public final void onCreate() {
        // From Android 12 a PendingIntent must declare its mutability, which is why FLAG_IMMUTABLE
        // is added there. FLAG_UPDATE_CURRENT makes the repeated getActivity calls replace the
        // extras of the matching pending intent.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // create the Battery Receiver
        if (batteryReceiver == null) {
            // The monitor must exist before updateForegroundNotification runs, because that method
            // reads its lastStats. It gets no listener here and is not registered yet.
            batteryReceiver = new BatteryMonitor(this, null);
        }

        // Calling startForeground straight away in onCreate answers the startForegroundService
        // request promptly.
        updateForegroundNotification();
    }

    @Override
    public final void onDestroy() {
        BatteryMonitor receiver = batteryReceiver;
        // Unregistering only when the flag is set avoids the exception unregisterReceiver throws
        // for a receiver that is not registered.
        if (receiver.registered) {
            unregisterReceiver(receiver);
            receiver.registered = false;
        }
        // Passing true also removes the notification.
        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryMonitor(this, null);
        }

        updateForegroundNotification();
        BatteryMonitor receiver = batteryReceiver;
        // Every start command installs a new BatteryUpdateHandler with argument 1, so battery
        // updates go to the most recent one.
        receiver.listener = new BatteryUpdateHandler(this, 1);
        try {
            // The flag keeps repeated start commands from registering the same receiver twice, and
            // onDestroy reads it before unregistering.
            if (!receiver.registered) {
                registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } finally {
            receiver.registered = true;
        }
        // With START_STICKY the system may recreate the service and pass a null intent, so the
        // extras are read only when an intent is present.
        if (intent != null) {
            Bundle b = intent.getBundleExtra("EXTRA_BUNDLE");
            if (b != null) {
                // A refresh request in the bundle shows a short confirmation toast.
                if (b.getBoolean("EXTRA_BATTERY_REFRESH", false)) {
                    Toast.makeText(this, R.string.toast_battery_refreshed, Toast.LENGTH_SHORT).show();
                }

                intent.removeExtra("EXTRA_BUNDLE");
                intent.replaceExtras(new Bundle());
            }
        }
        // Forced, so every start command redraws the widget and rebuilds the notification from the
        // monitor's last stats.
        updateWidget(batteryReceiver.lastStats, true);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
