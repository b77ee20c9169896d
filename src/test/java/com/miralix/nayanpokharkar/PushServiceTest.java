/*
 * Runs the app's push-message service under Robolectric and checks what a message leaves behind: a
 * posted notification, broadcasts to the news receiver, and values in shared preferences. Each
 * test starts the service once per message, with the message's data as string extras on the start
 * intent. It then inspects the shadow notification manager, the application's recorded broadcasts
 * and the preferences file.
 */
package com.miralix.nayanpokharkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * Forty characters then tail, so the title assertion proves the service cuts titles to their
     * first 40 characters.
     */
    static final String TITLE = "0123456789012345678901234567890123456789tail";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("myAppsPref", 0);
    final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Takes alternating key, value pairs, each becoming a string extra; startCommand runs the
     * service's handling synchronously, so results can be asserted right after.
     */
    void push(String... keyValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseInstanceIDService.class, intent).create().startCommand(0, 1);
    }

    int receiverBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.example.newsapp.NOTIFICATION_RECEIVER".equals(i.getAction())) n++;
        }
        return n;
    }

    @Test
    public void plainMessagePostsNotificationBroadcastsAndStoresBody() {
        push("title", TITLE, "body", "Hello", "msg", "{}", "action", "new");

        // The service posts under id 101 with no tag; null here means nothing was posted.
        Notification n = notifications.getNotification(null, 101);
        assertNotNull(n);
        assertEquals("com.example.newsapp.APP_PUBLISH", n.getChannelId());
        assertEquals(TITLE.substring(0, 40), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Uri.parse("android.resource://com.miralix.nayanpokharkar/2131623936"), n.sound);
        // The tap intent opens MainActivity carrying the raw msg JSON as lastMessage, while
        // preferences store the body under that same key.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{}", opened.getStringExtra("lastMessage"));
        assertEquals(1, receiverBroadcasts());
        assertEquals("Hello", prefs.getString("lastMessage", null));
    }

    @Test
    public void msgIsMergedIntoTodayChatUnderItsTimestamp() throws Exception {
        prefs.edit().putString("todayChat", "{\"1\":{\"text\":\"old\"}}").commit();
        // With todayChat holding entry 1 and a msg stamped 2, the result keeps entry 1 and adds
        // the message under key 2.
        push("title", "T", "body", "B", "msg", "{\"timestamp\":\"2\",\"text\":\"new\"}", "action", "new");

        JSONObject chat = new JSONObject(prefs.getString("todayChat", null));
        assertEquals("old", chat.getJSONObject("1").getString("text"));
        assertEquals("new", chat.getJSONObject("2").getString("text"));
    }

    @Test
    public void deleteAndForceUpdatePostNothing() {
        // Delete stores the word delete as lastMessage and broadcasts once.
        push("title", "T", "body", "B", "msg", "{}", "action", "delete");
        assertEquals("delete", prefs.getString("lastMessage", null));
        assertEquals(1, receiverBroadcasts());

        // Forceupdate stores true under forceOption and adds no broadcast, as the count stays 1;
        // neither action posts a notification.
        push("title", "T", "body", "B", "msg", "{}", "action", "forceupdate");
        assertEquals("true", prefs.getString("forceOption", null));
        assertEquals(1, receiverBroadcasts());
        assertEquals(0, notifications.size());
    }

    @Test
    public void messageMissingAKeyPostsNothing() {
        // Without action the message leaves nothing: no notification, no broadcast and no
        // lastMessage.
        push("title", "T", "body", "B", "msg", "{}");
        assertEquals(0, notifications.size());
        assertEquals(0, receiverBroadcasts());
        assertNull(prefs.getString("lastMessage", null));
    }
}
