// Stand-in for Glide's RequestBuilder: loads a URL, file or content: URI into a view target.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;

import options.BaseOptions;

import targets.ViewTargetBase;

public class RequestBuilder<T> extends BaseOptions {
    public final Class<T> transcodeClass;
    private final Context context;
    private Object model;

    public RequestBuilder(Glide glide, RequestManager manager, Class<T> transcodeClass, Context context) {
        this.transcodeClass = transcodeClass;
        this.context = context;
    }

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    /** Loads once the target view is laid out; the listener is not used here. */
    public ViewTargetBase<T> into(final ViewTargetBase<T> target, Object listener, final BaseOptions options,
                                  final Executor executor) {
        target.view.post(new Runnable() {
            @Override
            public void run() {
                final int width = target.view.getWidth();
                final int height = target.view.getHeight();
                // A fresh thread per load with no memory or disk cache, unlike Glide, which reuses
                // cached results and a thread pool.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        decodeInto(target, options, executor, width, height);
                    }
                }).start();
            }
        });
        return target;
    }

    private void decodeInto(final ViewTargetBase<T> target, BaseOptions options, Executor executor, int width, int height) {
        try {
            Bitmap bitmap;
            try (InputStream in = open(String.valueOf(model))) {
                // Decodes at full size; Glide downsamples to the target's size.
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Not an image");
            }
            if (isSet(options.fields, 2048) && width > 0 && height > 0) {
                bitmap = options.transformation.transform(bitmap, width, height);
            }
            final Object resource = Bitmap.class.equals(transcodeClass) ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    target.onResourceReady(transcodeClass.cast(resource));
                }
            });
        } catch (Exception e) {
            // Failures are only logged; Glide calls the target's onLoadFailed.
            Log.w("Glide", "Load failed for " + model, e);
        }
    }

    private InputStream open(String model) throws IOException {
        Uri uri = Uri.parse(model);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new URL(model).openStream();
        }
        if ("content".equals(scheme)) {
            return context.getContentResolver().openInputStream(uri);
        }
        return new FileInputStream("file".equals(scheme) ? uri.getPath() : model);
    }
}
