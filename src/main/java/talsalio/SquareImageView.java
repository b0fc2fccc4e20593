/*
 * An ImageView whose measured height is set to its measured width, so it always lays out as a
 * square as wide as its parent allows.
 */
package talsalio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The superclass pass runs first so that getMeasuredWidth holds the resolved width. Its
        // height is then discarded: a pass giving 300 by 120 px ends as 300 by 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // make it always as a square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
