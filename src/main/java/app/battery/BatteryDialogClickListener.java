/*
 * Handles a dialog button by an index fixed at construction: index 0 asks the configuration screen
 * to check the notification permission, and any other index redraws the home-screen widgets from
 * that screen.
 */
package app.battery;

import android.content.DialogInterface;

import com.soltatra.widget.batteryindicator.sexygirl.BatteryConfiguration;
import util.BatteryDrawableUtils;

public final class BatteryDialogClickListener implements DialogInterface.OnClickListener {

    public final int index;
    public final BatteryConfiguration configuration;

    public BatteryDialogClickListener(BatteryConfiguration configuration, int index) {
        this.index = index;
        this.configuration = configuration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button argument is ignored, so only the index chosen at construction decides the
        // action.
        switch (this.index) {
            case 0:
                this.configuration.checkNotificationPermission();
                return;
            default:
                BatteryDrawableUtils.refreshWidgets(this.configuration);
                return;
        }
    }
}
