// Stand-in for the Firebase FirebaseMessagingService (the push service's client library is not
// served): the Service an app extends to be given push messages and new device tokens. Whoever
// plays the push server's part calls onMessageReceived / onNewToken on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
