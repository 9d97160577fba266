/*
 * Robolectric tests of push alarms. `push` feeds a Firebase `RemoteMessage` straight into a
 * freshly created `PushMessagingService`, and the tests then check notifications, the started
 * `AlarmActivity`, its sound (through `ShadowMediaPlayer`) and the main screen. Whether a push
 * shows anything depends on the alert-type preferences that `alertTypes` writes for each
 * notification kind, so tests write them before pushing. Started activities are only recorded by
 * Robolectric, so `alarmScreen` builds the alarm screen from the recorded intent.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.PushMessagingService;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.AlarmActivity;
import com.vellenex.visonicalerts.ui.fragments.settings.BaseSettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push alarms. */
public class PushJobsTest extends AppTest {
    /**
     * A burglary on panel 123456, zone 3, location "Front door", with `event_id` 1. The
     * description shown on screen is taken from `R.array.events` at that index, not from the
     * push's own "Burglary".
     */
    private static final String ALARM = "{\"panel\":\"123456\",\"event_type\":\"BURGLARY\",\"zone\":3,"
            + "\"location\":\"Front door\",\"description\":\"Burglary\",\"event_id\":1}";

    @Test
    public void aPushAlarmNotifiesOpensTheAlarmScreenAndSoundsUntilDismissed() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        loginAsMaster();
        // The alarm kind is given visual type "3" and audio type "1", the settings under which
        // this test expects a notification, a full-screen alarm and sound.
        alertTypes("alarms", "3", "1");
        push(ALARM);
        String description = activity.getResources().getStringArray(R.array.events)[1];

        // The notification's title is "Panel " followed by the panel id.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Panel 123456", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(description, notification.extras.getString(Notification.EXTRA_TEXT));

        AlarmActivity alarm = alarmScreen();
        String[] shown = {"123456", "BURGLARY", description, "Front door", "3"};
        int[] ids = {R.id.activity_alarm_content_panel_id, R.id.activity_alarm_content_event_type,
                R.id.activity_alarm_content_description, R.id.activity_alarm_content_location, R.id.activity_alarm_content_zone};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) alarm.findViewById(ids[i])).getText().toString());
        }
        waitFor("the alarm sound", () -> !players.isEmpty() && players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://com.vellenex.TSTT/2131230720")),
                shadowOf(players.get(0)).getDataSource());

        // A single `ACTION_DOWN` on the dismiss button finishes the alarm screen; no full click is
        // needed.
        alarm.findViewById(R.id.dismiss_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(alarm.isFinishing());
        waitFor("the sound to stop", () -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);

        push(ALARM);
        alarm = alarmScreen();
        // The second alarm creates a second player, so the list holds two.
        waitFor("the alarm sound again", () -> players.size() == 2 && players.get(1).isPlaying());
        // Back also stops the sound, just as dismiss did.
        alarm.onBackPressed();
        waitFor("Back to stop the sound", () -> shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.END);

        // Sending the notification's intent only records the start. The test delivers it to the
        // main activity as a new intent, and the main screen then shows the alarm's details with
        // "Zone 3".
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tap);
        idle();
        for (String text : new String[]{"Panel 123456", "BURGLARY", description, "Front door", "Zone 3"}) {
            assertTrue(screenText(), screenText().contains(text));
        }
    }

    @Test
    public void onlyWhatTheSettingsAskForIsShownAndANewTokenIsKept() {
        launch();
        // Before any alert types are saved, neither the alarm nor a push with no data produces a
        // notification.
        push(ALARM);
        push(null);
        assertEquals(0, shadowOf(notifications()).size());

        alertTypes("alarms", "1", "0");
        alertTypes("notice", "2", "0");
        push(ALARM);
        push("{\"panel\":\"123456\",\"event_type\":\"ONLINE\",\"description\":\"Online\",\"notification_id\":3}");
        // Three pushes yield two notifications. The second one's text comes from
        // `R.array.notifications` at `notification_id` 3.
        push("{\"panel\":\"123456\",\"event_type\":\"NOTICE\",\"description\":\"x\",\"notification_id\":3}");
        assertEquals(2, shadowOf(notifications()).size());
        assertEquals(activity.getResources().getStringArray(R.array.notifications)[3],
                shadowOf(notifications()).getAllNotifications().get(1).extras.getString(Notification.EXTRA_TEXT));
        // With audio type "0" for both kinds, no activity or service is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A new token passed to the service is stored in `LoginPrefs`.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("fresh-token");
        assertEquals("fresh-token", LoginPrefs.getInstance(activity).getGcmToken());
    }

    /** The Firebase client's part: a push with these data reaches the app's messaging service. */
    private void push(String message) {
        Map<String, String> data = new HashMap<>();
        // A `null` message sends an empty data map, which covers a push with no data at all.
        if (message != null) {
            data.put("message", message);
            data.put("version", "3");
        }
        // A new service is built and created for each push, so no state carries over between
        // pushes inside the service object.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /** The alert types of one notification kind, as its settings screen stores them. */
    private void alertTypes(String kind, String visual, String audio) {
        Context context = RuntimeEnvironment.getApplication();
        // The preference file name comes from `BaseSettingsFragment` for the current login and the
        // kind, so the service reads the same file a settings screen writes. `commit` writes
        // synchronously, before the next push is handled.
        context.getSharedPreferences(BaseSettingsFragment.getPreferenceName(context, LoginPrefs.getInstance(context), kind),
                Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.visual_alert_type_preference), visual)
                .putString(context.getString(R.string.audio_alert_type_preference), audio)
                .commit();
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the full-screen alarm the push asked for. */
    private AlarmActivity alarmScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the intent is checked
        // and the alarm screen is built from it.
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }
}
