/*
 * Holds the target ImageView; each subclass decides how its resource type is shown.
 */
package targets;

import android.widget.ImageView;

/** An ImageView that a load delivers its resource to. */
public abstract class ViewTargetBase<Z> {
    public final ImageView view;

    public ViewTargetBase(ImageView view) {
        this.view = view;
    }

    public abstract void onResourceReady(Z resource);
}
