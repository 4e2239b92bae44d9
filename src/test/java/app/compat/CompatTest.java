/*
 * Checks that the compat loaders return real resources and that the thin wrappers in MenuCompat
 * and CompatHelper reach the framework objects they wrap.
 */
package app.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.battery.MenuCompat;
import com.soltatra.widget.batteryindicator.sexygirl.R;
import widget.CompatPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void colorStateListsAndDrawablesAreLoaded() {
        // isStateful confirms that a multi-state list came back rather than a single colour.
        assertTrue(ColorStateListLoader.getColorStateList(app, android.R.color.primary_text_dark).isStateful());
        assertNotNull(ColorStateListLoader.getDrawable(app, R.drawable.percent));
    }

    @Test
    public void wrappersReachTheFramework() {
        MenuItem item = new PopupMenu(app, new TextView(app)).getMenu().add("refresh");
        // The modifier is passed as well, but only the shortcut character is asserted.
        MenuCompat.setAlphabeticShortcut(item, 'r', KeyEvent.META_CTRL_ON);
        MenuCompat.setTooltipText(item, "Refresh");
        assertEquals('r', item.getAlphabeticShortcut());
        assertEquals("Refresh", item.getTooltipText());

        TextView text = new TextView(app);
        MenuCompat.setAutoSizePresets(text, new int[]{10, 20});
        assertArrayEquals(new int[]{10, 20}, text.getAutoSizeTextAvailableSizes());

        String source = "one\ntwo\nthree";
        StaticLayout.Builder builder = CompatHelper.obtainStaticLayoutBuilder(source, source.length(), new TextPaint(), 40);
        CompatHelper.setMaxLines(builder, 2);
        builder.setEllipsize(TextUtils.TruncateAt.END);
        assertEquals(2, builder.build().getLineCount());

        CompatPopupWindow window = new CompatPopupWindow();
        CompatHelper.setWindowLayoutType(window);
        // The window reports exactly the type that the wrapper applied.
        assertEquals(1002, window.getWindowLayoutType());
    }
}
