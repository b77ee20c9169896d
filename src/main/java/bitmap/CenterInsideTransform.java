/*
 * Shrinks oversized bitmaps to fit the target but never enlarges small ones.
 */
package bitmap;

import android.graphics.Bitmap;

/** Like fit-center, but a bitmap that already fits is left as it is. */
public class CenterInsideTransform extends FitCenterTransform {
    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        if (source.getWidth() <= width && source.getHeight() <= height) {
            // When both sides already fit, the caller gets back the very same source object, not a
            // copy.
            return source;
        }
        return super.transform(source, width, height);
    }
}
