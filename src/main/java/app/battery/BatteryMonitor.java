/*
 * Tracks the battery by listening for the system battery-changed broadcast. It keeps the latest
 * snapshot in memory and in shared preferences and hands changes to one listener. The constructor
 * seeds lastStats from the sticky intent that registration returns, or from the saved preferences
 * when none is returned. Later broadcasts go through updateStats, which drops repeats, saves the
 * rest and then notifies.
 */
package app.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

public final class BatteryMonitor extends BroadcastReceiver {

    public BatteryListener listener;
    public BatteryStats lastStats = null;
    public boolean registered;

    /**
     * The listener is assigned before registering because the first snapshot is delivered to it
     * from inside this constructor.
     */
    public BatteryMonitor(Context context, BatteryListener listener) {
        this.listener = listener;
        Intent intent = context.registerReceiver(this, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (intent != null) {
            this.updateStats(context, intent);
        } else {
            BatteryStats stats = new BatteryStats();
            SharedPreferences share = context.getSharedPreferences("CuteLady.bateryStats", Context.MODE_PRIVATE);
            stats.level = share.getInt("level", 100);
            stats.scale = share.getInt("scale", 100);
            stats.health = share.getInt("health", 2);
            stats.plugged = share.getInt("plugged", 1);
            stats.status = share.getInt("status", 3);
            stats.temperature = share.getInt("temperature", 350);
            stats.voltage = share.getInt("voltage", 3865);
            stats.technology = share.getString("technology", "Unknown");
            long time = share.getLong("BatterySmoking.lastUpdate", 0);
            stats.lastUpdate = time;
            // lastStats is still null here, so the saved snapshot is always adopted and handed to
            // the listener, even when no update time was stored (0).
            if (this.lastStats == null || (time != 0 && time > this.lastStats.lastUpdate)) {
                this.lastStats = stats;
                if (this.listener != null) {
                    this.listener.onBatteryChanged(stats);
                }
            }
        }
    }

    public final void updateStats(Context context, Intent intent) {
        BatteryStats stats = new BatteryStats();
        stats.level = intent.getIntExtra("level", 100);
        stats.scale = intent.getIntExtra("scale", 100);
        stats.health = intent.getIntExtra("health", 2);
        stats.plugged = intent.getIntExtra("plugged", 1);
        stats.status = intent.getIntExtra("status", 3);
        stats.technology = intent.getStringExtra("technology");
        stats.temperature = intent.getIntExtra("temperature", 35);
        stats.voltage = intent.getIntExtra("voltage", 3865);
        stats.lastUpdate = System.currentTimeMillis();
        /* Get last stats and skip if same */
        BatteryStats ls = this.lastStats;
        // lastUpdate is left out of the comparison, so a broadcast that only repeats earlier
        // values is neither saved nor reported. Technology is compared by reference first, so two
        // null values count as equal.
        if (ls != null && ls.level == stats.level && ls.scale == stats.scale && ls.health == stats.health
                && ls.plugged == stats.plugged && ls.status == stats.status
                && (ls.technology == stats.technology ||
                (ls.technology != null && ls.technology.equals(stats.technology))) && ls.temperature == stats.temperature
                && ls.voltage == stats.voltage) {
            return;
        }
        this.lastStats = stats;
        /* Commit to shared preferences */
        SharedPreferences.Editor share = context.getSharedPreferences("CuteLady.bateryStats", Context.MODE_PRIVATE).edit();
        // Only the stored level is clamped to 1..100, so 0 is saved as 1 and 120 as 100, while the
        // in-memory snapshot keeps the raw value.
        share.putInt("level", Math.min(100, Math.max(stats.level, 1)));
        share.putInt("scale", stats.scale);
        share.putInt("health", stats.health);
        share.putInt("plugged", stats.plugged);
        share.putInt("status", stats.status);
        share.putInt("temperature", stats.temperature);
        share.putInt("voltage", stats.voltage);
        share.putString("technology", stats.technology);
        share.putLong("BatterySmoking.lastUpdate", stats.lastUpdate);
        share.apply();
        if (this.listener != null) {
            this.listener.onBatteryChanged(this.lastStats);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.updateStats(context, intent);
    }
}
