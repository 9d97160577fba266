/*
 * Plays an alert sound configured by the user, with optional vibration, taking its settings from
 * the extras that createPlaySoundIntent packs into the start intent. The base service calls each
 * override with that intent during a start command. The foreground notification carries a mute
 * action that sends the stop intent back to this service, and the base class's timeout alarm sends
 * the same intent.
 */
package com.vellenex.visonicalerts.ui.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.vellenex.visonicalerts.R;

public class SoundNotificationService extends BaseSoundNotificationService {

    /**
     * The keys are private, so only intents built through createPlaySoundIntent carry these
     * settings.
     */
    private static final String ARG_INT_DURATION_SECONDS = "com.vellenex.visonicalerts.ui.service.SoundNotificationService.ARG_INT_DURATION";
    private static final String ARG_STR_SOUND_URI= "com.vellenex.visonicalerts.ui.service.SoundNotificationService.ARG_STR_SOUND_URI";
    private static final String ARG_BOOL_VIBRATION_ENABLED = "com.vellenex.visonicalerts.ui.service.SoundNotificationService.ARG_BOOL_VIBRATION_ENABLED";
    private static final String ARG_INT_VIBRATION_PATTERN = "com.vellenex.visonicalerts.ui.service.SoundNotificationService.ARG_INT_VIBRATION_PATTERN";

    @Override
    protected int timeoutInSeconds(Intent intent) {
        // A missing duration falls back to the same resource default used in the settings.
        return intent.getIntExtra(ARG_INT_DURATION_SECONDS, getResources().getInteger(R.integer.audio_alert_duration_preference_default_value));
    }

    @Override
    protected Notification foregroundNotification(Intent intent) {
        // The mute button sends the stop action to this service and ends playback before the
        // timeout.
        PendingIntent stopIntent = PendingIntent.getService(this, 0, stopIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getString(R.string.siren_is_enabled);
        String description = getString(R.string.siren_enabled_message);

        return new NotificationCompat.Builder(this, "com.vellenex.visonicalerts.ui.VellenexApplication.CHANNEL_ID")
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setSmallIcon(R.drawable.ic_sirens)
                .setOngoing(true)
                .addAction(R.drawable.ic_mute, getString(R.string.mute), stopIntent)
                .build();
    }

    @Override
    protected Intent stopIntent() {
        return BaseSoundNotificationService.defaultStopPlayingIntent(this, SoundNotificationService.class);
    }

    @Override
    protected Uri notificationSoundUri(Intent intent) {
        // Receives the string handleMessage chose: a bundled resource URI or the stored sound URI.
        return Uri.parse(intent.getStringExtra(ARG_STR_SOUND_URI));
    }

    @Override
    protected boolean isVibrationEnabled(Intent intent) {
        // Without the extra, vibration stays off.
        return intent.getBooleanExtra(ARG_BOOL_VIBRATION_ENABLED, false);
    }

    @Override
    protected long[] vibrationPattern(Intent intent) {
        // A missing extra reads as 0, so the SOS pattern is the default.
        int vibrationPatternType = intent.getIntExtra(ARG_INT_VIBRATION_PATTERN, 0);

        if(vibrationPatternType == 0 /* sos */){
            return SOS_VIBRATION_PATTERN.clone();
        }

        if(vibrationPatternType == 1 /* heart beat */){
            return HEART_BEAT_VIBRATION_PATTERN.clone();
        }

        // Unrecognised types, for example 2, fall back to the heart beat pattern.
        return HEART_BEAT_VIBRATION_PATTERN;
    }

    /**
     * The duration becomes the stop-alarm timeout, and the pattern type is decoded by
     * vibrationPattern.
     */
    public static Intent createPlaySoundIntent(Context context, int durationInSeconds, String soundUri, boolean vibrationEnabled, int vibrationPatternType){
        Intent intent = BaseSoundNotificationService.defaultStartPlayingIntent(context, SoundNotificationService.class);

        intent.putExtra(ARG_INT_DURATION_SECONDS, durationInSeconds);
        intent.putExtra(ARG_STR_SOUND_URI, soundUri);

        intent.putExtra(ARG_BOOL_VIBRATION_ENABLED, vibrationEnabled);
        intent.putExtra(ARG_INT_VIBRATION_PATTERN, vibrationPatternType);

        return intent;
    }

}
