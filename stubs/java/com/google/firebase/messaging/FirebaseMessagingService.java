/*
 * Stand-in for Firebase's FirebaseMessagingService: a plain Service whose onMessageReceived is
 * the hook a push delivery calls (a test calls it with a RemoteMessage, as the push service would).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
