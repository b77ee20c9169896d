/*
 * Hosts the web app bundled in assets inside a WebView and exposes a JsBridge under the name
 * "Android". Pages use the bridge to read and write values in a SettingsStore, show toasts, toggle
 * the splash image, open links and images, share text, download files and close the activity.
 * Native events go the other way through ShareUtils.callJavascript: back presses, app foreground
 * and background changes from the process lifecycle, and push broadcasts picked up by
 * notificationReceiver. onCreate registers the lifecycle observer and the receiver, and onDestroy
 * removes both. lastBackPressTime links handleNativeBack to onBackPressed, so a second back press
 * shortly after a page-requested delay closes the activity.
 */
package com.miralix.nayanpokharkar;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.core.DispatchTask;
import app.core.SettingsStore;
import app.core.ShareUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import exec.IndexedRunnable;

import files.DirectoryUtils;

import firebaseapp.AppInstance;

import iid.TokenProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

import tasks.Task;
import tasks.TaskSource;

import text.StringBuilders;

import ui.CompatActivity;

public class MainActivity extends CompatActivity implements LifecycleObserver {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set by handleNativeBack when the page asks for a delayed finish. For the next 2000 ms,
     * onBackPressed skips the page and does the normal back action. It starts at 0, so the page is
     * always asked first.
     */
    public long lastBackPressTime = 0;
    /**
     * Created in onCreate. The receiver and every bridge method reach it through the activity, so
     * they depend on onCreate having run.
     */
    public SettingsStore messageStore = null;
    /**
     * Handles the broadcast the messaging service sends after a push. It passes today's stored
     * chat to the page with status "push", then reads and clears "lastMessage" and shows it as a
     * toast. A cleared value of "delete" suppresses the toast. Any exception is only logged.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When the window is not shown, nothing runs, so "lastMessage" is not cleared and
                // stays in the store.
                if (MainActivity.this.getWindow().getDecorView().getRootView().isShown()) {
                    String todayChat = MainActivity.this.messageStore.getTodayChat();
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("status", "push");
                    jSONObject.put("msg", todayChat);
                    ShareUtils.callJavascript(MainActivity.this, MainActivity.this.webView, "showMessages", jSONObject);
                    // Read and clear the last message.
                    SettingsStore store = MainActivity.this.messageStore;
                    ReentrantReadWriteLock.ReadLock readLock = store.rwLock.readLock();
                    readLock.lock();
                    String lastMessage = store.prefs.getString("lastMessage", "");
                    // Clearing the value right after reading it keeps a later broadcast from
                    // showing the same message a second time.
                    store.prefs.edit().putString("lastMessage", "").commit();
                    readLock.unlock();
                    // "delete" is the value the messaging service stores for a delete action, so a
                    // removal produces no toast.
                    if (lastMessage.equals("delete")) {
                        return;
                    }
                    Toast.makeText(context, "Alex Morgan : " + lastMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Returned to pages by getPushToken. It stays null until it is assigned.
     */
    public String pushToken;
    public WebView webView;

