// Stand-in for Firebase's FirebaseMessagingService (the push service can't be had here): each
// start intent is one push message whose extras are its data, handed to onMessageReceived().
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import push.IncomingMessage;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // Runs on the calling main thread; Firebase calls onMessageReceived on a background
        // thread.
        onMessageReceived(new IncomingMessage(extras != null ? extras : new Bundle()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(IncomingMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
