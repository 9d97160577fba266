/*
 * Receives Firebase push traffic in two ways: a new token is saved to the login preferences, and a
 * data message is turned into a notification request. For a message, the raw text under the
 * "message" extra is parsed into a PushMessage, together with the "version" extra and two string
 * arrays from resources. Its fields are then copied into a Bundle under fixed keys. That Bundle
 * goes straight to the static PushNotificationHandlerService.handleMessage on the same thread.
 */
package com.vellenex.visonicalerts.data;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.PushMessage;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService;

/**
 * Class PushMessagingService is responsible for handling push notifications which comes from server.
 */
public class PushMessagingService extends FirebaseMessagingService {

    public static final String TAG = "PushNotificationService";

    /**
     * Stores the new push token in the login preferences.
     * @param token {@link String}
     */
    @Override
    public void onNewToken(String token) {
        // The token is only stored here; this method sends nothing to the server.
        LoginPrefs.getInstance(this).setGcmToken(token);

    }

    /**
     * Parses the received push message and passes it to {@link PushNotificationHandlerService}.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // The extras can be null, so every later read checks params first.
        Bundle params = remoteMessage.toIntent().getExtras();

        Log.d(TAG, String.format("Received push message: %s", (params != null) ? params.toString() : null));

        // Only the "message" extra drives the work; without it the push is logged and dropped.
        String message = (params != null) ? params.getString("message") : null;

        if (message != null) {
            Log.d(TAG, "received push:");
            Log.d(TAG, message);

            String[] eventsArray = getResources().getStringArray(R.array.events);
            String[] notificationsArray = getResources().getStringArray(R.array.notifications);
            // The version is read but not checked, so parse receives null when the extra is
            // absent.
            String version = params.getString("version");

            PushMessage pushMessage = PushMessage.parse(version, message, eventsArray, notificationsArray);

            Log.d(TAG, String.format("Push message: %s", pushMessage.toString()));

            // This Intent is never started; it serves only as a container for building the extras
            // Bundle.
            Intent pushNotificationServiceIntent = new Intent(this, PushNotificationHandlerService.class);

            // The literal keys are the only link between these fields and whoever reads the
            // Bundle, so renaming one breaks that lookup.
            pushNotificationServiceIntent.putExtra("com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_SER_EVENT_PROFILE", pushMessage.getEventProfile());
            pushNotificationServiceIntent.putExtra("com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_EVENT_TYPE", pushMessage.getEventType());
            pushNotificationServiceIntent.putExtra("com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_INT_ZONE", pushMessage.getZone());
            pushNotificationServiceIntent.putExtra("com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_LOCATION", pushMessage.getLocation());
            pushNotificationServiceIntent.putExtra("com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_DESCRIPTION", pushMessage.getDescription());
            pushNotificationServiceIntent.putExtra("com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_PANEL", pushMessage.getPanel());
            pushNotificationServiceIntent.putExtra("com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_DETAILED_MESSAGE", pushMessage.buildMessageBody());

            // After seven putExtra calls this Bundle is in practice non-null.
            Bundle data = pushNotificationServiceIntent.getExtras();
            if (data != null) {
                PushNotificationHandlerService.handleMessage(this, data);
            }
        }
    }
}
