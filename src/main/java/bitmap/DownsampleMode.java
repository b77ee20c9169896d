/*
 * Names the downsampling strategy that BaseOptions.optionalTransform stores alongside a
 * transformation.
 */
package bitmap;

public enum DownsampleMode {
    CENTER_OUTSIDE, CENTER_INSIDE, FIT_CENTER
}
