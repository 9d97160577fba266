/*
 * Plays a fixed siren sound with the SOS vibration pattern for at most four minutes, using the
 * start and stop flow of the base service. On creation it registers a local broadcast receiver for
 * process-monitoring results. When a result reports a final status other than server_error for
 * enable_siren or disable_siren, the service sends itself the matching start or stop intent. The
 * receiver is unregistered in beforeDestroy.
 */
package com.vellenex.visonicalerts.ui.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.vellenex.visonicalerts.R;

public class SirenService extends BaseSoundNotificationService {

    /**
     * 240 seconds, after which the base class's alarm delivers the siren stop intent.
     */
    private static final int FOUR_MINUTES_TIMEOUT_IN_SECONDS = 60*4;

    private BroadcastReceiver busReceiver;

    @Override
    protected void afterCreate() {
        IntentFilter intentFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        intentFilter.addCategory("panel_state_actions");

        busReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle task = intent.getBundleExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
                String actionType = intent.getStringExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");

                // The status sits inside the bundle extra, while the action type is a separate
                // string extra.
                String processStatus = task.getString("processStatus");

                // Only final statuses act, and server_error is excluded even when final, so
                // pending or failed processes never toggle the siren.
                if(com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(processStatus)
                        && !"server_error".equals(processStatus)){
                    // Any other action type is ignored.
                    if("enable_siren".equals(actionType)){
                        panelStatusChanged(true);
                    }

                    if("disable_siren".equals(actionType)){
                        panelStatusChanged(false);
                    }
                }
            }
        };

        // Registered through LocalBroadcastManager, so it only receives broadcasts sent inside
        // this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(busReceiver, intentFilter);
    }

    @Override
    protected void beforeDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(busReceiver);
    }

    /**
     * Routes through startService so that the change passes through onStartCommand like any
     * external request: true starts the siren, false stops it.
     */
    private void panelStatusChanged(boolean panic) {
        if(panic){
            Intent startServiceIntent = SirenService.createSirenEnabledIntent(this);
            startService(startServiceIntent);
        } else {
            Intent stopServiceIntent = SirenService.createSirenDisabledIntent(this);
            startService(stopServiceIntent);
        }
    }

    @Override
    protected int timeoutInSeconds(Intent intent) {
        // Fixed, whatever the intent contains.
        return FOUR_MINUTES_TIMEOUT_IN_SECONDS;
    }

    @Override
    protected Notification foregroundNotification(Intent intent) {
        String title = getString(R.string.siren_is_enabled);
        String description = getString(R.string.siren_enabled_message);

        return new NotificationCompat.Builder(this, "com.vellenex.visonicalerts.ui.VellenexApplication.CHANNEL_ID")
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setSmallIcon(R.drawable.ic_sirens)
                .setOngoing(true)
                .build();
    }

    @Override
    protected Intent stopIntent() {
        // Used by the timeout alarm, so the siren stops itself through the normal stop path.
        return createSirenDisabledIntent(this);
    }

    @Override
    protected Uri notificationSoundUri(Intent intent) {
        // Always the same bundled resource; the intent's extras are not consulted.
        return Uri.parse("android.resource://com.vellenex.TSTT/2131230720");
    }

    @Override
    protected boolean isVibrationEnabled(Intent intent) {
        // Always on; the base class still skips vibration on devices with no vibrator.
        return true;
    }

    @Override
    protected long[] vibrationPattern(Intent intent) {
        // Returns a copy, so the caller cannot alter the shared static array.
        return SOS_VIBRATION_PATTERN.clone();
    }

    /**
     * Start and stop helpers, both targeting this class explicitly.
     */
    public static Intent createSirenEnabledIntent(Context context){
        return BaseSoundNotificationService.defaultStartPlayingIntent(context, SirenService.class);
    }

    public static Intent createSirenDisabledIntent(Context context){
        return BaseSoundNotificationService.defaultStopPlayingIntent(context, SirenService.class);
    }

}
