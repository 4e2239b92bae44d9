/*
 * Drives BatteryService through Robolectric. Battery broadcasts feed its foreground notification,
 * and a one-minute throttle holds back changes to temperature alone. A missing permission refuses
 * the start with a toast. Placed widgets get a picture that opens MainActivity, a refresh request
 * redraws them, and destroy undoes the registration and the foreground state.
 */
package com.soltatra.widget.batteryindicator.sexygirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import util.BatteryDrawableUtils;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    private Application app;

    /** Sends the sticky ACTION_BATTERY_CHANGED broadcast as the system does. */
    public static Intent sendBattery(Context context, int level, int status, int temperature) {
        // With scale 100 the level is the percentage directly; temperature is in tenths of a
        // degree, so 250 reads 25.0°C.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", status).putExtra("temperature", temperature);
        // The broadcast is sticky, so a receiver registered later still gets the latest state at
        // once, as BatteryMonitorTest shows for the monitor.
        context.sendStickyBroadcast(intent);
        // Idling the main looper delivers the broadcast to receivers that are already registered
        // before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this grant, startBatteryService refuses to start, as the permission test below
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        sendBattery(app, 57, BatteryManager.BATTERY_STATUS_CHARGING, 250);
    }

    private ServiceController<BatteryService> startService() {
        // Robolectric only records a start request, so this builds the service from that intent
        // and runs create, then onStartCommand with startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);
    }

    private String notificationText(BatteryService service, String key) {
        // The service shows its state in the notification it posts with startForeground, so the
        // last one posted is read.
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(key).toString();
    }

    @Test
    public void serviceShowsBatteryInItsNotificationAndFollowsBroadcasts() {
        BatteryService.startBatteryService(app, null);
        BatteryService service = startService().get();

        assertEquals(app.getString(R.string.notificaiton_txt_1) + " 57%", notificationText(service, Notification.EXTRA_TITLE));
        // 250 tenths is 25.0°C, and 25 × 9 / 5 + 32 gives 77.0°F. notificaiton_txt_4 ends the text
        // while charging; after the discharging broadcast, notificaiton_txt_5 ends it.
        assertEquals(app.getString(R.string.notificaiton_txt_2) + " 25.0°C (77.0°F" + app.getString(R.string.notificaiton_txt_3)
                + " " + app.getString(R.string.notificaiton_txt_4), notificationText(service, Notification.EXTRA_TEXT));

        // No restart is needed, because the running service's receiver handles the new broadcast.
        sendBattery(app, 40, BatteryManager.BATTERY_STATUS_DISCHARGING, 250);
        assertEquals(app.getString(R.string.notificaiton_txt_1) + " 40%", notificationText(service, Notification.EXTRA_TITLE));
        assertTrue(notificationText(service, Notification.EXTRA_TEXT).endsWith(" " + app.getString(R.string.notificaiton_txt_5)));
    }

    @Test
    public void temperatureAloneUpdatesTheNotificationAtMostOnceAMinute() {
        BatteryService.startBatteryService(app, null);
        BatteryService service = startService().get();

        // Only the temperature changes, and the first minute has not passed, so the notification
        // still shows 25.0°C.
        sendBattery(app, 57, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        assertTrue(notificationText(service, Notification.EXTRA_TEXT).contains("25.0°C"));

        // Zeroing the last-update time makes the minute look elapsed, so the next change to
        // temperature alone shows as 31.0°C.
        app.getSharedPreferences("CuteLady.common", 0).edit().putLong("CuteLady.lastTimeNotUpd", 0).commit();
        sendBattery(app, 57, BatteryManager.BATTERY_STATUS_CHARGING, 310);
        assertTrue(notificationText(service, Notification.EXTRA_TEXT).contains("31.0°C"));
    }

    @Test
    public void withoutPermissionTheServiceIsRefusedWithAToast() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);

        BatteryService.startBatteryService(app, null);

        // Nothing is started, and the toast is first_allow_notification_permission formatted with
        // the app name.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(String.format(app.getString(R.string.first_allow_notification_permission), app.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placedWidgetGetsTheBatteryPictureAndOpensMainActivity() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget runs WidgetProvider.onUpdate, and startService() then picks up its
        // start request, so no explicit start is needed.
        int id = shadowOf(manager).createWidgets(WidgetProvider.class, R.layout.widget_layout, 1)[0];
        startService();

        View widget = shadowOf(manager).getViewFor(id);
        assertNotNull(((ImageView) widget.findViewById(R.id.imageView_battery)).getDrawable());
        widget.findViewById(R.id.widgetMainView).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshRestartsTheServiceWhichRedrawsTheWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidgets(WidgetProvider.class, R.layout.widget_layout, 1)[0];
        ServiceController<BatteryService> running = startService();
        ImageView image = shadowOf(manager).getViewFor(id).findViewById(R.id.imageView_battery);
        // Clearing the picture makes the later assertion prove a new draw rather than a leftover
        // picture.
        image.setImageDrawable(null);

        BatteryDrawableUtils.refreshWidgets(app);

        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBundleExtra("EXTRA_BUNDLE").getBoolean("EXTRA_BATTERY_REFRESH"));
        // The refresh intent goes to the service that is already running, as a second start with
        // startId 2.
        running.withIntent(started).startCommand(0, 2);
        assertEquals(app.getString(R.string.toast_battery_refreshed), ShadowToast.getTextOfLatestToast());
        assertNotNull(((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.imageView_battery)).getDrawable());
    }

    @Test
    public void stoppingUnregistersTheReceiverAndRemovesTheNotification() {
        BatteryService.startBatteryService(app, null);
        ServiceController<BatteryService> controller = startService();
        BatteryService service = controller.get();

        controller.destroy();

        // registered is the receiver's own flag; the next line also checks the application's
        // receiver list, so both sides must agree.
        assertFalse(service.batteryReceiver.registered);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == service.batteryReceiver));
        assertTrue(shadowOf(service).isForegroundStopped());
        // Leaving the foreground also removes the notification rather than just detaching it.
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }
}
