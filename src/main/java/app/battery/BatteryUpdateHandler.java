/*
 * Routes each battery change either to the configuration screen's preview image or to the widget
 * service, depending on a type code given at construction.
 */
package app.battery;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.soltatra.widget.batteryindicator.sexygirl.BatteryConfiguration;
import com.soltatra.widget.batteryindicator.sexygirl.BatteryService;
import com.soltatra.widget.batteryindicator.sexygirl.R;

public final class BatteryUpdateHandler implements BatteryListener {
    public final int type;
    public final ContextWrapper target;

    /**
     * The type must match the target's class: 0 needs a BatteryConfiguration and any other value a
     * BatteryService, or the cast in onBatteryChanged throws ClassCastException.
     */
    public BatteryUpdateHandler(ContextWrapper target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onBatteryChanged(BatteryStats stats) {
        switch (this.type) {
            case 0:
                BatteryConfiguration batteryConfiguration = (BatteryConfiguration) this.target;
                // The preview is drawn from the clamped percentage, not the raw level.
                Bitmap bitmap = BatteryService.createBatteryBitmap(batteryConfiguration, stats.getPercent());
                ((ImageView) batteryConfiguration.findViewById(R.id.imageView_battery)).setImageBitmap(bitmap);
                return;
            default:
                BatteryService service = (BatteryService) this.target;
                service.updateWidget(stats, false);
                return;
        }
    }
}
