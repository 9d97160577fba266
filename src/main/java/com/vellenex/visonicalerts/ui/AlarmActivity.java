/*
 * Full-screen alarm screen. createStartIntent packs panel, location, description, event type and
 * zone name into extras, and onCreate copies them into the layout's text views. Any touch on the
 * dismiss button, or the back key, stops the alarm sound through SoundNotificationService and
 * finishes the activity. The event type fills both the title and the event type field.
 */
package com.vellenex.visonicalerts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.service.SoundNotificationService;

public class AlarmActivity extends AppCompatActivity {

    public static final String TAG = "AlarmActivity";

    public static final String ARG_PANEL = "com.vellenex.visonicalerts.ui.AlarmActivity.ARG_PANEL";
    private static final String ARG_DESCRIPTON = "com.vellenex.visonicalerts.ui.AlarmActivity.ARG_DESCRIPTON";
    private static final String ARG_LOCATION = "com.vellenex.visonicalerts.ui.AlarmActivity.ARG_LOCATION";
    private static final String ARG_ZONE = "com.vellenex.visonicalerts.ui.AlarmActivity.ARG_ZONE";
    public static final String ARG_EVENT_TYPE = "com.vellenex.visonicalerts.ui.AlarmActivity.ARG_EVENT_TYPE";

    public static Intent createStartIntent(Context context,
                                           String panel, String location, String description, String eventType, String zoneName) {
        Intent intent = new Intent(context, AlarmActivity.class);
        // NEW_TASK lets this intent be started from a non-activity context, such as a service or a
        // broadcast receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ARG_PANEL, panel);
        intent.putExtra(ARG_LOCATION, location);
        intent.putExtra(ARG_DESCRIPTON, description);
        intent.putExtra(ARG_EVENT_TYPE, eventType);
        intent.putExtra(ARG_ZONE, zoneName);
        return intent;
    }

    // Stops the alarm sound and closes the screen
    private final Runnable dismiss = () -> {
        // The stop request goes to the sound service first, and only then does finish() close the
        // screen.
        Intent intent = SoundNotificationService.defaultStopPlayingIntent(AlarmActivity.this, SoundNotificationService.class);
        startService(intent);
        finish();
    };
    /**
     * Touch listener that dismisses the alarm on any touch.
     */
    private final View.OnTouchListener mDelayHideTouchListener = (view, motionEvent) -> {
        // Returning true consumes the touch, so the button's click handling does not also run;
        // dismissal fires on the first touch event the button receives.
        dismiss.run();
        return true;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.activity_alarm);

        // Missing extras come back as null, and setText(null) shows empty text in those views.
        if (getIntent() != null) {
            String panel = getIntent().getStringExtra(ARG_PANEL);
            String eventType = getIntent().getStringExtra(ARG_EVENT_TYPE);
            String description = getIntent().getStringExtra(ARG_DESCRIPTON);
            String location = getIntent().getStringExtra(ARG_LOCATION);
            String zoneName = getIntent().getStringExtra(ARG_ZONE);

            ((TextView) findViewById(R.id.activity_alarm_content_title)).setText(eventType);
            ((TextView) findViewById(R.id.activity_alarm_content_panel_id)).setText(panel);
            ((TextView) findViewById(R.id.activity_alarm_content_event_type)).setText(eventType);
            ((TextView) findViewById(R.id.activity_alarm_content_description)).setText(description);
            ((TextView) findViewById(R.id.activity_alarm_content_location)).setText(location);
            ((TextView) findViewById(R.id.activity_alarm_content_zone)).setText(zoneName);
        }
        findViewById(R.id.dismiss_button).setOnTouchListener(mDelayHideTouchListener);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity, and dismiss still runs so the sound service
        // gets its stop request.
        super.onBackPressed();
        dismiss.run();
    }
}
