/*
 * Starts the launcher activity that the package manager resolves, through Robolectric, and prints
 * the loaded page, whether the splash image is shown, the class registered as the "Android"
 * JavaScript interface, and the push token. Nothing is asserted. While waiting for the token the
 * main looper is idled in a loop for up to ten seconds, and null is printed if no token arrives.
 */
package com.miralix.nayanpokharkar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does, from the manifest's launcher intent, and prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // asSubclass throws if the launcher component is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webapp);
        System.out.println("activity: " + cls.getName());
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("splash shown: " + activity.findViewById(R.id.slash_image).isShown());
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        System.out.println("bridge: Android -> " + (bridge == null ? "none" : bridge.getClass().getName()));
        long deadline = System.currentTimeMillis() + 10_000;
        // The cast to MainActivity fails if the launcher activity is some other class.
        while (((MainActivity) activity).pushToken == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("push token: " + ((MainActivity) activity).pushToken);
    }
}
