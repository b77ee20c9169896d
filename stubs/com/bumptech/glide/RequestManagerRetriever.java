// Stand-in for Glide's request manager retriever (Glide.getRequestManagerRetriever()).
package com.bumptech.glide;

import android.app.Activity;

public class RequestManagerRetriever {
    private final Glide glide;

    RequestManagerRetriever(Glide glide) {
        this.glide = glide;
    }

    public RequestManager get(Activity activity) {
        // A new manager on every call; Glide keeps one per activity.
        return new RequestManager(glide, activity);
    }
}
