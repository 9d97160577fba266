/*
 * Builds two warning AlertDialogs that differ only in their message text, without showing them.
 * Each has a single OK button that dismisses it, so the caller must call show on the returned
 * dialog.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.vellenex.visonicalerts.R;

public class UpdateAppDialog {

    public static AlertDialog makeUpdateToConnectAlarmDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.update_to_connect_alarm_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }

    public static AlertDialog makeUpdateAppDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.update_app_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }


}
