/*
 * Thin static wrappers over activity permission calls, StaticLayout.Builder setup and popup window
 * setup.
 */
package app.compat;

import android.app.Activity;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.view.WindowManager;

import widget.CompatPopupWindow;

public abstract class CompatHelper {

    public static boolean shouldShowNotificationRationale(Activity context) {
        return context.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
    }

    public static void requestPermissions(Activity context, String[] permissions) {
        // Every request made here shares the request code 2048, so permission results have to be
        // matched on that code.
        context.requestPermissions(permissions, 2048);
    }

    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence source, int end, TextPaint paint, int width) {
        // The text range always starts at 0, so end is both the exclusive end index and the number
        // of characters laid out.
        return StaticLayout.Builder.obtain(source, 0, end, paint, width);
    }

    public static void setMaxLines(StaticLayout.Builder builder, int maxLines) {
        builder.setMaxLines(maxLines);
    }

    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
    }

    public static void setWindowLayoutType(CompatPopupWindow window) {
        // The sub-panel type makes the popup a panel layered above the application window it is
        // attached to.
        window.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }
}
