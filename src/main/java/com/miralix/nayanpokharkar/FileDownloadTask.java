/*
 * Streams a URL to disk on a background thread, then reports the saved path or the error on the
 * main thread. Callers set url, outputDir and callback before executing the task; error carries a
 * failure from the background step to onPostExecute.
 */
package com.miralix.nayanpokharkar;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Downloads url into outputDir under the URL's last path segment, then tells the callback.
public class FileDownloadTask extends AsyncTask<Void, Void, String> {
    public String url;
    public String outputDir;
    public DownloadCallback callback;
    private Exception error;

    @Override
    protected String doInBackground(Void... voids) {
        File file = new File(outputDir, url.substring(url.lastIndexOf("/") + 1));
        // Written to a side file first, so a failed download never looks saved.
        File part = new File(outputDir, file.getName() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Removes the partial file, so a retry starts from nothing.
            part.delete();
            error = e;
            return null;
        }
        // Runs only after try-with-resources has closed both streams, so the rename moves a
        // complete file.
        if (!part.renameTo(file)) {
            error = new IOException("Cannot save " + file);
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        // A null path means one of the failure branches has set error.
        if (path != null) {
            callback.onDownloaded(path);
        } else {
            callback.onFailed(error);
        }
    }
}
