// Stand-in for Glide's entry point (com.bumptech.glide.Glide): only what ImageViewActivity uses.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private static Glide instance;

    public final RequestManagerRetriever o = new RequestManagerRetriever(this);

    /** The process's one instance. */
    public static synchronized Glide b(Context context) {
        if (instance == null) {
            instance = new Glide();
        }
        return instance;
    }
}
