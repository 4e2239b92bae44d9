/*
 * Acts as the configuration screen for a new battery widget: it reads the widget id from the
 * launching intent, starts a BatteryMonitor that reports to a BatteryUpdateHandler, and hands the
 * add button to ConfigureClickListener. On Android 13 and later it asks for the notification
 * permission when created. A denial comes back through onRequestPermissionsResult, which shows
 * dialog 2 or 3 built in onCreateDialog. Pressing back answers the widget host with
 * RESULT_CANCELED for the same id.
 */
package com.soltatra.widget.batteryindicator.sexygirl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.compat.CompatHelper;

import app.battery.ConfigureClickListener;
import app.battery.BatteryMonitor;

import notification.NotificationPermissionHelper;

import app.battery.BatteryDialogClickListener;
import app.battery.BatteryUpdateHandler;

public class BatteryConfiguration extends Activity {

    /**
     * Same value as AppWidgetManager.INVALID_APPWIDGET_ID, the marker for no widget id.
     */
    public final static int NO_VALUE = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Filled in onCreate from the launch extras, stays INVALID_APPWIDGET_ID when the intent
     * carries no id, and is sent back in the cancel result.
     */
    public int appWidgetId;

    /** Checks if notifications permission is allowed and requests it if not */
    public final boolean checkNotificationPermission() {
        boolean granted = true;

        // Before Android 13 notifications need no runtime permission, so the method returns true
        // there without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int status = NotificationPermissionHelper.checkPermissionStatus(this);
            if (status != PackageManager.PERMISSION_GRANTED) {
                granted = false;

                // The request is asynchronous: false is returned at once and the user's answer
                // arrives later in onRequestPermissionsResult.
                CompatHelper.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS});
            }
        }

        return granted;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 2048 is handled; results for any other code are ignored.
            case 2048:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial just like an explicit refusal.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission denied: explain it again or point to the system settings
                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = CompatHelper.shouldShowNotificationRationale(this);
                    }
                    // When a rationale may be shown, dialog 2 explains the need. Otherwise dialog
                    // 3 points to the system settings, and that includes every version below
                    // Android M, where showRationale stays false.
                    showDialog(showRationale ? 2 : 3);
                }
                break;
        }
    }

    /**
     * Handle BACK button and system gesture to close activity.
     */
    @Override
    public final void onBackPressed() {
        // Cancel adding widget
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id in the result tells the host which pending widget not to place.
        setResult(RESULT_CANCELED, intent);

        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // change navigation bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setNavigationBarColor only takes effect while the window draws its own system bar
            // backgrounds, so this flag has to be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // set color
            window.setNavigationBarColor(Color.parseColor("#7B5780"));
        }

        setContentView(R.layout.activity_settings_layout);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Reset first so that a missing extras bundle or a missing key both leave the invalid id.
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // start monitoring battery state
        new BatteryMonitor(this, new BatteryUpdateHandler(this, 0));

        // Add button
        findViewById(R.id.button_addWidget).setOnClickListener(new ConfigureClickListener(this));

        // Request notification permission
        checkNotificationPermission();
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Ids 2 and 3 match the values passed to showDialog from onRequestPermissionsResult.
        switch (id) {
            case 2: //notification permission is denied, rationable needed
                builder.setTitle(R.string.dialog_permission_title);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.permission_msg);
                builder.setPositiveButton(this.getString(R.string.permission_ok), new BatteryDialogClickListener(this, 0));
                break;
            case 3: //notification permission is denied, ask to change system settings
                builder.setTitle(R.string.dialog_permission_title);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.permission_msg_settings);
                builder.setPositiveButton(this.getString(R.string.permission_tosettings), new BatteryDialogClickListener(this, 1));
                // A null listener makes the cancel button simply dismiss the dialog.
                builder.setNegativeButton(R.string.permission_cancel, null);
                break;
            // Any other id yields an untitled, empty dialog.
            default:
                return builder.create();
        }

        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

}
