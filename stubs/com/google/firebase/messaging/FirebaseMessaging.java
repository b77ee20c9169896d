// Stand-in for com.google.firebase:firebase-messaging's FirebaseMessaging, the push service's
// client. Its server can't be had here, so this install's registration token is made on the
// device: once, at random, then kept in the app's preferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import firebaseapp.AppInstance;

import iid.TokenProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    private static final Map<AppInstance, FirebaseMessaging> instances = new HashMap<>();
    // The instance-id provider; there is none here.
    public TokenProvider iid;
    // Runs the token work off the main thread.
    public final Executor initExecutor = Executors.newSingleThreadExecutor();

    public static synchronized FirebaseMessaging getInstance(AppInstance app) {
        return instances.computeIfAbsent(app, a -> new FirebaseMessaging());
    }

    public synchronized String blockingGetToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // Once stored the token never changes; Firebase may rotate tokens and call onNewToken.
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
