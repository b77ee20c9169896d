/*
 * Common base for the resizing strategies that map a source bitmap onto a target size.
 */
package bitmap;

import android.graphics.Bitmap;

/** Turns a bitmap into one for a target of width x height. */
public abstract class BitmapTransform {
    public abstract Bitmap transform(Bitmap source, int width, int height);
}
