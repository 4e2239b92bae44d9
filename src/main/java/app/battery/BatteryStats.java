/*
 * Holds one battery snapshot with preset fallback readings and turns level and scale into a whole
 * percentage.
 */
package app.battery;

public final class BatteryStats {

    public int level = 100;
    public int scale = 100;
    public int health = 2;
    public int plugged = 1;
    public int status = 3;
    public String technology = "Unknown";
    public int temperature = 350;
    public int voltage = 3865;
    public long lastUpdate = 0;

    public final int getPercent() {
        // Float division then truncation: level 50 and scale 200 give 25; level 0 gives 0, which
        // is raised to 1; a positive level over scale 0 gives infinity, which is capped at 100.
        int percent = (int) (((float) this.level / this.scale) * 100);
        if (percent <= 0) {
            percent = 1;
        } else if (percent >= 100) {
            percent = 100;
        }
        return percent;
    }

    @Override
    public final String toString() {
        return "level=" + this.level + ",health=" + this.health + ",plugged=" + this.plugged + ",status=" + this.status + ",technology=" + this.technology + ",temperature=" + this.temperature + ", voltage=" + this.voltage;
    }
}
