/*
 * Shows one image, taken from the "imageUrl" intent extra, in a zoomable TouchImageView and closes
 * when the close button is tapped. onCreate builds a Glide request for Drawable output that is
 * tied to this activity. It then derives load options with a default transform that matches the
 * view's scale type, unless flag 2048 is already set in request.fields. It wraps the view in a
 * target chosen from the request's transcode class and starts the load with callbacks delivered on
 * the main thread.
 */
package com.miralix.nayanpokharkar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import bitmap.CenterCropTransform;
import bitmap.CenterInsideTransform;
import bitmap.DownsampleMode;
import bitmap.FitCenterTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.Objects;

import options.BaseOptions;

import targets.BitmapViewTarget;
import targets.DrawableViewTarget;
import targets.ViewTargetBase;

import ui.CompatActivity;

import util.CallbackExecutors;
import util.ThreadChecks;

public class ImageViewActivity extends CompatActivity {
    public AppCompatImageView closeButton;
    public TouchImageView imageView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_view);
        this.imageView = findViewById(R.id.imageView);
        this.closeButton = findViewById(R.id.imageViewClose);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        // Glide gives back a RequestManager scoped to this activity, so loads started through it
        // follow the activity's lifecycle.
        RequestManager requestManager = Glide.get(this).getRequestManagerRetriever().get(this);
        // The builder is created with Drawable.class as its resource class, and the target choice
        // below reads that back through transcodeClass.
        RequestBuilder request = new RequestBuilder<>(requestManager.glide, requestManager, Drawable.class, requestManager.context).load(imageUrl);
        ImageView target = this.imageView;
        // The view target has to be set up on the main thread, and onCreate already runs there.
        ThreadChecks.assertMainThread();
        Objects.requireNonNull(target, "Argument must not be null");
        // Pick a default transform from the view's scale type unless one was already set.
        BaseOptions options = request;
        // A transform is chosen only when the request allows transformation and the view reports a
        // scale type. Otherwise options stays the original request.
        if (!BaseOptions.isSet(request.fields, 2048) && request.transformationAllowed && target.getScaleType() != null) {
            switch (target.getScaleType()) {
                case CENTER_CROP:
                    // Each branch works on a clone, so the original request object is left as it
                    // was.
                    options = request.clone().optionalTransform(DownsampleMode.CENTER_OUTSIDE, new CenterCropTransform());
                    break;
                case CENTER_INSIDE:
                    options = request.clone().optionalTransform(DownsampleMode.CENTER_INSIDE, new CenterInsideTransform());
                    // scaleOnly is set on the clone for every scale type except CENTER_CROP.
                    options.scaleOnly = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    options = request.clone().optionalTransform(DownsampleMode.FIT_CENTER, new FitCenterTransform());
                    options.scaleOnly = true;
                    break;
                case FIT_XY:
                    // FIT_XY gets the same center-inside downsampling and transform as
                    // CENTER_INSIDE.
                    options = request.clone().optionalTransform(DownsampleMode.CENTER_INSIDE, new CenterInsideTransform());
                    options.scaleOnly = true;
                    break;
                // Other scale types, such as CENTER and MATRIX, leave options as the unmodified
                // request.
                default:
                    break;
            }
        }
        Class transcodeClass = request.transcodeClass;
        ViewTargetBase viewTarget;
        // With a Drawable transcode class, the Bitmap test fails and the isAssignableFrom test
        // passes, so a DrawableViewTarget is built.
        if (Bitmap.class.equals(transcodeClass)) {
            viewTarget = new BitmapViewTarget(target);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            viewTarget = new DrawableViewTarget(target);
        }
        // The load starts with the possibly cloned options, not the bare request, so the chosen
        // transform applies.
        request.into(viewTarget, null, options, CallbackExecutors.mainThread);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewActivity.this.finish();
            }
        });
    }
}
