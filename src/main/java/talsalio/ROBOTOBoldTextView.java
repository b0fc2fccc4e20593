/*
 * A TextView that sets its typeface to Roboto-Bold, loaded from the app's assets. Each of the
 * three constructors applies the font after the superclass has set up the view, including when
 * inflated from XML.
 */
package talsalio;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ROBOTOBoldTextView extends AppCompatTextView {
    public ROBOTOBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public ROBOTOBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public ROBOTOBoldTextView(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Each instance reads the font file separately. Construction throws if fonts/Roboto-Bold.ttf
     * is missing from the assets.
     */
    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Roboto-Bold.ttf");
        setTypeface(typeface);
    }
}
