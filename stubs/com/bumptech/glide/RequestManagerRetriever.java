// Stand-in for Glide's request manager retriever (the class of Glide.o).
package com.bumptech.glide;

import android.app.Activity;

public class RequestManagerRetriever {
    private final Glide glide;

    RequestManagerRetriever(Glide glide) {
        this.glide = glide;
    }

    public RequestManager c(Activity activity) {
        return new RequestManager(glide, activity);
    }
}
