/*
 * A plain PopupWindow subclass; CompatTest passes it to CompatHelper.setWindowLayoutType.
 */
package widget;

import android.widget.PopupWindow;

public class CompatPopupWindow extends PopupWindow {
}
