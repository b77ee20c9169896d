/*
 * Delivers a loaded Drawable by setting it as the ImageView's drawable, replacing the current
 * image.
 */
package targets;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableViewTarget extends ViewTargetBase<Drawable> {
    public DrawableViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource) {
        view.setImageDrawable(resource);
    }
}
