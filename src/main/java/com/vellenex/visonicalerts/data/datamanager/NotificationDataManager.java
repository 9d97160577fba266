/*
 * Holds the bitmask of push-notification kinds the server offers, and registers this device's GCM
 * token with a chosen mask. requestAvailableModes fills mode, which the query methods read. Until
 * it succeeds mode is 0, so areNotificationsDisabled reports true and checkForAvailability is true
 * only for a mask of 0. sendSavedNotificationSettings looks up the mask saved in Realm for the
 * current panel and sends it through changeSettings.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.databasemodel.NotificationsSettings;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.GenericResponse;
import com.vellenex.visonicalerts.data.model.ModeWrapper;
import com.vellenex.visonicalerts.data.model.RecipientType;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequest;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

import io.realm.Realm;

public class NotificationDataManager extends BaseStatusDataManager {

    /**
     * Each mask is one bit of the mode value, from 1 (bit 0) up to 1024 (bit 10); combine them
     * with | to test several at once.
     */
    public static final int ALERT_MASK = 1;
    public static final int ALARMS_MASK = 1 << 1;
    public static final int RESTORE_MASK = 1 << 2;
    public static final int SECURITY_OPEN_CLOSE_MASK = 1 << 3;
    public static final int CAMERA_BEING_VIEW_MASK = 1 << 4;
    public static final int CAMERA_TROUBLE_MASK = 1 << 5;
    public static final int HOME_DEVICE_ON_OFF_MASK = 1 << 6;
    public static final int HOME_DEVICE_TROUBLE_MASK = 1 << 7;
    public static final int ONLINE_MASK = 1 << 8;
    public static final int OFFLINE_MASK = 1 << 9;
    public static final int NOTICE_MASK = 1 << 10;

    /**
     * Last mask received from the server; 0 until requestAvailableModes succeeds.
     */
    private int mode;

    public NotificationDataManager(Context context, LoginPrefs loginPrefs) {
        super(context, loginPrefs);
    }

    public void requestAvailableModes() {
        loadStarted();
        getVellenexService().pushOptions().enqueue(new BaseCallback<GenericResponse<ModeWrapper>>(this) {
            @Override
            public void success(GenericResponse<ModeWrapper> data) {
                mode = data.content.mode;
                super.success(data);
            }
        });
    }

    public void changeSettings(int mode) {
        loadStarted();
        VellenexService vellenexService = getVellenexService();
        RegisterPushRecipientRequest request = new RegisterPushRecipientRequest(mLoginPrefs.getGcmToken(),
                RecipientType.ANDROID, mode);
        // The callback adds nothing, so the outcome is handled entirely by the base callback.
        vellenexService.registerPushRecipient(request).enqueue(new BaseCallback<ContentResponse>(this){});
    }

    public boolean areNotificationsDisabled() {
        return mode == 0;
    }

    public boolean checkForAvailability(int modeMask) {
        // Every bit of modeMask must be present. With mode 5 (ALERT|RESTORE), a mask of 5 gives 5
        // == 5 and is true, while ALERT|ALARMS (3) gives 5 & 3 = 1 ≠ 3 and is false.
        return (mode & modeMask) == modeMask;
    }

    public int getAvailableMods() {
        return mode;
    }

    public void sendSavedNotificationSettings() {
        // The Realm instance stays open until after settings.getMode() has been read, and is
        // closed here whether or not settings were found.
        Realm realm = Realm.getDefaultInstance();
        NotificationsSettings settings = findNotificationSettingsForCurrentPanel(realm, mLoginPrefs);
        if (settings != null) {
            changeSettings(settings.getMode());
        }
        realm.close();
    }

    @Nullable
    public static NotificationsSettings findNotificationSettingsForCurrentPanel(@NonNull Realm realm,
            @NonNull LoginPrefs loginPrefs) {
        // Stored panel names are matched against the upper-cased panel ID, so a lower-case name
        // would not be found.
        return realm.where(NotificationsSettings.class)
                .equalTo("panelName", loginPrefs.getPanelId().toUpperCase())
                .findFirst();
    }
}
