/*
 * Delivers a loaded Bitmap by setting it directly on the ImageView.
 */
package targets;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapViewTarget extends ViewTargetBase<Bitmap> {
    public BitmapViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
