/*
 * Handles touch input for a TouchImageView by reading and changing the view's own fields: mode,
 * the last and start points, the matrix and its scale. Each event goes first to the view's
 * detector. A single-finger drag then moves the matrix only along axes where the scaled image is
 * larger than the view, and a short press without movement counts as a click. The parent may take
 * over scrolling once no horizontal room is left, and after every event the matrix is applied and
 * the view redrawn.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.miralix.nayanpokharkar.TouchImageView;

public class ImageTouchListener implements View.OnTouchListener {
    public final TouchImageView imageView;
    public ImageTouchListener(TouchImageView imageview) {
        this.imageView = imageview;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // respond to input

        imageView.detector.onTouchEvent(event);

        PointF curr = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageView.last.set(curr);
                // The down point is kept in start so ACTION_UP can measure the total movement.
                imageView.start.set(imageView.last);
                // 1 marks a drag in progress
                imageView.mode = 1;
                imageView.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (imageView.mode == 1) {
                    float deltaX = curr.x - imageView.last.x;
                    float deltaY = curr.y - imageView.last.y;
                    // Only move along an axis where the scaled image is larger than the view.
                    if (imageView.origWidth * imageView.saveScale <= imageView.viewWidth) {
                        deltaX = 0;
                    }
                    if (imageView.origHeight * imageView.saveScale <= imageView.viewHeight) {
                        deltaY = 0;
                    }
                    imageView.matrix.postTranslate(deltaX, deltaY);
                    imageView.fixTranslation();
                    // Deltas are taken from the previous move event, not from the down point.
                    imageView.last.set(curr.x, curr.y);
                    // Keep the parent from intercepting while the image can still move horizontally.
                    if ((int) (imageView.translationFix(imageView.matrixValues[Matrix.MTRANS_X], imageView.viewWidth, imageView.origWidth * imageView.saveScale) + deltaX) != 0) {
                        imageView.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        imageView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                imageView.mode = 0;
                int xDiff = (int) Math.abs(curr.x - imageView.start.x);
                int yDiff = (int) Math.abs(curr.y - imageView.start.y);
                // Movement under 3 px on both axes counts as a tap; for example, a down at (10,10)
                // and an up at (12.9,11) gives diffs of 2 and 1 after truncation, so a click
                // fires.
                if (xDiff < 3 && yDiff < 3)
                    imageView.performClick();
                imageView.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger ends the drag, so moves are ignored until the next
                // ACTION_DOWN.
                imageView.mode = 0;
                break;
        }

        imageView.setImageMatrix(imageView.matrix);

        imageView.invalidate();
        // Returning true consumes every event so the listener keeps getting the rest of the
        // gesture.
        return true;
    }

}
