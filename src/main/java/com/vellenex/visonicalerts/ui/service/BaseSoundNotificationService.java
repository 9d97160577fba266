/*
 * Runs a foreground service that loops a sound on the alarm stream, with optional vibration, when
 * it receives a start action, and silences both on a stop action. On a start action,
 * onStartCommand schedules a wake-up alarm that delivers the subclass's stop intent after a
 * timeout the subclass chooses, then starts sound and vibration and goes foreground. On a stop
 * action it releases the player, cancels vibration and leaves the foreground. Subclasses supply
 * the notification, the stop intent, the sound URI, the timeout, the vibration switch and the
 * pattern, each read from the start intent, and can hook creation and teardown through afterCreate
 * and beforeDestroy.
 */
package com.vellenex.visonicalerts.ui.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

public abstract class BaseSoundNotificationService extends Service {

    private static final String TAG = "[S]SoundNotification";

    /**
     * onStartCommand compares these two actions against each intent; an intent carrying neither
     * action changes nothing.
     */
    static final String ACTION_START = "com.vellenex.visonicalerts.ui.service.SirenService.ACTION_START_ALERTING";
    static final String ACTION_STOP = "com.vellenex.visonicalerts.ui.service.SirenService.ACTION_STOP_ALERTING";

    /**
     * SOS-like vibration pattern: short, long, short pulses
     */
    static final long[] SOS_VIBRATION_PATTERN = new long[]{
            0, 100, 100, 100, 100, 100,
            300, 300, 300, 300, 300, 300, 300,
            100, 100, 100, 100, 100, 1000
    };

    /**
     * vibration pattern like heart beat: ( ba - bum.. ) ... ( ba - bum.. ) ...
     */
    static final long[] HEART_BEAT_VIBRATION_PATTERN = new long[]{
            0, 200, 100, 200, 1000
    };

    /**
     * Set by a start command and cleared by a stop command, so a repeated start while the sound is
     * playing keeps the current sound instead of restarting it.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private AlarmManager alarmManager;

    @Override
    public final void onCreate() {
        super.onCreate();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        afterCreate();
    }

    @Override
    public final void onDestroy() {
        beforeDestroy();

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates a sticky service; that case is
        // ignored.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_START.equals(action)) {
                Intent intentToStartActivity = stopIntent();
                // The alarm fires this PendingIntent, which hands the stop action back to the
                // service, so playback ends by itself once the timeout has passed.
                PendingIntent alertDeactivateIntent = PendingIntent.getService(this, 0, intentToStartActivity, 0);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Example: a timeout of 240 starting at 12:00:00 schedules the stop for 12:04:00
                // wall-clock time.
                int newTimeout = timeoutInSeconds(intent);
                calendar.add(Calendar.SECOND, newTimeout);

                // API 23 and later fire exactly even in Doze, API 19 and later use the exact
                // setter, and older versions use set, which was exact before API 19.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alertDeactivateIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alertDeactivateIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alertDeactivateIntent);
                }

                turnOnVibrationAndAlarmSound(intent);

                // Goes foreground with notification id 1 on every start; a service launched
                // through startForegroundService on Android O must do this promptly.
                startForeground(1, foregroundNotification(intent));
            }

            if (ACTION_STOP.equals(action)) {

                turnOffVibrationAndAlarmSound();

                // Only removes the notification; the service itself is not stopped here.
                stopForeground(true);
            }
        }

        // Sticky, so the system recreates the service after killing it, with the null intent
        // handled above.
        return START_STICKY;
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is driven only through start intents.
        return null;
    }

    private void turnOnVibrationAndAlarmSound(Intent intent) {

        // A player that exists but has finished or stopped is released and rebuilt, so the URI
        // from the current intent takes effect.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // The alarm stream must be chosen before the data source is set and the player is
                // prepared; volume then follows the alarm volume.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                mediaPlayer.setDataSource(this, notificationSoundUri(intent));
                mediaPlayer.prepare();
            } catch (IOException e) {
                // fall back to the default alarm sound
                mediaPlayer.release();
                // MediaPlayer.create returns null on failure, which is why the player is
                // null-checked before it starts.
                mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

                Log.e(TAG, "Can't set datasource for media player, using  default", e);
            }

            if (mediaPlayer != null) {
                // Looping keeps the sound going until a stop action arrives, either from the user
                // or from the timeout alarm.
                mediaPlayer.setLooping(true);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.start();
            }
        }

        if (vibrator.hasVibrator() && isVibrationEnabled(intent)) {
            // Repeat index 0 loops the whole pattern from its start until cancel is called.
            vibrator.vibrate(vibrationPattern(intent), 0);
        }
    }

    private void turnOffVibrationAndAlarmSound() {
        // A player that exists but is not playing is released without being stopped.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the field makes the next start build a new player.
            mediaPlayer = null;
        }

        if (vibrator.hasVibrator()) {
            // Cancelled whether or not vibration was enabled for this alert.
            vibrator.cancel();
        }
    }

    protected abstract Notification foregroundNotification(Intent intent);

    /**
     * Used as the target of the timeout alarm, so it must send the stop action to this same
     * service class.
     */
    protected abstract Intent stopIntent();

    protected abstract Uri notificationSoundUri(Intent intent);

    /**
     * Number of seconds added to the current time to schedule the automatic stop.
     */
    protected abstract int timeoutInSeconds(Intent intent);

    protected abstract boolean isVibrationEnabled(Intent intent);

    /**
     * Passed to Vibrator.vibrate, where array entries alternate wait and vibrate durations in
     * milliseconds.
     */
    protected abstract long[] vibrationPattern(Intent intent);

    /**
     * Runs at the end of onCreate; the default does nothing.
     */
    protected void afterCreate() {

    }

    /**
     * Runs before super.onDestroy; the default does nothing.
     */
    protected void beforeDestroy() {

    }

    /**
     * Builds an explicit intent for the given service class carrying the stop action.
     */
    public static Intent defaultStopPlayingIntent(Context context, Class<? extends BaseSoundNotificationService> clazz){
        Intent intent = new Intent(context, clazz);
        intent.setAction(BaseSoundNotificationService.ACTION_STOP);
        return intent;
    }

    /**
     * Builds an explicit intent carrying the start action; SoundNotificationService adds its
     * settings as extras to this intent.
     */
    public static Intent defaultStartPlayingIntent(Context context, Class<? extends BaseSoundNotificationService> clazz){
        Intent intent = new Intent(context, clazz);
        intent.setAction(BaseSoundNotificationService.ACTION_START);
        return intent;
    }
}
