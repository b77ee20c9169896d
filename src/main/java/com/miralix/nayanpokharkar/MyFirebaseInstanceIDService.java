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

    public void showNotification(String str, String str2, String str3, String str4) {
        this.messageStore.setLastMessage(str2);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("name", "Jordan");
        intent.putExtra("lastMessage", str3);
        Uri parse = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationDispatcher dispatcher = new NotificationDispatcher(this);
        int i = Build.VERSION.SDK_INT;
        if (i >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.example.newsapp.APP_PUBLISH", "App publish", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Subscribe to app publish notification");
            notificationChannel.setSound(parse, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            if (i >= Build.VERSION_CODES.O) {
                dispatcher.manager.createNotificationChannel(notificationChannel);
            }
        }
        try {
            JSONObject jSONObject = new JSONObject(str3);
            String string = jSONObject.getString("timestamp");
            String todayChat = this.messageStore.getTodayChat();
            JSONObject jSONObject2 = new JSONObject(todayChat);
            jSONObject2.put(string, jSONObject);
            this.messageStore.setTodayChat(jSONObject2.toString());
            System.out.println("Done");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (str4.equals("delete")) {
            this.messageStore.setLastMessage("delete");
            this.appContext.sendBroadcast(new Intent("com.example.newsapp.NOTIFICATION_RECEIVER"));
        } else if (str4.equals("forceupdate")) {
            this.messageStore.setForceOption("true");
        } else {
            this.appContext.sendBroadcast(new Intent("com.example.newsapp.NOTIFICATION_RECEIVER"));
            NotificationBuilder builder = new NotificationBuilder(this, "com.example.newsapp.APP_PUBLISH");
            builder.notification.icon = R.drawable.ic_launcher;
            if (str.length() > 40) {
                str = str.substring(0, 40);
            }
            builder.contentTitle = NotificationBuilder.limitLength(str);
            builder.setAutoCancel(true);
            builder.contentText = NotificationBuilder.limitLength(str2);
            builder.setSound(parse);
            builder.contentIntent = activity;
            builder.channelId = "com.example.newsapp.APP_PUBLISH";
            Notification notification = builder.build();
            Bundle bundle = notification.extras;
            boolean z = bundle != null && bundle.getBoolean("android.support.useSideChannel");
            if (!z) {
                dispatcher.manager.notify(null, 101, notification);
                return;
            }
            // Side-channel notifications go through the shared handler instead of the manager.
            String packageName = dispatcher.context.getPackageName();
            NotificationDispatcher.NotifyTask notifyTask = new NotificationDispatcher.NotifyTask(packageName, 101, null, notification);
            synchronized (NotificationDispatcher.sideChannelLock) {
                if (NotificationDispatcher.sideChannelManager == null) {
                    NotificationDispatcher.sideChannelManager = new NotificationDispatcher.SideChannelManager(dispatcher.context.getApplicationContext());
                }
                NotificationDispatcher.sideChannelManager.handler.obtainMessage(0, notifyTask).sendToTarget();
            }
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
