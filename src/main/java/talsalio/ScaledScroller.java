/*
 * A Scroller whose five-argument startScroll multiplies the requested duration by a settable
 * factor, 1.0 by default; a factor of 1.5 turns 250 ms into 375 ms, with any fraction truncated.
 */
package talsalio;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

	private double scaleFactor = 1.0D;

	public ScaledScroller(final Context context, final Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScaleFactor(final double factor) {

		this.scaleFactor = factor;
	}

	@Override
	public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {

		super.startScroll(startX, startY, dx, dy, (int)(duration * scaleFactor));
	}
}
