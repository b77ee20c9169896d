/*
 * Drives MainActivity through Robolectric, mostly through the JsBridge registered on its WebView
 * as "Android". It checks what the page can call: token login and logout, stored messages and
 * options, splash visibility, opening images, links and videos, sharing, back handling, downloads,
 * link interception, lifecycle reports and push broadcasts. Results are read from shadows: the
 * last loaded URL or evaluated script, the latest toast, and the next started intent. setUp gives
 * each test a freshly set-up activity, and await fails a test after five seconds.
 */
package com.miralix.nayanpokharkar;

import static android.content.Intent.ACTION_VIEW;
import static android.content.Intent.EXTRA_INTENT;
import static android.content.Intent.EXTRA_TEXT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.ShareUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so lifecycle tests can pause, stop, restart and destroy this same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private MainActivity.JsBridge bridge;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.webView;
        // Null when no interface named "Android" is registered; the first test asserts it is
        // present.
        bridge = (MainActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Idles before the first check and after every sleep, so work posted to the main thread
        // runs before each test of the condition.
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int splash() {
        return activity.findViewById(R.id.slash_image).getVisibility();
    }

    private Intent next() {
        // Takes the next started intent off the shadow's queue, or null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent share(String type) {
        // The bridge expects JSON with a type and data; every share sends "hi".
        bridge.shareAppData("{\"type\":\"" + type + "\",\"data\":\"hi\"}");
        return next();
    }

    private void addResolver(Intent intent) {
        // Registers a fake app so that resolving this exact intent finds a handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "other.app";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void startLoadsPageWithBridgeSplashAndPushToken() throws Exception {
        assertEquals("file:///android_asset/webapp/index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(bridge);
        assertEquals(View.VISIBLE, splash());
        // The token arrives asynchronously, so it is polled for.
        await(() -> bridge.getPushToken() != null);
        assertFalse(bridge.getPushToken().isEmpty());
    }

    @Test
    public void tokenLoginLogoutAndShowMessage() {
        // Each login and logout shows its argument as a toast.
        bridge.loginAndroid("t1");
        assertEquals("t1", bridge.getMyToken());
        assertEquals("t1", toast());
        bridge.logoutAndroid("bye");
        assertEquals("", bridge.getMyToken());
        assertEquals("bye", toast());
        bridge.loginAndroid("t2");
        // showMessage clears the stored token as well as showing the toast.
        bridge.showMessage("expired");
        assertEquals("", bridge.getMyToken());
        assertEquals("expired", toast());
    }

    @Test
    public void storesMessagesForceOptionAndNotificationSetting() {
        bridge.saveTodayMessages("[1]");
        assertEquals("[1]", bridge.getTodayMessages());
        // Before anything is set, the force option reads as the string "false".
        assertEquals("false", bridge.getForceOption());
        bridge.setForceOption("true");
        assertEquals("true", bridge.getForceOption());
        bridge.setNotificationSetting("off");
        assertEquals("off", activity.messageStore.prefs.getString("pushNotification", null));
    }

    @Test
    public void splashHidesShowsAndHidesLater() {
        bridge.hideSplashScreen();
        assertEquals(View.GONE, splash());
        bridge.showSplashScreen();
        assertEquals(View.VISIBLE, splash());
        // The delayed hide does not run when pending tasks are idled; it runs only once 500 ms of
        // looper time have passed.
        bridge.hideSplashScreenDelay();
        idle();
        assertEquals(View.VISIBLE, splash());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, splash());
    }

    @Test
    public void opensImageUrlAndVideo() {
        bridge.openImage("http://h/a.png");
        Intent intent = next();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://h/a.png", intent.getStringExtra("imageUrl"));
        bridge.openUrl("http://h/");
        intent = next();
        assertEquals(ACTION_VIEW, intent.getAction());
        assertEquals("http://h/", intent.getDataString());
        bridge.watchYoutubeVideo("v1");
        // Activity checks are off by default, so the app-scheme intent starts even with no handler
        // installed.
        assertEquals("vnd.youtube:v1", next().getDataString());
        // Without a YouTube app the video's web page opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        addResolver(new Intent(ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=v1")));
        bridge.watchYoutubeVideo("v1");
        assertEquals("http://www.youtube.com/watch?v=v1", next().getDataString());
    }

    @Test
    public void sharesAppDataByType() {
        // With no other app to share to, nothing starts.
        ShareUtils.shareText(activity, "hi", false);
        assertNull(next());
        addResolver(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        // The share intent wraps an inner one addressed to the only resolving app, whose text
        // begins with the data and a newline.
        Intent inner = share("share").getParcelableExtra(EXTRA_INTENT);
        assertEquals("other.app", inner.getPackage());
        assertTrue(inner.getStringExtra(EXTRA_TEXT).startsWith("hi\n"));
        // "message" starts an SMS intent directly, carrying the data as sms_body.
        Intent sms = share("message");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        // "mail" wraps a SENDTO intent that carries the data as text.
        inner = share("mail").getParcelableExtra(EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, inner.getAction());
        assertEquals("hi", inner.getStringExtra(EXTRA_TEXT));
        // "toast" starts nothing and shows the data, and an empty type does nothing at all, so
        // exactly one toast is shown in total.
        assertNull(share("toast"));
        assertEquals("hi", toast());
        assertNull(share(""));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void nativeBackWarnsOnDelayElseFinishes() {
        // With isFinishDelay set the message is shown and the activity stays; an empty object
        // makes it finish.
        bridge.handleNativeBack("{\"isFinishDelay\":true,\"finishDelayMsg\":\"again\"}");
        assertEquals("again", toast());
        assertFalse(activity.isFinishing());
        bridge.handleNativeBack("{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksPageThenLeavesWithinTwoSecondsOfDelay() {
        // The first back press asks the page through JavaScript with the current page name and
        // does not finish.
        activity.onBackPressed();
        assertEquals("javascript:handleNativeBackEvent({\"pageName\":\"index.html\"})", js());
        assertFalse(activity.isFinishing());
        bridge.handleNativeBack("{\"isFinishDelay\":true,\"finishDelayMsg\":\"again\"}");
        // After the page reports a finish delay, this back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadFileSavesIntoImagesFolder() throws Exception {
        byte[] body = {1, 2, 3};
        // The latch holds every response until it is released, so the first download is still
        // pending when the collection runs.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            // A length of −1 sends a 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            File images = new File(activity.getFilesDir(), "images");
            // The first request for a URL returns "" at once, because the file is not there yet.
            assertEquals("", bridge.downloadFile(base + "a.png"));
            // The user is told of the download's end even after a collection during it.
            System.gc();
            gate.countDown();
            File saved = new File(images, "a.png");
            await(() -> ("Saved to " + saved.getAbsolutePath()).equals(toast()));
            // Once the file is saved, the same URL returns its path at once.
            assertEquals(saved.getAbsolutePath(), bridge.downloadFile(base + "a.png"));
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            // A URL whose name is ".." returns "".
            assertEquals("", bridge.downloadFile(base + ".."));
            // A failure is told too, and leaves nothing that looks saved.
            assertEquals("", bridge.downloadFile(base + "b.png"));
            await(() -> toast().startsWith("Download failed"));
            // After the failed b.png download, a.png is still the only file in the folder.
            assertArrayEquals(new String[] {"a.png"}, images.list());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void linkTapLoadsBundledPageWithTokenAndOpensOthersOutside() {
        bridge.loginAndroid("abc");
        String page = "file:///android_asset/webapp/p.html";
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A bundled page link is handled in-app and reloaded with the stored token added as a
        // query parameter.
        assertTrue(client.shouldOverrideUrlLoading(web, page));
        assertEquals(page + "?token=abc", shadowOf(web).getLastLoadedUrl());
        // Any other link is consumed too, but it opens through a VIEW intent and the WebView keeps
        // its last URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://h/x"));
        assertEquals(page + "?token=abc", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://h/x", next().getDataString());
    }

    @Test
    public void foregroundAndBackgroundReachPage() {
        String status = "javascript:applicationStatus({\"status\":\"%s\"})";
        // Resuming during setup already reported foreground to the page.
        assertEquals(String.format(status, "foreground"), js());
        controller.pause().stop();
        assertEquals(String.format(status, "background"), js());
        controller.restart();
        assertEquals(String.format(status, "foreground"), js());
        // A destroyed activity hears no more of the app's state.
        controller.stop().destroy();
        // js() still reads the first activity's WebView, whose last script stays the background
        // call made before it was destroyed.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(String.format(status, "background"), js());
    }

    @Test
    public void pushBroadcastShowsMessagesAndToastsLastOne() {
        bridge.saveTodayMessages("m1");
        activity.messageStore.setLastMessage("hello");
        // The activity listens for this action, and idle delivers the broadcast to it.
        activity.sendBroadcast(new Intent("com.example.newsapp.NOTIFICATION_RECEIVER"));
        idle();
        assertEquals("javascript:showMessages({\"status\":\"push\",\"msg\":\"m1\"})", js());
        // The toast puts a fixed sender label before the last message.
        assertEquals("Alex Morgan : hello", toast());
        // A last message of "delete" shows no toast, so the count stays at 1.
        activity.messageStore.setLastMessage("delete");
        activity.sendBroadcast(new Intent("com.example.newsapp.NOTIFICATION_RECEIVER"));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
