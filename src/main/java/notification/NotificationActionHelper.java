/*
 * Turns a positional list of action extras into a sparse index-to-Bundle map. For [null, a, null,
 * b] the result holds 1→a and 3→b.
 */
package notification;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;

public final class NotificationActionHelper {

    /** The non-null action extras keyed by their index, or null when there are none. */
    public static SparseArray<Bundle> buildActionExtras(ArrayList<Bundle> actionExtras) {
        SparseArray<Bundle> array = null;
        for (int i = 0; i < actionExtras.size(); i++) {
            Bundle bundle = actionExtras.get(i);
            if (bundle != null) {
                // The array is created only at the first non-null Bundle, so an empty list or a
                // list of nulls yields null.
                if (array == null) {
                    array = new SparseArray<>();
                }
                array.put(i, bundle);
            }
        }
        return array;
    }
}
