// Stand-in for Glide's entry point (com.bumptech.glide.Glide): only what ImageViewActivity uses.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private static Glide instance;

    private final RequestManagerRetriever requestManagerRetriever = new RequestManagerRetriever(this);

    /** The process's one instance. */
    public static synchronized Glide get(Context context) {
        // Context is ignored; Glide builds its single instance from it on the first call.
        if (instance == null) {
            instance = new Glide();
        }
        return instance;
    }

    public RequestManagerRetriever getRequestManagerRetriever() {
        return requestManagerRetriever;
    }
}
