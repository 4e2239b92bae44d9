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
    public final void onClick(DialogInterface dialog, int i) {
        // The index fixed at construction picks the action, not the clicked button. 0 requests the
        // notification permission, and any other value refreshes the widgets.
        switch (this.index) {
            case 0:
                BatteryConfiguration configuration = this.configuration;
                int i2 = BatteryConfiguration.NO_VALUE;
                configuration.checkNotificationPermission();
                return;
            default:
                BatteryConfiguration configuration2 = this.configuration;
                int i3 = BatteryConfiguration.NO_VALUE;
                configuration2.getClass();
                BatteryDrawableUtils.refreshWidgets(configuration2);
                return;
        }
    }
}
