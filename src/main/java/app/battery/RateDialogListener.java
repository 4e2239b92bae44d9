/*
 * Carries out a choice made in one of the main screen's dialogs, picked by a fixed index: open the
 * app's store page, request the notification permission, refresh the widgets, or close the screen.
 * MainActivity.permissionRequested is set just before the permission request and cleared when the
 * widgets are refreshed.
 */
package app.battery;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.soltatra.widget.batteryindicator.sexygirl.MainActivity;
import app.compat.CompatHelper;
import util.BatteryDrawableUtils;

public final class RateDialogListener implements DialogInterface.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public RateDialogListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.index) {
            case 0:
                MainActivity activity = this.activity;
                // The rated flag is saved before any store is opened, so it stays set even if
                // nothing can be launched.
                SharedPreferences.Editor share = activity.getSharedPreferences("CuteLady.common", Context.MODE_PRIVATE).edit();
                share.putBoolean("CuteLady.rated", true);
                share.apply();
                String packageName = activity.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                // Of all apps that can open the market link, only the Google Play Store package is
                // chosen and targeted explicitly; other handlers are skipped.
                for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, 0)) {
                    if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setComponent(componentName);
                        activity.startActivity(intent);
                        return;
                    }
                }
                // When the store app is absent, the web page for the same package is opened
                // instead; if no app handles that either, the exception is swallowed and the click
                // does nothing.
                Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    activity.startActivity(intent2);
                    return;
                } catch (ActivityNotFoundException e) {
                    return;
                }
            case 1:
                // The runtime notification permission exists only from API 33 (TIRAMISU), so on
                // older versions this choice does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.activity.permissionRequested = true;
                    CompatHelper.requestPermissions(this.activity, new String[]{"android.permission.POST_NOTIFICATIONS"});
                    return;
                }
                return;
            case 2:
                BatteryDrawableUtils.refreshWidgets(this.activity);
                this.activity.permissionRequested = false;
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
