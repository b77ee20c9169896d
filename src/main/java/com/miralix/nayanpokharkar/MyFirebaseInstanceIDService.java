/*
 * Receives push data messages, records them in a SettingsStore, and then either signals
 * MainActivity or posts a notification. onMessageReceived sets up appContext and messageStore for
 * each message, and showNotification needs both of them. showNotification stores the body as the
 * last message and merges the msg JSON into today's chat, keyed by its timestamp. It then branches
 * on the action: "delete" marks the last message and broadcasts, "forceupdate" sets the force
 * option, and anything else broadcasts and posts notification 101 on a high-importance channel
 * with the bundled sound. The broadcast action is the one MainActivity's receiver is registered
 * for.
 */
package com.miralix.nayanpokharkar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.core.SettingsStore;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

import notifications.NotificationBuilder;
import notifications.NotificationDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import push.IncomingMessage;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    public SettingsStore messageStore = null;
    public Context appContext = null;

    public void showNotification(String title, String body, String msg, String action) {
        // Stored before the action is checked. MainActivity's receiver reads this value and then
        // clears it.
        this.messageStore.setLastMessage(body);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("name", "Jordan");
        intent.putExtra("lastMessage", msg);
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT means each new notification replaces
        // the extras of the one shared PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationDispatcher dispatcher = new NotificationDispatcher(this);
        // Notification channels exist only from API 26 on. Creating the channel on every message
        // keeps it present before it is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.example.newsapp.APP_PUBLISH", "App publish", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Subscribe to app publish notification");
            notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            dispatcher.manager.createNotificationChannel(notificationChannel);
        }
        try {
            // Example: msg {"timestamp":"t1","text":"hi"} merged into a stored chat of {} gives
            // {"t1":{"timestamp":"t1","text":"hi"}}. An entry with the same timestamp is replaced.
            // If either string is not valid JSON, the chat is left unchanged and processing goes
            // on.
            JSONObject jSONObject = new JSONObject(msg);
            String timestamp = jSONObject.getString("timestamp");
            String todayChat = this.messageStore.getTodayChat();
            JSONObject jSONObject2 = new JSONObject(todayChat);
            jSONObject2.put(timestamp, jSONObject);
            this.messageStore.setTodayChat(jSONObject2.toString());
            System.out.println("Done");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Delete and forceupdate actions never post a notification.
        if (action.equals("delete")) {
            this.messageStore.setLastMessage("delete");
            this.appContext.sendBroadcast(new Intent("com.example.newsapp.NOTIFICATION_RECEIVER"));
        } else if (action.equals("forceupdate")) {
            this.messageStore.setForceOption("true");
        } else {
            this.appContext.sendBroadcast(new Intent("com.example.newsapp.NOTIFICATION_RECEIVER"));
            NotificationBuilder builder = new NotificationBuilder(this, "com.example.newsapp.APP_PUBLISH");
            builder.notification.icon = R.drawable.ic_launcher;
            // Titles longer than 40 characters are cut to their first 40 before limitLength is
            // applied.
            if (title.length() > 40) {
                title = title.substring(0, 40);
            }
            builder.contentTitle = NotificationBuilder.limitLength(title);
            builder.setAutoCancel(true);
            builder.contentText = NotificationBuilder.limitLength(body);
            builder.setSound(soundUri);
            builder.contentIntent = pendingIntent;
            builder.channelId = "com.example.newsapp.APP_PUBLISH";
            Notification notification = builder.build();
            Bundle bundle = notification.extras;
            // Notifications flagged for the support side channel go through the shared
            // side-channel handler instead of being posted directly.
            boolean useSideChannel = bundle != null && bundle.getBoolean("android.support.useSideChannel");
            if (!useSideChannel) {
                // The fixed id 101 means each new notification replaces the one shown before it.
                dispatcher.manager.notify(null, 101, notification);
                return;
            }
            // Side-channel notifications go through the shared handler instead of the manager.
            String packageName = dispatcher.context.getPackageName();
            NotificationDispatcher.NotifyTask notifyTask = new NotificationDispatcher.NotifyTask(packageName, 101, null, notification);
            synchronized (NotificationDispatcher.sideChannelLock) {
                // The side-channel manager is created lazily, once per process, while holding
                // sideChannelLock.
                if (NotificationDispatcher.sideChannelManager == null) {
                    NotificationDispatcher.sideChannelManager = new NotificationDispatcher.SideChannelManager(dispatcher.context.getApplicationContext());
                }
                NotificationDispatcher.sideChannelManager.handler.obtainMessage(0, notifyTask).sendToTarget();
            }
            // After the notification is queued for the side channel, any directly posted
            // notification with id 101 is cancelled.
            dispatcher.manager.cancel(null, 101);
        }
    }

    @Override
    public void onMessageReceived(IncomingMessage incomingMessage) {
        this.appContext = this;
        this.messageStore = new SettingsStore(this);
        try {
            Map<String, String> data = incomingMessage.getData();
            JSONObject jSONObject = new JSONObject(data);
            showNotification(jSONObject.getString("title"), jSONObject.getString("body"), jSONObject.getString("msg"), jSONObject.getString("action"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
