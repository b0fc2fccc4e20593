/*
 * Extends ListView with three pinning and shadow flags that callers can switch.
 */
package talsalio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the visitors and admirers screens. Both turn pinned headers and their shadow off,
 * so it lists rows as a plain ListView does.
 */
public class PinnedSectionListView extends ListView {
    /**
     * All flags start true; each setter only stores its flag, while drawing and scrolling come
     * unchanged from ListView.
     */
    boolean pinningEnabled = true, shadowEnabled = true, shadowVisible = true;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinningEnabled(boolean enabled) {
        pinningEnabled = enabled;
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
    }
}
