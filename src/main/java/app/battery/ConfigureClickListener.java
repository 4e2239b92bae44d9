package app.battery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soltatra.widget.batteryindicator.sexygirl.BatteryConfiguration;
import com.soltatra.widget.batteryindicator.sexygirl.BatteryService;

public final class ConfigureClickListener implements View.OnClickListener {
    public final BatteryConfiguration configuration;

    public ConfigureClickListener(BatteryConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens until checkNotificationPermission returns true. Then the service
        // starts, RESULT_OK (-1) is returned with the widget id, and the screen closes.
        if (this.configuration.checkNotificationPermission()) {
            BatteryService.startBatteryService(this.configuration, null);
            this.configuration.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", this.configuration.appWidgetId));
            this.configuration.finish();
        }
    }
}
