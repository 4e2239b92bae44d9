/*
 * Callback through which BatteryMonitor passes on each changed battery snapshot.
 */
package app.battery;

public interface BatteryListener {

    public void onBatteryChanged(BatteryStats stats);
}
