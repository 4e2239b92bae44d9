/*
 * Final holder that pairs a loaded ColorStateList with the Configuration it was stored under; both
 * fields are set only in the constructor.
 */
package app.compat;

import android.content.res.ColorStateList;
import android.content.res.Configuration;

public final class ColorStateListCacheEntry {

    public final ColorStateList value;
    public final Configuration configuration;

    public ColorStateListCacheEntry(ColorStateList value, Configuration configuration) {
        this.value = value;
        // A copy, since Resources updates its own Configuration in place on a change.
        this.configuration = new Configuration(configuration);
    }
}
