/*
 * Shows the alert settings for one notification category: the visual alert type, the audio alert
 * type and the alert sound. It keeps one bit of the current panel's `NotificationsSettings` mode
 * in line with those choices. The bit is taken from the `ARG_MODE_MASK` argument. It is cleared
 * only when both alert types are at their defaults and set otherwise. `onAttach` gets the data
 * manager, `onCreatePreferences` opens Realm and registers a change listener on the settings
 * record, and `onDestroy` removes that listener before closing Realm. Every committed change to
 * the record sends the full mode to the server through the data manager.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.util.Pair;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.databasemodel.NotificationsSettings;
import com.vellenex.visonicalerts.data.datamanager.NotificationDataManager;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.utils.DataManagerCache;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationConfigurationSettingsFragment extends BaseSettingsFragment {

    /**
     * Argument key for the single mode bit this screen sets or clears, for example 4 for the
     * restore category.
     */
    static final String ARG_MODE_MASK = "com.vellenex.visonicalerts.ui.fragments.settings.NotificationConfigurationSettingsFragment.ARG_MODE_MASK";

    private Realm realm;
    private NotificationsSettings notificationSettingsForCurrentPanel;
    /**
     * Runs after any committed change to the settings record, including the writes made by
     * `handleNotifyTypeChanged`, and sends the whole current mode, not just this screen's bit.
     */
    private RealmChangeListener<RealmModel> realmModelRealmChangeListener = element ->
            updatePushNotificationsSettingsOnServer(notificationSettingsForCurrentPanel.getMode());

    private ListPreference visualAlertType;
    private ListPreference audioAlertType;
    private ListPreference audioAlertSoundUri;
    private PreferenceGroup audioAlertSoundSettings;
    private PreferenceGroup visualAlertSettings;
    private RingtoneManager ringtoneManager;
    private NotificationDataManager mDataManager;

    /**
     * Call if child class overrides this method!
     * @param context see {@link Context}
     */
    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved through the parent fragment chain, so this fragment must be nested under a
        // `MainFragment` or a `BaseFunctionalFragment`.
        mDataManager = getDataManagerCache().getNotificationDataManager();
    }

    private void findPreferences() {
        visualAlertSettings = (PreferenceGroup) findPreference(getString(R.string.visual_alert_settings));
        audioAlertSoundSettings = (PreferenceGroup) findPreference(getString(R.string.audio_alert_sound_settings));
        audioAlertSoundUri = (ListPreference) findPreference(getString(R.string.audio_alert_sound_uri_preference));
        audioAlertType = (ListPreference) findPreference(getString(R.string.audio_alert_type_preference));
        visualAlertType = (ListPreference) findPreference(getString(R.string.visual_alert_type_preference));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        initWithFileName();
        addPreferencesFromResource(R.xml.notification_configuration);
        findPreferences();
        realm = Realm.getDefaultInstance();
        // Unlike `NotificationSettingsFragment.onResume`, nothing here creates the record when
        // none is found, so the listener registration relies on one already existing.
        notificationSettingsForCurrentPanel = NotificationDataManager.findNotificationSettingsForCurrentPanel(realm, mLoginPrefs);
        notificationSettingsForCurrentPanel.addChangeListener(realmModelRealmChangeListener);
        visualAlertSettings.setTitle(getString(R.string.notification_settings_format, rootKey));
        ringtoneManager = new RingtoneManager(getActivity());
        // The alarms category offers alarm sounds, and every other category offers notification
        // sounds.
        if (NotificationSettingsFragment.ALARMS.equalsIgnoreCase(suffix)) {
            ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        } else {
            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        }
        // Titles and values are parallel lists, so entry i and entry value i describe the same
        // sound.
        String[] entryValues = getNotificationSounds().second.toArray(new String[0]);
        audioAlertSoundUri.setEntries(getNotificationSounds().first.toArray(new String[0]));
        audioAlertSoundUri.setEntryValues(entryValues);

        audioAlertType.setOnPreferenceChangeListener((preference, newValue) -> handleNotifyTypeChanged(preference, newValue));
        visualAlertType.setOnPreferenceChangeListener((preference, newValue) -> handleNotifyTypeChanged(preference, newValue));

        // Applies the enable rules to the stored values when the screen opens. It also runs the
        // mode transaction, so the stored bit matches the current choices.
        handleNotifyTypeChanged(audioAlertType, audioAlertType.getValue());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationSettingsForCurrentPanel.removeChangeListener(realmModelRealmChangeListener);
        realm.close();
    }

    /**
     * Returns true so the preference library keeps the new value. A default visual type forces the
     * audio type back to its default and locks the audio controls.
     */
    final boolean handleNotifyTypeChanged(Preference preference, Object newValue) {
        audioAlertSoundSettings.setEnabled(!isAudioAlertTypeDefault(preference, newValue));
        boolean value = isVisualAlertTypeDefault(preference, newValue);
        if (value) {
            // Setting the value writes it to shared preferences, so later default checks read the
            // forced audio default.
            audioAlertType.setValue(getString(R.string.audio_notification_type_default_value));
            audioAlertSoundSettings.setEnabled(false);
        }
        audioAlertType.setEnabled(!value);

        // The transaction is built from `newValue` because the changed preference has not stored
        // it yet.
        realm.executeTransaction(getSetPushModeTransaction(preference, newValue));
        return true;
    }

    private Realm.Transaction getSetPushModeTransaction(Preference changed, Object newValue) {
        // The mode is captured now, and both transactions derive from it. For example, savedMode 5
        // with modeMask 4 becomes 1 when unset, and with modeMask 2 becomes 7 when set.
        int savedMode = notificationSettingsForCurrentPanel.getMode();
        int modeMask = getArguments().getInt(ARG_MODE_MASK);
        Realm.Transaction setModeBitTransaction =
                r -> notificationSettingsForCurrentPanel.setMode(savedMode | modeMask);
        Realm.Transaction unsetModeBitTransaction =
                r -> notificationSettingsForCurrentPanel.setMode(savedMode & ~modeMask);

        boolean isVisualDefault = isVisualAlertTypeDefault(changed, newValue);
        boolean isAudioDefault = isAudioAlertTypeDefault(changed, newValue);
        // Any non-default alert type, visual or audio, turns the category's bit on.
        return isVisualDefault && isAudioDefault ?
                unsetModeBitTransaction : setModeBitTransaction;
    }

    private boolean isAudioAlertTypeDefault(Preference changed, Object newValue) {
        return isPreferenceDefault(audioAlertType, changed, newValue, getString(R.string.audio_notification_type_default_value));
    }

    private boolean isVisualAlertTypeDefault(Preference changed, Object newValue) {
        return isPreferenceDefault(visualAlertType, changed, newValue, getString(R.string.visual_notification_type_default_value));
    }

    /**
     * The preference being changed is compared by its pending value with a case-sensitive
     * `equals`. The other preference is read from shared preferences and compared ignoring case.
     */
    private boolean isPreferenceDefault(Preference reference, Preference changed, Object newValue, Object defaultValue) {
        return reference == changed? newValue.equals(defaultValue)
                : getPreferenceManager().getSharedPreferences().getString(reference.getKey(),  null).equalsIgnoreCase(defaultValue.toString());
    }


    /**
     * The first three entries are fixed built-in choices with values "0", "1" and "2". Each device
     * sound follows with the value URI + "/" + id, using `RingtoneManager`'s id (0), title (1) and
     * URI (2) cursor columns.
     */
    public Pair<List<String>, List<String>> getNotificationSounds() {
        Cursor cursor = ringtoneManager.getCursor();
        ArrayList<String> uris = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        titles.add(getContext().getString(R.string.alarm));
        uris.add("0");
        titles.add(getContext().getString(R.string.ring));
        uris.add("1");
        titles.add(getContext().getString(R.string.bells));
        uris.add("2");

        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(1);
            String id = cursor.getString(0);
            String URI = cursor.getString(2);
            titles.add(notificationTitle);
            uris.add(URI + "/" + id);
        }
        return new Pair<>(titles, uris);
    }
    private void updatePushNotificationsSettingsOnServer(int mode) {
        mDataManager.changeSettings(mode);
    }

    /**
     * Function to fetch parent fragment
     * @return parent fragment
     */
    protected final MainFragment getMainFragment(){
        // If the parent is not a `MainFragment`, it is cast to `BaseFunctionalFragment` and asked
        // for its `MainFragment`. Any other parent type makes the cast throw.
        return getParentFragment() instanceof MainFragment ? (MainFragment) getParentFragment() :
                ((BaseFunctionalFragment)getParentFragment()).getMainFragment();
    }


    /**
     * Function to fetch {@link DataManagerCache}
     * @return {@link DataManagerCache}
     */
    protected final DataManagerCache getDataManagerCache(){
        return getMainFragment().getDataManagerCache();
    }

}
