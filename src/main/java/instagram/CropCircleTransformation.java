/*
 * A Picasso Transformation that turns any bitmap into a square bitmap the size of its shorter
 * side, painted with a circle textured by the source. Picasso calls transform on a loaded image
 * and uses key to tell this result apart in its cache.
 */
package instagram;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the largest circle centred in it; the corners become transparent.
 */
public class CropCircleTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts the source so its central square lands at the origin; for 200x100 the size is 100
        // and the shift is -50 horizontally and 0 vertically.
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Picasso requires the source to be recycled whenever a new bitmap is returned, and source
        // must not be used after this.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // There are no parameters, so one constant key covers every use of this transformation.
        return "CropCircleTransformation()";
    }
}
