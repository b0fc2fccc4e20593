/*
 * An EditText that sets its typeface to Roboto-Bold, loaded from the app's assets. Each
 * constructor applies the font after the superclass has set up the view, so the font also holds
 * when the view is inflated from XML.
 */
package talsalio;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class ROBOTOBoldEditView extends AppCompatEditText {
    public ROBOTOBoldEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public ROBOTOBoldEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public ROBOTOBoldEditView(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Loads the font again on each call, so each instance makes its own Typeface. A missing asset
     * makes construction throw.
     */
    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Roboto-Bold.ttf");
        setTypeface(typeface);


    }
}
