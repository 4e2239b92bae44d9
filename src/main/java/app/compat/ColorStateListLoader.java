/*
 * Loads color state lists. On API 23 and later it hands the work to the framework; on older
 * versions it inflates XML color resources itself and caches them per Context. Cache entries
 * remember the Configuration they were inflated under and are dropped when it no longer matches,
 * so a configuration change forces a fresh inflation. getDrawable just forwards to the shared
 * DrawableManager.
 */
package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import util.BatteryDrawableUtils;
import widget.DrawableManager;

import java.util.WeakHashMap;

public abstract class ColorStateListLoader {

    /**
     * One TypedValue per thread is reused for resource lookups instead of allocating one per call.
     */
    public static final ThreadLocal TL_TYPED_VALUE = new ThreadLocal<TypedValue>();
    /**
     * Weak keys let a Context's cached lists be discarded once that Context is garbage collected;
     * every access in this class holds sColorStateCacheLock.
     */
    public static final WeakHashMap sColorStateCache = new WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>>(0);
    public static final Object sColorStateCacheLock = new Object();

    public static void cacheColorStateList(Context context, int resId, ColorStateList colorStateList) {
        synchronized (sColorStateCacheLock) {
            SparseArray sparseArray = (SparseArray) sColorStateCache.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray();
                sColorStateCache.put(context, sparseArray);
            }
            sparseArray.append(resId, new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        ColorStateList csl = null;
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        synchronized (sColorStateCacheLock) {
            SparseArray sparseArray = (SparseArray) sColorStateCache.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorStateListCacheEntry ref = (ColorStateListCacheEntry) sparseArray.get(resId);
                if (ref != null) {
                    // A hit counts only if the current configuration equals the stored one; a
                    // stale entry is removed so the list is inflated again below.
                    if (ref.configuration.equals(context.getResources().getConfiguration())) {
                        csl = ref.value;
                    } else {
                        sparseArray.remove(resId);
                    }
                }
            }
        }
        if (csl != null) {
            return csl;
        }
        Resources r = context.getResources();
        TypedValue typedValue = (TypedValue) TL_TYPED_VALUE.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            TL_TYPED_VALUE.set(typedValue);
        }
        // resolveRefs true follows references, so a color that points to another resource yields
        // the type of the final value.
        r.getValue(resId, typedValue, true);
        int rType = typedValue.type;
        // Plain color values are left to the framework; only XML resources are inflated here
        if (!(rType >= TypedValue.TYPE_FIRST_COLOR_INT && rType <= TypedValue.TYPE_LAST_COLOR_INT)) {
            XmlResourceParser xmlRes = r.getXml(resId);
            try {
                csl = BatteryDrawableUtils.inflateColorStateList(r, xmlRes, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        if (csl != null) {
            cacheColorStateList(context, resId, csl);
            return csl;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        } else {
            return context.getResources().getColorStateList(resId);
        }
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return DrawableManager.get().getDrawable(context, drawableResId);
    }

}