    /**
     * Static helper used by the bridge. GONE takes the splash image out of the layout rather than
     * only hiding it. It changes a view, so bridge callers post it with runOnUiThread.
     */
    public static void setSplashVisible(MainActivity mainActivity, final boolean visible) {
        mainActivity.findViewById(R.id.slash_image).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        try {
            // Example: if lastBackPressTime is 10000 and the time now is 11500, then 12000 < 11500
            // is false, so the code falls through to super.onBackPressed. Otherwise the page
            // decides what back means.
            if (this.webView != null && this.lastBackPressTime + 2000 < System.currentTimeMillis()) {
                JSONObject jSONObject = new JSONObject();
                WebView webView = this.webView;
                String pageName = "";
                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // The page name is everything after the last slash, query included. For
                        // example, ".../webapp/chat.html?token=abc" gives "chat.html?token=abc".
                        // An empty or null URL sends "".
                        int lastIndexOf = url.lastIndexOf("/");
                        url.lastIndexOf(".html");
                        if (lastIndexOf != -1) {
                            pageName = url.substring(lastIndexOf + 1);
                        }
                    }
                }
                jSONObject.put("pageName", pageName);
                ShareUtils.callJavascript(this, this.webView, "handleNativeBackEvent", jSONObject);
                return;
            }
            // Reached when there is no WebView, or within 2000 ms of a delayed-finish request from
            // the page.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Observes the whole process rather than this activity, so ON_START and ON_STOP fire when
        // the app as a whole enters the foreground or background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        this.messageStore = new SettingsStore(this);
        this.webView = findViewById(R.id.webapp);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        this.webView.setVerticalScrollBarEnabled(false);
        // Pages call the bridge as window.Android. @JavascriptInterface methods run on a WebView
        // background thread, which is why the bridge methods that touch views post to the UI
        // thread.
        this.webView.addJavascriptInterface(new JsBridge(this), "Android");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Remote debugging of web contents is turned on only when the app is built debuggable.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        this.webView.setWebViewClient(new AppWebViewClient());
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Entry page. Later navigations are routed through AppWebViewClient, which adds the login
        // token to pages inside the asset folder.
        this.webView.loadUrl("file:///android_asset/webapp/index.html");
        ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        FirebaseMessaging messaging;
        // Gets the FirebaseMessaging instance for the default app while holding the class lock.
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(AppInstance.getDefault());
        }
        // Fetch the push token, on the messaging executor when no provider is set.
        TokenProvider tokenProvider = messaging.iid;
        Task tokenTask;
        // When a TokenProvider exists, the token comes straight from it. Otherwise a TaskSource is
        // completed by an IndexedRunnable on the messaging init executor, and its task is used
        // instead.
        if (tokenProvider != null) {
            tokenTask = tokenProvider.fetchToken();
        } else {
            TaskSource taskSource = new TaskSource<>();
            messaging.initExecutor.execute(new IndexedRunnable(messaging, taskSource, 6));
            tokenTask = taskSource.task;
        }
        // DispatchTask receives the token task's result with this activity.
        tokenTask.addListener(new DispatchTask(this, 0));
        // Listens for the action the messaging service broadcasts. The registration is undone in
        // onDestroy.
        registerReceiver(this.notificationReceiver, new IntentFilter("com.example.newsapp.NOTIFICATION_RECEIVER"));
    }

    /**
     * Decides how navigation inside the WebView is handled.
     */
    public class AppWebViewClient extends WebViewClient {
        AppWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Only the bundled pages get the login token and the bridge; other links open outside.
            if (!url.startsWith("file:///android_asset/webapp/")) {
                // Links outside the asset folder are handed to the system as ACTION_VIEW.
                // Returning true stops the WebView from loading them itself.
                new JsBridge(MainActivity.this).openUrl(url);
                return true;
            }
            webView.loadUrl(StringBuilders.of(url, "?token=").append(MainActivity.this.messageStore.getToken()).toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
        }

        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("status", "foreground");
            ShareUtils.callJavascript(this, this.webView, "applicationStatus", jSONObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("status", "background");
            ShareUtils.callJavascript(this, this.webView, "applicationStatus", jSONObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both must be undone here. The process lifecycle outlives the activity, and the receiver
        // would otherwise stay registered after the activity is gone.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        unregisterReceiver(this.notificationReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("Push received 1 ......... ");
        try {
            intent.getStringExtra("lastMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Methods exposed to page scripts. Each one reads or changes the enclosing activity's state,
     * store or WebView.
     */
    public class JsBridge {

        @JavascriptInterface
        public void clearCache() {
            // Passing true clears disk-cached files as well as the in-memory cache.
            MainActivity.this.webView.clearCache(true);
        }

        @JavascriptInterface
        public String getForceOption() {
            SettingsStore store = MainActivity.this.messageStore;
            ReentrantReadWriteLock.ReadLock readLock = store.rwLock.readLock();
            readLock.lock();
            String forceOption = store.prefs.getString("forceOption", "false");
            readLock.unlock();
            return forceOption;
        }

        @JavascriptInterface
        public String getMyToken() {
            return MainActivity.this.messageStore.getToken();
        }

        @JavascriptInterface
        public String getPushToken() {
            return MainActivity.this.pushToken;
        }

        @JavascriptInterface
        public String getTodayMessages() {
            return MainActivity.this.messageStore.getTodayChat();
        }

        @JavascriptInterface
        public void hideSplashScreen() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setSplashVisible(MainActivity.this, false);
                }
            });
        }

        @JavascriptInterface
        public void hideSplashScreenDelay() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.setSplashVisible(MainActivity.this, false);
                        }
                    }, 500L);
                }
            });
        }

        @JavascriptInterface
        public void loginAndroid(String token) {
            MainActivity.this.messageStore.setToken(token);
            Toast.makeText(MainActivity.this, token, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void logoutAndroid(String message) {
            MainActivity.this.messageStore.setToken("");
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void openImage(final String imageUrl) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, ImageViewActivity.class);
                    intent.putExtra("imageUrl", imageUrl);
                    MainActivity.this.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void openUrl(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                MainActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                MainActivity.this.startActivity(Intent.createChooser(intent, null));
            }
        }

        @JavascriptInterface
        public void saveTodayMessages(String messages) {
            MainActivity.this.messageStore.setTodayChat(messages);
        }

        @JavascriptInterface
        public void setForceOption(String option) {
            MainActivity.this.messageStore.setForceOption(option);
        }

        @JavascriptInterface
        public void setNotificationSetting(String setting) {
            SettingsStore store = MainActivity.this.messageStore;
            ReentrantReadWriteLock.WriteLock writeLock = store.rwLock.writeLock();
            writeLock.lock();
            store.prefs.edit().putString("pushNotification", setting).commit();
            writeLock.unlock();
        }

        @JavascriptInterface
        public void shareAppData(final String json) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jSONObject = new JSONObject(json);
                        String type = ShareUtils.optStringValue(jSONObject, "type");
                        Object data = null;
                        try {
                            if (jSONObject.has("data")) {
                                data = jSONObject.get("data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(type) || data == null) {
                            return;
                        }
                        if (type.equalsIgnoreCase("share")) {
                            ShareUtils.shareText(MainActivity.this, data.toString(), false);
                        } else if (type.equalsIgnoreCase("message")) {
                            String body = data.toString();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the SMS app with the text already filled in as the message
                            // body.
                            intent.setType("vnd.android-dir/mms-sms");
                            intent.putExtra("sms_body", body);
                            MainActivity.this.startActivity(intent);
                        } else if (type.equalsIgnoreCase("mail")) {
                            ShareUtils.sendEmail(MainActivity.this, data.toString());
                        } else if (type.equalsIgnoreCase("toast")) {
                            Toast.makeText(MainActivity.this, data.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void handleNativeBack() {
            MainActivity.this.finish();
        }

        @JavascriptInterface
        public void handleNativeBack(String json) {
            try {
                if (TextUtils.isEmpty(json)) {
                    MainActivity.this.finish();
                }
                JSONObject jSONObject = new JSONObject(json);
                boolean finishDelay = jSONObject.has("isFinishDelay") && jSONObject.getBoolean("isFinishDelay");
                if (finishDelay) {
                    MainActivity.this.lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(MainActivity.this, ShareUtils.optStringValue(jSONObject, "finishDelayMsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                MainActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String downloadFile(final String url) {
            File file = new File(DirectoryUtils.getDirectoryPath(MainActivity.this, "images", true));
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            File imageFile = new File(file, fileName);
            try {
                // The canonical parent must be the images directory itself. For example, a name of
                // ".." or an empty name (a URL ending in "/") resolves to another directory, so ""
                // is returned.
                File parent = imageFile.getCanonicalFile().getParentFile();
                if (parent == null || !parent.equals(file.getCanonicalFile())) {
                    return "";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
            if (imageFile.exists() && imageFile.length() > 0) {
                return imageFile.getAbsolutePath();
            }
            FileDownloadTask fileDownloadTask = new FileDownloadTask();
            fileDownloadTask.outputDir = DirectoryUtils.getDirectoryPath(MainActivity.this, "images", true);
            fileDownloadTask.url = url;
            // The download result goes to DownloadCallback, not back to the page as a return
            // value.
            fileDownloadTask.callback = new DownloadCallback(MainActivity.this);
            fileDownloadTask.execute();
            return "";
        }

        /**
         * The context argument is ignored. Every method works on the enclosing MainActivity.
         */
        public JsBridge(Context context) {
        }

        @JavascriptInterface
        public void showMessage(String message) {
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            // Showing this message also clears the stored login token.
            MainActivity.this.messageStore.setToken("");
        }

        @JavascriptInterface
        public void showOffline() {
            Toast.makeText(MainActivity.this, "No Network available. Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showSplashScreen() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setSplashVisible(MainActivity.this, true);
                }
            });
        }

        @JavascriptInterface
        public void watchYoutubeVideo(String videoId) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
            try {
                MainActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                MainActivity.this.startActivity(webIntent);
            }
        }
    }
}
