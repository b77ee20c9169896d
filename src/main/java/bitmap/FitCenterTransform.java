/*
 * Shrinks or enlarges the bitmap so that the whole image fits the target.
 */
package bitmap;

import android.graphics.Bitmap;

/** Scales the whole bitmap, keeping its aspect ratio, to fit inside width x height. */
public class FitCenterTransform extends BitmapTransform {
    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        // The smaller ratio wins, so neither side overflows: 200x100 into 100x100 gives min(0.5,
        // 1) = 0.5, hence 100x50.
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        // Each side is clamped to at least 1 pixel, because a very thin source can round a side
        // down to 0.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }
}
