/*
 * Fills the whole target and crops whichever side of the source overflows.
 */
package bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/** Scales the bitmap to fill width x height and crops what overflows, keeping the centre. */
public class CenterCropTransform extends BitmapTransform {
    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        // The larger ratio wins, so both target sides are covered: for 200x100 into 100x100 the
        // ratios are 0.5 and 1, so the scale is 1.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // Centres the scaled image: in that example x shifts by (100 - 200) / 2 = -50, which cuts
        // 50 pixels from each side.
        m.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        // Always a new ARGB_8888 bitmap of exactly width x height; the source is not modified.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
