/*
 * Turns an incoming push message bundle into alerts according to settings kept separately for each
 * event profile. handleMessage reads the event fields from the bundle and maps the event profile
 * to a preference key. It resolves a SharedPreferences file name through BaseSettingsFragment and
 * reads the visual type, audio type, duration, vibration pattern, sound URI and vibration switch
 * from that file. A visual type above none posts a system notification, and the full-screen type
 * also opens AlarmActivity, except for online and offline events. The play-sound audio type starts
 * SoundNotificationService with the chosen settings. Notification ids come from a counter in the
 * default shared preferences.
 */
package com.vellenex.visonicalerts.ui.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.EventLabel;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.module.eventsprovider.EventProfile;
import com.vellenex.visonicalerts.ui.AlarmActivity;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.settings.BaseSettingsFragment;

import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;

public class PushNotificationHandlerService {

    /**
     * Bundle keys that handleMessage reads; the event profile is stored as a serializable value,
     * the zone as an int, the rest as strings.
     */
    public static final String ARG_SER_EVENT_PROFILE = "com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_SER_EVENT_PROFILE";
    public static final String ARG_STR_EVENT_TYPE = "com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_EVENT_TYPE";
    public static final String ARG_INT_ZONE = "com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_INT_ZONE";
    public static final String ARG_STR_LOCATION = "com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_LOCATION";
    public static final String ARG_STR_DESCRIPTION = "com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_DESCRIPTION";
    public static final String ARG_STR_PANEL = "com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_PANEL";
    public static final String ARG_STR_DETAILED_MESSAGE = "com.vellenex.visonicalerts.ui.service.PushNotificationHandlerService.ARG_STR_DETAILED_MESSAGE";

    /**
     * Compared against the integer parsed from the stored visual alert type string.
     */
    public static final class VisualAlertTypes {
        public static final int VISUAL_ALERT_NONE = 0;
        public static final int VISUAL_ALERT_DEFAULT = 1;
        public static final int VISUAL_ALERT_HEADS_UP = 2;
        public static final int VISUAL_ALERT_FULL_SCREEN = 3;

        private VisualAlertTypes() {
        }
    }

    /**
     * Only PLAY_SOUND starts a sound; any other stored value plays nothing.
     */
    public static final class AudioAlertTypes {
        public static final int AUDIO_ALERT_NONE = 0;
        public static final int AUDIO_ALERT_PLAY_SOUND = 1;

        private AudioAlertTypes() {
        }
    }

    /**
     * Gives each event profile its own preference key, so each category of event can have
     * different alert settings.
     */
    private static final Map<EventProfile, String> eventProfileToPreferenceKeyMap = new EnumMap<>(EventProfile.class);

