/*
 * Mutable image-load options, with bit flags in fields that record which settings were made.
 */
package options;

import bitmap.BitmapTransform;
import bitmap.DownsampleMode;

public class BaseOptions implements Cloneable {
    public int fields; // 2048: a transformation is set
    public boolean transformationAllowed = true;
    public boolean scaleOnly;
    public DownsampleMode downsampleMode;
    public BitmapTransform transformation;

    public static boolean isSet(int fields, int flag) {
        // Example: isSet(fields, 2048) is true once optionalTransform has run.
        return (fields & flag) != 0;
    }

    @Override
    public BaseOptions clone() {
        try {
            // super.clone is shallow, so the copy shares the same transformation object.
            return (BaseOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Changes this object and returns it, not a copy.
     */
    public BaseOptions optionalTransform(DownsampleMode mode, BitmapTransform transform) {
        this.downsampleMode = mode;
        this.transformation = transform;
        this.fields |= 2048;
        return this;
    }
}
