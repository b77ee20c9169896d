/*
 * Holds the data-collection flag for one persistence key, worked out once when the object is
 * constructed. A value saved in preferences takes priority; otherwise the manifest meta-data entry
 * is used, and with neither the flag is true. The preferences file name is a fixed prefix plus the
 * key, so each key gets its own file.
 */
package datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import events.EventPublisher;

public class DataCollectionConfig {
    public final Context appContext;
    public final EventPublisher callbacks;
    public boolean dataCollectionEnabled;
    public final SharedPreferences prefs;

    public DataCollectionConfig(Context context, String persistenceKey, EventPublisher callbacks) {
        // From API 24 on, device-protected storage is used, so the preferences can be read before
        // the user unlocks the device.
        this.appContext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.createDeviceProtectedStorageContext() : context;
        this.prefs = this.appContext.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        this.callbacks = callbacks;
        // Read only here, so later changes to the preferences or the manifest do not update this
        // field.
        this.dataCollectionEnabled = getConfiguredDataCollectionEnabled();
    }

    // Stored preference wins; otherwise the manifest meta-data flag, defaulting to enabled.
    private boolean getConfiguredDataCollectionEnabled() {
        boolean z = true;
        // contains() is checked first, so a saved false is not mistaken for a missing value.
        if (this.prefs.contains("firebase_data_collection_default_enabled")) {
            z = this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = this.appContext.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.appContext.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
                        z = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        return z;
    }
}
