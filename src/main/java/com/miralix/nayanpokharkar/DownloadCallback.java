/*
 * Shows a short toast on the given activity when a file download succeeds or fails.
 */
package com.miralix.nayanpokharkar;

import android.widget.Toast;

// Tells the user how a download ended.
public class DownloadCallback {
    public final MainActivity activity;

    public DownloadCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onDownloaded(String path) {
        Toast.makeText(activity, "Saved to " + path, Toast.LENGTH_SHORT).show();
    }

    public void onFailed(Exception error) {
        // An exception without a message shows the text "null" after the colon.
        Toast.makeText(activity, "Download failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
