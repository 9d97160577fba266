/*
 * Lists the notification categories as switches, and each switch's checked state mirrors one bit
 * of the current panel's `NotificationsSettings` mode. Tapping a switch never toggles it. Instead
 * it asks the parent `NotificationSettingsWrapperFragment` to open the configuration screen for
 * that category's bit. `onResume` opens Realm, creates the settings record if missing, registers
 * for data-loading callbacks and fills each switch's summary and state. `onPause` reverses this.
 * When the data manager finishes loading, switches are enabled only for available modes and
 * unavailable bits are cleared from the stored mode.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.TwoStatePreference;
import android.util.SparseArray;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.databasemodel.NotificationsSettings;
import com.vellenex.visonicalerts.data.datamanager.NotificationDataManager;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.utils.DataManagerCache;

import io.realm.Realm;

public class NotificationSettingsFragment extends BaseSettingsFragment implements
        DataLoadingSubject.DataLoadingCallbacks {

    private static final String TAG = "NotificationSettings";

    public static final String RESTORE = "restore";
    public static final String ALERTS = "alerts";
    public static final String ALARMS = "alarms";
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String NOTICE = "notice";
    public static final String SECURITY_OPEN_CLOSE = "security_open_close";
    public static final String HOME_DEVICE_TROUBLE = "home_device_trouble";
    public static final String HOME_DEVICE_ON_OFF = "home_device_on_off";
    public static final String CAMERA_TROUBLE = "camera_trouble";
    public static final String CAMERA_BEING_VIEW = "camera_being_view";

    public static final String ALARMS_SOUND = "alarm_notification_sound_enabled";
    /**
     * Key of the preference category that holds every notification switch.
     */
    private static final String CATEGORY_KEY = "pref_key_storage_settings";

    private NotificationsSettings notificationSettingsForCurrentPanel;

    private SparseArray<TwoStatePreference> prefList;
    private Realm realm;
    private NotificationDataManager mDataManager;


    /**
     * Looks up the clicked switch's mode bit by finding it among the values of `prefList`.
     * `SparseArray.indexOfValue` matches by identity, so the object must be the same instance
     * stored there.
     */
    private final Preference.OnPreferenceClickListener onPreferenceSelectedListener = preference -> {
        int index = prefList.indexOfValue((TwoStatePreference) preference);
        int mode = prefList.keyAt(index);
        ((NotificationSettingsWrapperFragment) getParentFragment()).showNotificationConfiguration( preference.getTitle().toString(), preference.getKey(),  mode);
        return true;
    };

    /**
     * Call if child class overrides this method!
     *
     * @param context see {@link Context}
     */
    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        mDataManager = getDataManagerCache().getNotificationDataManager();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.initWithFileName();
        addPreferencesFromResource(R.xml.notification_preferences);
        PreferenceCategory category = (PreferenceCategory) findPreference(CATEGORY_KEY);
        // Online and offline are removed from the screen and have no entry in `prefList`, so they
        // never get a bit.
        category.removePreference(findPreference(ONLINE));
        category.removePreference(findPreference(OFFLINE));
        prefList = createPrefList();
    }

    /**
     * Maps each notification mode bit to its switch preference.
     */
    @NonNull
    private SparseArray<TwoStatePreference> createPrefList() {
        // Keys are single mode bits, with 256 and 512 unmapped. For example, mode 1025 checks only
        // alerts (1) and notice (1024).
        SparseArray<TwoStatePreference> preferenceSparseArray = new SparseArray<>();
        preferenceSparseArray.put(1, (SwitchPreference) findPreference(ALERTS));
        preferenceSparseArray.put(2, (SwitchPreference) findPreference(ALARMS));
        preferenceSparseArray.put(4, (SwitchPreference) findPreference(RESTORE));
        preferenceSparseArray.put(8, (SwitchPreference) findPreference(SECURITY_OPEN_CLOSE));
        preferenceSparseArray.put(16, (SwitchPreference) findPreference(CAMERA_BEING_VIEW));
        preferenceSparseArray.put(32, (SwitchPreference) findPreference(CAMERA_TROUBLE));
        preferenceSparseArray.put(64, (SwitchPreference) findPreference(HOME_DEVICE_ON_OFF));
        preferenceSparseArray.put(128, (SwitchPreference) findPreference(HOME_DEVICE_TROUBLE));
        preferenceSparseArray.put(1024, (SwitchPreference) findPreference(NOTICE));
        return preferenceSparseArray;
    }

    @Override
    public void onResume() {
        super.onResume();
        realm = Realm.getDefaultInstance();
        notificationSettingsForCurrentPanel = NotificationDataManager.findNotificationSettingsForCurrentPanel(realm, mLoginPrefs);
        // A missing record is created with the upper-cased panel id and mode 0, so every switch
        // starts unchecked.
        if (notificationSettingsForCurrentPanel == null) {
            realm.beginTransaction();
            notificationSettingsForCurrentPanel = realm.createObject(NotificationsSettings.class);
            notificationSettingsForCurrentPanel.setPanelName(mLoginPrefs.getPanelId().toUpperCase());
            notificationSettingsForCurrentPanel.setMode(0);
            realm.commitTransaction();
        }
        // Registered only once the record exists, because `dataFinishedLoading` reads and writes
        // it.
        mDataManager.addCallbacks(this);
        int mode = notificationSettingsForCurrentPanel.getMode();
        for (int i = 0; i < prefList.size(); i++) {
            TwoStatePreference statePreference = prefList.valueAt(i);
            statePreference.setOnPreferenceClickListener(onPreferenceSelectedListener);
            // Rejecting every change keeps a tap from flipping the switch, so its state comes only
            // from the mode.
            statePreference.setOnPreferenceChangeListener((preference, newValue) -> false);
            // Each category keeps its alert choices in its own shared preferences file, named by
            // `getPreferenceName` from the login and the switch key.
            String preferenceName = getPreferenceName(getActivity(), mLoginPrefs, statePreference.getKey());
            SharedPreferences preferences = getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            int mask = prefList.keyAt(i);

            String visualAlertTypeString = preferences.getString(getString(R.string.visual_alert_type_preference),
                    getString(R.string.visual_notification_type_default_value));
            String audioAlertTypeString = preferences.getString(getString(R.string.audio_alert_type_preference),
                    getString(R.string.audio_notification_type_default_value));
            // Stored alert types are indexes into the entry arrays. For example, a visual value
            // "1" selects `visual_alert_entries[1]` for the summary.
            int visualAlertType = Integer.parseInt(visualAlertTypeString);
            int audioAlertType = Integer.parseInt(audioAlertTypeString);

            String[] visualAlertEntries = getResources().getStringArray(R.array.visual_alert_entries);
            String visualAlertTypeText = visualAlertEntries[visualAlertType];
            String audioAlertTypeText = getResources().getStringArray(R.array.audio_alert_entries)[audioAlertType];
            statePreference.setSummaryOn(getString(R.string.active_format, visualAlertTypeText, audioAlertTypeText));

            // Active only when every bit of the mask is set in the mode.
            boolean isActive = (mode & mask) == mask;
            // An active category still on visual type 0 is moved to the migrate default. The new
            // value is written back, and the summary is rebuilt to show it.
            if (isActive && visualAlertType == 0) {
                preferences.edit().putString(getString(R.string.visual_alert_type_preference),
                        getString(R.string.visual_notification_migrate_default_value)).apply();
                statePreference.setSummaryOn(getString(R.string.active_format, visualAlertEntries[Integer.parseInt(
                        getString(R.string.visual_notification_migrate_default_value))], audioAlertTypeText));
            }
            statePreference.setChecked(isActive);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks are removed before Realm closes, so a late `dataFinishedLoading` cannot touch
        // the record of a closed Realm.
        mDataManager.removeCallbacks(this);
        for (int i = 0; i < prefList.size(); i++) {
            // Only the change listeners are cleared here; `onResume` sets both listeners again.
            prefList.valueAt(i).setOnPreferenceChangeListener(null);
        }
        realm.close();
    }

    @Override
    public void dataStartedLoading() {

    }

    @Override
    public void dataFinishedLoading() {
        for (int i = 0; i < prefList.size(); i++) {
            // A switch is enabled only when the data manager reports its bit as available.
            prefList.valueAt(i).setEnabled(mDataManager.checkForAvailability(prefList.keyAt(i)));
        }
        int mode = notificationSettingsForCurrentPanel.getMode();
        int available = mDataManager.getAvailableMods();
        // Drops unavailable bits. For example, mode 7 with 5 available gives 5, clearing the
        // alarms bit. Realm is written only when the value changes.
        int newMode = mode & available;
        if(mode != newMode) {
            realm.beginTransaction();
            notificationSettingsForCurrentPanel.setMode(newMode);
            realm.commitTransaction();
        }
    }

    /**
     * Function to fetch parent fragment
     *
     * @return parent fragment
     */
    protected final MainFragment getMainFragment() {
        return getParentFragment() instanceof MainFragment ? (MainFragment) getParentFragment() :
                ((BaseFunctionalFragment) getParentFragment()).getMainFragment();
    }


    /**
     * Function to fetch {@link DataManagerCache}
     *
     * @return {@link DataManagerCache}
     */
    protected final DataManagerCache getDataManagerCache() {
        return getMainFragment().getDataManagerCache();
    }


}
