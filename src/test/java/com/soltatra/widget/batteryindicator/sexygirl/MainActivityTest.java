/*
 * Tests MainActivity's two flows: starting BatteryService at launch when notifications are
 * allowed, with the rating gate on BACK, and the denied-permission dialogs that lead to a refresh
 * start or another request.
 */
package com.soltatra.widget.batteryindicator.sexygirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks a button on the newest dialog, idles the main looper so the click and anything it
     * posts run, and returns the dialog so its message can be checked.
     */
    private AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void launcherStartsTheServiceAndAsksForARatingBeforeExit() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission is granted, so onCreate started the service without any request.
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Exit finishes the activity without storing the rated flag, which is why the next
        // activity asks again.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        // Rating stores the flag and opens an ACTION_VIEW intent whose data ends in details?id=
        // and the package name.
        assertTrue(app.getSharedPreferences("CuteLady.common", 0).getBoolean("CuteLady.rated", false));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
        // With the flag stored, BACK finishes without a dialog.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void deniedPermissionLeadsToARefreshOrAnotherRequest() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2048, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // No rationale is set yet, so the denial shows the settings dialog, number 3.
        activity.onRequestPermissionsResult(2048, permissions, denied);
        // Granted before the click, so the restart with a refresh is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AlertDialog settings = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.permission_msg_settings), shadowOf(settings).getMessage().toString());
        assertTrue(shadowOf(app).getNextStartedService().getBundleExtra("EXTRA_BUNDLE").getBoolean("EXTRA_BATTERY_REFRESH"));

        // A rationale is now allowed, so the denial shows dialog 2, whose button asks again and
        // sets permissionRequested.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        activity.onRequestPermissionsResult(2048, permissions, denied);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.permissionRequested);
    }
}