    static {
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_ALARM, "alarms");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_ALERT, "alerts");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_RESTORE, "restore");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_OPEN_CLOSE, "security_open_close");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_CAMERA_VIEWED, "camera_being_view");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_CAMERA_TROUBLE, "camera_trouble");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_HOME_DEVICES_ON_OFF, "home_device_on_off");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_HOME_DEVICES_TROUBLE, "home_device_trouble");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_NOTICE, "notice");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_ONLINE, "online");
        eventProfileToPreferenceKeyMap.put(EventProfile.EP_OFFLINE, "offline");
    }

    /**
     * Handles the push message
     */
    public static void handleMessage(Context context, Bundle messageData) {

        // The value is cast directly: a value of another type throws ClassCastException, and a
        // missing one stays null. A missing zone reads as 0.
        EventProfile eventProfile = (EventProfile) messageData.get(ARG_SER_EVENT_PROFILE);
        String eventType = messageData.getString(ARG_STR_EVENT_TYPE);
        int zone = messageData.getInt(ARG_INT_ZONE);
        String location = messageData.getString(ARG_STR_LOCATION);
        String description = messageData.getString(ARG_STR_DESCRIPTION);
        String panel = messageData.getString(ARG_STR_PANEL);
        String detailedMessage = messageData.getString(ARG_STR_DETAILED_MESSAGE);

        // A profile not in the map, or a null profile, yields a null key, because EnumMap.get
        // returns null for both.
        String preferenceKey = eventProfileToPreferenceKeyMap.get(eventProfile);

        LoginPrefs loginPrefs = LoginPrefs.getInstance(context);
        String preferenceName = BaseSettingsFragment.getPreferenceName(context, loginPrefs, preferenceKey);

        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        // Stored as strings and parsed here; a stored value that is not a number makes parseInt
        // throw before any alert fires.
        int visualAlertType = Integer.parseInt(
                sharedPreferences
                        .getString(
                                context.getString(R.string.visual_alert_type_preference),
                                context.getString(R.string.visual_notification_type_default_value)
                        )
        );

        int audioAlertType = Integer.parseInt(
                sharedPreferences
                        .getString(
                                context.getString(R.string.audio_alert_type_preference),
                                context.getString(R.string.audio_notification_type_default_value)
                        )
        );

        // Stored as an int and used later as the service timeout in seconds.
        int sirenAlertDuration = sharedPreferences
                .getInt(
                        context.getString(R.string.audio_alert_duration_preference),
                        context.getResources().getInteger(R.integer.audio_alert_duration_preference_default_value)
                );

        // SoundNotificationService reads 0 as the SOS pattern and 1 as the heart beat pattern.
        int vibrationPattern = Integer.parseInt(sharedPreferences
                .getString(
                        context.getString(R.string.audio_alert_vibration_pattern),
                        context.getString(R.string.audio_alert_vibration_pattern_default_value)
                )
        );

        // android.resource URIs name a resource by its package and numeric resource id.
        final String applicationUri = "android.resource://com.vellenex.TSTT/";

        String notificationSoundUri = applicationUri + "2131230720";

        // A stored sound URI replaces the default built just above.
        notificationSoundUri = sharedPreferences
                .getString(
                        context.getString(R.string.audio_alert_sound_uri_preference),
                        notificationSoundUri
                );

        // legacy index values are mapped to the bundled raw sounds
        if("0".equalsIgnoreCase(notificationSoundUri)){
            notificationSoundUri = applicationUri + "2131230720";
        } else if("1".equalsIgnoreCase(notificationSoundUri)){
            // Any stored value other than the three indices, such as a full ringtone URI, is
            // passed on unchanged.
            notificationSoundUri = applicationUri + "2131230722";
        } else if("2".equalsIgnoreCase(notificationSoundUri)){
            notificationSoundUri = applicationUri + "2131230721";
        }

        // Falls back to the boolean resource default when the user has never set it.
        boolean isVibrationEnabled = sharedPreferences.getBoolean(
                context.getString(R.string.audio_alert_vibration_enabled_preference),
                context.getResources().getBoolean(R.bool.audio_alert_vibration_enabled_default_value)
        );

        // The default, heads-up and full-screen types all take this path; only NONE skips it.
        if (visualAlertType > VisualAlertTypes.VISUAL_ALERT_NONE) {
            checkAndFireVisualNotification(context, eventType, panel, description, detailedMessage, visualAlertType, zone, location);
        }

        // On Android O and later a service started from the background must go through
        // startForegroundService; the base service then calls startForeground in its start branch.
        if (AudioAlertTypes.AUDIO_ALERT_PLAY_SOUND == audioAlertType) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(
                    SoundNotificationService.createPlaySoundIntent(context,
                            sirenAlertDuration, notificationSoundUri, isVibrationEnabled, vibrationPattern)
                );
            } else {
                context.startService(
                    SoundNotificationService.createPlaySoundIntent(context,
                            sirenAlertDuration, notificationSoundUri, isVibrationEnabled, vibrationPattern)
                );
            }
        }
    }

    /**
     * Fires the appropriate notification, unless the event is an online/offline one
     */
    private static void checkAndFireVisualNotification(Context context, String eventType, String panel, String description,
                                                       String detailedMessage, int visualAlertType, int zone, String location) {
        
        // Online and offline events never get a visual notification, although their audio alert
        // still plays in handleMessage.
        if (!EventLabel.ONLINE.name().equalsIgnoreCase(eventType) && !EventLabel.OFFLINE.name().equalsIgnoreCase(eventType)){
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The counter starts at 0 when absent, so the first notification posted gets id 1.
            int notificationId = sharedpreferences.getInt(NOTIFICATION_ID, 0);

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Tapping the notification opens MainActivity with the event details as extras.
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setAction("com.vellenex.TSTT.intent.action.VIEW_PUSH_NOTIFICATION");
            resultIntent.putExtra("com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_EVENT_TYPE", eventType);
            resultIntent.putExtra("com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_DESCRIPTION", description);
            resultIntent.putExtra("com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_LOCATION", location);
            resultIntent.putExtra("com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_ZONE", zone);
            resultIntent.putExtra("com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_PANEL", panel);

            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Heads-up is requested through maximum priority; every other visual type uses default
            // priority.
            boolean addFlagHighPriority = visualAlertType == VisualAlertTypes.VISUAL_ALERT_HEADS_UP;

            // The title formats the panel name into a string resource, and the expanded view shows
            // the detailed message.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.vellenex.visonicalerts.ui.VellenexApplication.CHANNEL_ID")
                    .setPriority(addFlagHighPriority ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.ic_all)
                    .setContentTitle(MessageFormat.format(context.getString(R.string.format_panel), panel))
                    .setContentText(description)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(detailedMessage))
                    .setSound(
                        Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_ALARM
                    );

            mBuilder.setColor(0xFF4F4FBF);

            // Incremented before posting, so each notification gets a new id and none replaces an
            // earlier one; for example, a stored 5 posts as 6, and 6 is saved.
            notificationId ++;
            // getSystemService can return null, and in that case nothing is posted.
            if (mNotifyMgr != null) {
                mNotifyMgr.notify(notificationId, mBuilder.build());
            }

            // Full screen means a notification is posted and AlarmActivity is also started; the
            // zone is passed as a string.
            if (visualAlertType == VisualAlertTypes.VISUAL_ALERT_FULL_SCREEN) {
                Intent startAlarmActivity = AlarmActivity.createStartIntent(context, panel, location, description, eventType, String.valueOf(zone));

                context.startActivity(startAlarmActivity);
            }

            // apply writes asynchronously; the new counter is saved only after posting.
            sharedpreferences.edit().putInt(NOTIFICATION_ID, notificationId).apply();
        }
    }

    /**
     * Key of the notification id counter in the default shared preferences.
     */
    private static final String NOTIFICATION_ID = "notification_id";
}
