/*
 * Advances the pager one page per interval after startAutoScroll, wrapping to the first page. The
 * constructor swaps in a ScaledScroller for page changes. The Runnable reposts itself on the main
 * thread Handler, so scrolling continues until callbacks are removed.
 */
package talsalio;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page on an interval, back to the first after the last. Its
 * page changes run through ScaledScroller, slowed down.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler();
    private int intervalMs;
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                // Wraps with the modulo: with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // Reposts even with no adapter or no pages, so scrolling resumes once pages appear.
            handler.postDelayed(this, intervalMs);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Replaces ViewPager's private scroller by reflection. If the field is not found, the
            // stack trace is printed and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            ScaledScroller scaledScroller = new ScaledScroller(context, new DecelerateInterpolator());
            scaledScroller.setScaleFactor(3.0D);
            scroller.set(this, scaledScroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll(int intervalMs) {
        this.intervalMs = intervalMs;
        // Removing first keeps repeated calls from stacking several runnables on the handler.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, intervalMs);
    }
}
