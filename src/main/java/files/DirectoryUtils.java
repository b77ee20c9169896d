/*
 * Resolves named folders inside the app's private files directory.
 */
package files;

import android.content.Context;

import java.io.File;

public final class DirectoryUtils {
    // The folder name under the app's files folder, made first when create is true.
    public static String getDirectoryPath(Context context, String name, boolean create) {
        File dir = new File(context.getFilesDir(), name);
        if (create) {
            // The path is returned whether or not mkdirs succeeds, and also when the folder
            // already exists.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
