// Stand-in for Glide's RequestManager: holds the Glide (j) and the context (k).
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    public final Glide j;
    public final Context k;

    RequestManager(Glide glide, Context context) {
        this.j = glide;
        this.k = context;
    }
}
