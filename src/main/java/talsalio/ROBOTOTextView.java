/*
 * A TextView that sets its typeface to Roboto-Regular, loaded from the app's assets. Each
 * constructor applies the font after the superclass has set up the view, including during XML
 * inflation.
 */
package talsalio;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ROBOTOTextView extends AppCompatTextView {
    public ROBOTOTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public ROBOTOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public ROBOTOTextView(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Each instance loads its own Typeface. Construction throws if fonts/Roboto-Regular.ttf is
     * missing from the assets.
     */
    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Roboto-Regular.ttf");
        setTypeface(typeface);


    }
}
