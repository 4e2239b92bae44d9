/*
 * Checks that BatteryMonitor reads the sticky battery broadcast when it is built, ignores repeated
 * broadcasts, saves a clamped percentage, falls back to saved values when no broadcast exists, and
 * computes BatteryStats percentages.
 */
package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.soltatra.widget.batteryindicator.sexygirl.BatteryServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every BatteryStats that the monitor passes to its listener, in order.
     */
    private final List<BatteryStats> told = new ArrayList<>();

    @Test
    public void readsTheStickyBroadcastSkipsRepeatsAndSavesAClampedLevel() {
        Intent intent = BatteryServiceTest.sendBattery(app, 57, BatteryManager.BATTERY_STATUS_CHARGING, 250);
        BatteryMonitor monitor = new BatteryMonitor(app, told::add);
        assertEquals(1, told.size());
        assertEquals(57, told.get(0).level);
        SharedPreferences saved = app.getSharedPreferences("CuteLady.bateryStats", 0);
        assertEquals(57, saved.getInt("level", 0));

        // Plants a different saved level so the next check can tell whether an identical broadcast
        // gets saved again.
        saved.edit().putInt("level", 99).commit();
        monitor.onReceive(app, intent);
        // The repeated intent is neither told nor saved: the count stays 1 and the planted 99
        // survives.
        assertEquals(1, told.size());
        assertEquals(99, saved.getInt("level", 0));

        monitor.onReceive(app, new Intent(intent).putExtra("level", 0));
        assertEquals(0, told.get(1).level);
        // A level of 0 is told as it is but saved as 1, the clamped percentage.
        assertEquals(1, saved.getInt("level", 0));
    }

    @Test
    public void withoutABroadcastTheSavedValuesAreTold() {
        app.getSharedPreferences("CuteLady.bateryStats", 0).edit().putInt("level", 42).putInt("temperature", 310).commit();
        BatteryMonitor monitor = new BatteryMonitor(app, told::add);
        assertEquals(42, told.get(0).level);
        assertEquals(310, monitor.lastStats.temperature);
        // A fresh test application holds no sticky battery broadcast, and that is what forces the
        // saved-value path.
        assertNull(app.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void percentIsTruncatedAndClampedToOneToHundred() {
        BatteryStats stats = new BatteryStats();
        // Each row is level, scale, expected: 57 of 200 is 28.5, truncated to 28; 0 rises to 1;
        // 150 is capped at 100; with a zero scale, level 5 gives 100 but level 0 gives 1.
        int[][] cases = {{57, 200, 28}, {0, 100, 1}, {150, 100, 100}, {5, 0, 100}, {0, 0, 1}};
        for (int[] c : cases) {
            stats.level = c[0];
            stats.scale = c[1];
            assertEquals(c[2], stats.getPercent());
        }
    }
}
