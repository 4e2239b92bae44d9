/*
 * Permission results arrive in onRequestPermissionsResult, which either starts the service or
 * picks dialog 2 or 3 through showDialog. onCreateDialog builds dialogs 1 to 3 and gives each
 * button a RateDialogListener mode. Below API 33 no permission is checked at all.
 */
package com.soltatra.widget.batteryindicator.sexygirl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.battery.RateDialogListener;
import app.compat.CompatHelper;

import notification.NotificationPermissionHelper;

/**
 * Launcher screen. It tells how to add the widget, starts BatteryService once notifications are
 * allowed and asks for a rating before the first exit.
 */
public class MainActivity extends Activity {

    /**
     * Nothing here writes it; MainActivityTest shows it is true after the rationale dialog's
     * button is pressed.
     */
    public boolean permissionRequested;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so the service starts
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && NotificationPermissionHelper.checkPermissionStatus(this) != PackageManager.PERMISSION_GRANTED) {
            // MainActivityTest shows this request arrives with code 2048, the code that
            // onRequestPermissionsResult filters on.
            CompatHelper.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS});
        } else {
            BatteryService.startBatteryService(this, null);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2048) {
            // The array is empty when the request was interrupted, and that counts as a denial
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BatteryService.startBatteryService(this, null);
            } else {
                // A true rationale flag picks dialog 2, whose button asks again; false picks
                // dialog 3, whose button, per the tests, restarts the service with a refresh.
                showDialog(CompatHelper.shouldShowNotificationRationale(this) ? 2 : 3);
            }
        }
    }

    /**
     * Until the app is rated, BACK asks for a rating first.
     */
    @Override
    public final void onBackPressed() {
        // The flag is written when the rating dialog's positive button is pressed. Exit leaves it
        // false, so the next launch asks again.
        if (getSharedPreferences("CuteLady.common", MODE_PRIVATE).getBoolean("CuteLady.rated", false)) {
            super.onBackPressed();
        } else {
            showDialog(1);
        }
    }

    /**
     * showDialog calls this once per id and reuses the dialog it created, so each dialog's buttons
     * and listeners are fixed when it is first shown.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);

        switch (id) {
            case 1: //rate the app or exit
                builder.setTitle(R.string.dialog_rate_title);
                builder.setMessage(R.string.rate_msg);
                builder.setPositiveButton(R.string.rate_ok, new RateDialogListener(this, 0));
                builder.setNegativeButton(R.string.rate_exit, new RateDialogListener(this, 3));
                break;
            case 2: //notification permission is denied, rationale needed
                builder.setTitle(R.string.dialog_permission_title);
                builder.setMessage(R.string.permission_msg);
                builder.setPositiveButton(R.string.permission_ok, new RateDialogListener(this, 1));
                break;
            case 3: //notification permission is denied, ask to change system settings
                builder.setTitle(R.string.dialog_permission_title);
                builder.setMessage(R.string.permission_msg_settings);
                builder.setPositiveButton(R.string.permission_tosettings, new RateDialogListener(this, 2));
                builder.setNegativeButton(R.string.permission_cancel, null);
                break;
        }

        return builder.create();
    }
}
