/*
 * Tests the widget configuration screen. It draws a battery preview from the current broadcast and
 * returns the widget id with RESULT_OK on add or RESULT_CANCELED on BACK. It also runs the same
 * notification permission flow as MainActivity: code 2048, a rationale dialog and a settings
 * dialog.
 */
package com.soltatra.widget.batteryindicator.sexygirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BatteryConfigurationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A sticky broadcast of 57%, charging, 25.0°C, so the preview has data to draw.
        BatteryServiceTest.sendBattery(app, 57, BatteryManager.BATTERY_STATUS_CHARGING, 250);
    }

    private BatteryConfiguration placeWidget(int id) {
        Intent intent = new Intent(app, BatteryConfiguration.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs create, start and resume, so the preview and any permission request have
        // already happened when this returns.
        return Robolectric.buildActivity(BatteryConfiguration.class, intent).setup().get();
    }

    @Test
    @Config(shadows = ResultAtFinish.class)
    public void placingAWidgetShowsTheBatteryAndAddReturnsTheId() {
        // Granted so the add path can start BatteryService; BatteryServiceTest shows that a start
        // without the permission starts nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BatteryConfiguration activity = placeWidget(7);

        Bitmap battery = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView_battery)).getDrawable()).getBitmap();
        assertEquals(160, battery.getWidth());
        // "57%" is stamped in the fill area over the level-60 colour
        assertTrue(battery.getPixel(107, 30) != battery.getPixel(5, 30));

        activity.findViewById(R.id.button_addWidget).performClick();
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The launcher keeps a widget only when its configuration returns RESULT_OK with the
        // EXTRA_APPWIDGET_ID, and these checks pin that contract.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        BatteryConfiguration cancelled = placeWidget(8);
        // A second placement, with id 8, checks the cancel path on its own activity.
        cancelled.onBackPressed();
        ResultAtFinish atFinish = Shadow.extract(cancelled);
        assertEquals(Activity.RESULT_CANCELED, atFinish.resultCodeAtFinish);
        assertEquals(8, atFinish.resultAtFinish.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /** Keeps the result as it stands when finish() runs: that is the one the launcher gets. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * Starts at 1 rather than RESULT_CANCELED's 0, so the CANCELED assertion fails if finish
         * never ran.
         */
        int resultCodeAtFinish = 1;
        Intent resultAtFinish;

        @Implementation
        @Override
        protected void finish() {
            // The result is recorded first, then the normal finish runs, so isFinishing still
            // becomes true.
            resultCodeAtFinish = getResultCode();
            resultAtFinish = getResultIntent();
            super.finish();
        }
    }

    @Test
    public void deniedPermissionIsExplainedOrLeadsToARefresh() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BatteryConfiguration activity = placeWidget(7);
        // Placing a widget without the permission asks for POST_NOTIFICATIONS at once, with the
        // same code 2048 that MainActivity uses.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2048, asked.requestCode);
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // With a rationale allowed, the denial shows permission_msg. Its button must issue a new
        // request, which shows up as a different PermissionsRequest object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        activity.onRequestPermissionsResult(2048, permissions, denied);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_msg), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through a main-looper message, so the looper must be
        // idled before their effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        activity.onRequestPermissionsResult(2048, permissions, denied);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_msg_settings), shadowOf(settings).getMessage().toString());
        // Granted before the click, so the restart of BatteryService from the settings button is
        // not refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh flag arrives inside the "EXTRA_BUNDLE" bundle of the start intent.
        assertTrue(shadowOf(app).getNextStartedService().getBundleExtra("EXTRA_BUNDLE").getBoolean("EXTRA_BATTERY_REFRESH"));
    }
}
