// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a push carrying its data map.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    /** An intent whose extras are the data entries (none, so getExtras() is null, for an empty map). */
    public Intent toIntent() {
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : mData.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }
}
