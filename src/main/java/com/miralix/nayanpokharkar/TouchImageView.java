/*
 * Keeps one Matrix as the image transform. onMeasure fits and centres the drawable at scale 1, the
 * pinch listener scales it about the focus point, and fixTranslation pulls it back into bounds
 * after each change. saveScale is the zoom relative to that fitted size, and origWidth and
 * origHeight hold the fitted size, so the on-screen content size is their product. matrixValues is
 * refreshed every time the matrix changes.
 */
package com.miralix.nayanpokharkar;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.ImageTouchListener;

/** An image view that zooms with a pinch (up to 3x) and pans with one finger via ImageTouchListener. */
public class TouchImageView extends AppCompatImageView {
    public Matrix matrix = new Matrix();
    /**
     * Cache of the nine matrix entries, read by index, for example Matrix.MTRANS_X.
     */
    public float[] matrixValues = new float[9];
    public PointF last = new PointF();
    public PointF start = new PointF();
    // 0 idle, 1 drag, 2 zoom
    public int mode = 0;
    public float saveScale = 1f;
    // Size of the image at scale 1 and of the view.
    public float origWidth, origHeight;
    public int viewWidth, viewHeight;
    public ScaleGestureDetector detector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                // Switches to zoom mode for the length of the pinch.
                mode = 2;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float old = saveScale;
                // The total zoom is clamped to 1..3: at saveScale 2.5, a gesture factor of 1.5
                // would give 3.75, so the zoom stops at 3.
                saveScale = Math.max(1f, Math.min(old * d.getScaleFactor(), 3f));
                // Applies only the part of the gesture that survived the clamp, here 3 / 2.5 =
                // 1.2, so the matrix stays in step with saveScale.
                float factor = saveScale / old;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                fixTranslation();
                return true;
            }
        });
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new ImageTouchListener(this));
    }

    /** Moves the matrix back so the image covers the view where it can; keeps matrixValues current. */
    public void fixTranslation() {
        matrix.getValues(matrixValues);
        float fixX = translationFix(matrixValues[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixY = translationFix(matrixValues[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
            matrix.getValues(matrixValues);
        }
    }

    /** The shift that brings trans into range: content narrower than the view stays inside it, wider content leaves no gap. */
    public float translationFix(float trans, float viewSize, float contentSize) {
        // Example: a view of 100 with content of 150 gives the range -50..0, so trans 10 returns
        // -10; content of 80 gives 0..20, so trans 30 returns -10.
        float min = Math.min(0, viewSize - contentSize);
        float max = Math.max(0, viewSize - contentSize);
        if (trans < min) {
            return min - trans;
        }
        if (trans > max) {
            return max - trans;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recorded on every measure, so fixTranslation clamps against the current view size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Drawable d = getDrawable();
        // Refit only while not zoomed, so a re-measure keeps the user's zoom.
        if (saveScale != 1f || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            // Also returns when there is no drawable or the drawable has no intrinsic size,
            // leaving the matrix as it was.
            return;
        }
        // Fit scale: a 200x200 image in a 1000x500 view gives min(5, 2.5) = 2.5, so the fitted
        // size is 500x500.
        float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
        origWidth = scale * d.getIntrinsicWidth();
        origHeight = scale * d.getIntrinsicHeight();
        matrix.setScale(scale, scale);
        // Centres the fitted image; in that example the offset is (250, 0).
        matrix.postTranslate((viewWidth - origWidth) / 2f, (viewHeight - origHeight) / 2f);
        matrix.getValues(matrixValues);
        setImageMatrix(matrix);
    }
}
