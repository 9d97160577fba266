/*
 * Upgrades the Realm database from any older schema version and moves notification settings out of
 * shared preferences into per-panel preference files. migrate runs a chain of if blocks, and every
 * block but the last increments oldVersion so the following block also runs; a version 0 database
 * therefore passes through every step in order. The steps create tables, fill PanelStatus rows for
 * panels found in several older stores through createPanelStatusIfNeeded, and finally copy each
 * panel's notification mode bits into preference files reached through getNewPreferences and
 * updatePushProperty.
 */
package com.vellenex.visonicalerts.data.databasemodel.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.fragments.settings.BaseSettingsFragment;
import com.vellenex.visonicalerts.utils.BitFlags;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

public class RealmMigrationStrategy implements RealmMigration {
    /**
     * Needed because migration also reads and writes SharedPreferences and string resources, not
     * only the Realm.
     */
    private final Context context;

    public RealmMigrationStrategy(Context context) {
        this.context = context;
    }

    private static final String TAG = "RealmMigration";
    private static final String PANEL_NAME = "panelName";
    private static final String MODE = "mode";
    private static final String ALARM_SOUND_ENABLED = "alarmSoundEnabled";
    private static final String NOTIFICATIONS_SETTINGS = "NotificationsSettings";
    private static final String KEY_PREFIX = "user_";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Log.d(TAG, String.format("migrate: trying to migrate db from %d to %d", oldVersion, newVersion));
        RealmSchema schema = realm.getSchema();
        LoginPrefs loginPrefs = LoginPrefs.getInstance(context);
        // Settings file of the current login, read only by the step from version 0.
        SharedPreferences preferences = context.getSharedPreferences(
                BaseSettingsFragment.getPreferenceName(context, loginPrefs), Context.MODE_PRIVATE);

        if (oldVersion == 0) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 1));
            schema.create(NOTIFICATIONS_SETTINGS)
                    .addField(PANEL_NAME, String.class, FieldAttribute.REQUIRED)
                    .addField(MODE, int.class)
                    .addField(ALARM_SOUND_ENABLED, boolean.class);

            String panelId = loginPrefs.getPanelId();
            // With no stored panel id the NotificationsSettings table is created but left empty.
            if (!panelId.isEmpty()) {
                // Each key is a single bit, so OR-ing the keys of the enabled entries gives one
                // bitmask.
                SparseBooleanArray settings = new SparseBooleanArray() {{
                    put(1 /*MODE_ALERT*/, preferences.getBoolean("alerts", false));
                    put(2 /*MODE_ALARMS*/, preferences.getBoolean("alarms", false));
                    put(4 /*MODE_RESTORE*/, preferences.getBoolean("restore", false));
                    put(8 /*MODE_SECURITY*/, preferences.getBoolean("security_open_close", false));
                    put(16 /*MODE_CAMERA*/, preferences.getBoolean("camera_being_view", false));
                    put(32 /*MODE_VERIFICATION*/, preferences.getBoolean("camera_trouble", false));
                    put(64 /*MODE_HOME_POWER*/, preferences.getBoolean("home_device_on_off", false));
                    put(128 /*MODE_HOME_TROUBLE*/, preferences.getBoolean("home_device_trouble", false));
                    // online/offline notifications are always migrated as disabled
                    put(256 /*MODE_PANEL_CONNECTION_ONLINE*/, preferences.getBoolean("online", false) && false);
                    put(512 /*MODE_PANEL_CONNECTION_OFFLINE*/, preferences.getBoolean("offline", false) && false);
                    put(1024 /*MODE_NOTICE*/, preferences.getBoolean("notice", false));
                }};

                int newMode = 0;
                // Example: with only alerts, restore and notice on, newMode is 1 | 4 | 1024 =
                // 1029.
                for (int i = 0; i < settings.size(); i++) {
                    if (settings.valueAt(i)) {
                        newMode |= settings.keyAt(i);
                    }
                }

                DynamicRealmObject notificationsSettings = realm.createObject(NOTIFICATIONS_SETTINGS);
                // Stored upper-cased; the step to version 8 upper-cases panelId for its lookup so
                // the two match.
                notificationsSettings.setString(PANEL_NAME, panelId.toUpperCase());
                notificationsSettings.setInt(MODE, newMode);

                // Alarm sound always starts disabled, whatever the old preferences held.
                boolean alarmSound = false;
                notificationsSettings.setBoolean(ALARM_SOUND_ENABLED, alarmSound);
            }

            // Moves on to the version 1 block, which then runs in the same call.
            oldVersion++;
        }

        if (oldVersion == 1) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 2));
            RealmResults<DynamicRealmObject> notificationsSettingsList =
                    realm.where(NOTIFICATIONS_SETTINGS).findAll();
            // Iterates a copied list rather than the results object itself while rows are changed.
            for (DynamicRealmObject notificationSettings : new ArrayList<>(notificationsSettingsList)) {
                int mode = notificationSettings.getInt(MODE);
                // Clears bits 256 and 512; for example mode 1023 becomes 255.
                mode = mode & ~0x100 & ~0x200; //cleaning of online & offline bits
                notificationSettings.setInt(MODE, mode);
            }

            schema.create("Process")
                    .addField("processToken", String.class)
                    .addField("processStatus", String.class)
                    .addField("panelId", String.class);
            // Process is created above, so schema.get can find it for the link field.
            schema.create("Action")
                    .addField("type", String.class)
                    .addField("source", String.class)
                    .addRealmObjectField("process", schema.get("Process"))
                    .addField("panelId", String.class);
            schema.create("PanelStatus")
                    .addField("panelId", String.class, FieldAttribute.REQUIRED)
                    .addField("isSirenEnabled", boolean.class);

            oldVersion++;
        }

        if (oldVersion == 2) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 3));

            schema.get("Action")
                    .addField("pollingRate", int.class)
                    .addField("lastExecutionTime", long.class)
                    .addField("status", int.class)
                    .addField("executeInBackground", boolean.class);

            oldVersion++;
        }

        if (oldVersion == 3) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 4));
            // Existing rows get a random UUID before index and primary key are added, since a
            // primary key needs distinct values; panelAlias is copied from the required panelId
            // before it is made required, so no row is left empty.
            schema.get("PanelStatus")
                    .addField("id", String.class)
                    .transform(obj -> obj.setString("id", UUID.randomUUID().toString()))
                    .addIndex("id")
                    .addPrimaryKey("id")
                    .setRequired("id", true)
                    .addField("panelAlias", String.class)
                    .transform(obj -> {
                        String panelId = obj.getString("panelId");
                        obj.setString("panelAlias", panelId);
                    })
                    .setRequired("panelAlias", true)
                    .addField("hostName", String.class)
                    .addField("lastLogin", Date.class);
            oldVersion++;
        }

        if (oldVersion == 4) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 5));
            // One PanelStatus per panelName in PanelData; names already present are skipped.
            RealmResults<DynamicRealmObject> panelInfoList = realm.where("PanelData").findAll();
            for (DynamicRealmObject panelInfo : panelInfoList) {
                String panelName = panelInfo.getString("panelName");
                createPanelStatusIfNeeded(realm, panelName);
            }

            // Panel id from the login preferences file also gets a status row.
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE);
            String panelIdPref = prefs.getString("PANEL_ID_PREF", null);
            if (panelIdPref != null) {
                createPanelStatusIfNeeded(realm, panelIdPref);
            }
            oldVersion++;
        }

        if (oldVersion == 5) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 6));
            // getArray returns one empty string when the list was never stored, hence the isEmpty
            // check.
            Vector<String> panelNamesArray = Utils.getArray(context, "kPanelNames");
            for (String panelName : panelNamesArray) {
                if (!panelName.isEmpty()) {
                    createPanelStatusIfNeeded(realm, panelName);
                }
            }

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE);
            String hostAddress = prefs.getString("HOST_ADDRESS_PREF", null);
            // Only fills the host address when none is saved; commit writes it before the
            // migration goes on.
            if (hostAddress == null || hostAddress.isEmpty()) {
                Vector<String> hostAddressArray = Utils.getArray(context.getApplicationContext(), "kHostAddresses");
                // getArray always returns at least one element, so this writes the first stored
                // address, or an empty string when kHostAddresses is missing.
                if (!hostAddressArray.isEmpty()) {
                    prefs.edit()
                            .putString("HOST_ADDRESS_PREF", hostAddressArray.size() > 0 ? hostAddressArray.get(0) : "")
                            .commit();
                }

            }
            oldVersion++;
        }

        if (oldVersion == 6) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 7));
            // Existing rows are set to false explicitly.
            schema.get("PanelStatus")
                    .addField("isPartitionsEnabled", boolean.class)
                    .transform(obj -> obj.setBoolean("isPartitionsEnabled", false));
            oldVersion++;
        }

        if (oldVersion == 7) {
            Log.d(TAG, String.format("Migrate from %d to %d", oldVersion, 8));
            schema.create("UserSettings")
                    .addField("id", Integer.TYPE)
                    .addField("alias", String.class)
                    .addField("panelId", String.class, FieldAttribute.REQUIRED);

            RealmResults<DynamicRealmObject> panelStatuses = realm.where("PanelStatus").findAll();
            String hostAddress = loginPrefs.getHostAddress();
            Log.d(TAG, String.format("Found panel statuses: %d for host: %s", panelStatuses.size(), hostAddress));
            // Panels without a NotificationsSettings row under their upper-cased id are skipped
            // and get no preference files.
            for (DynamicRealmObject panelStatus : panelStatuses) {
                DynamicRealmObject notificationSettings =
                        realm.where(NOTIFICATIONS_SETTINGS).equalTo(PANEL_NAME, panelStatus.getString("panelId").toUpperCase()).findFirst();
                if (notificationSettings == null) {
                    continue;
                }

                int notificationsMode = notificationSettings.getInt(MODE);
                boolean alarmSound = notificationSettings.getBoolean(ALARM_SOUND_ENABLED);

                // For alarms both alert types are written: 3 and 1 when alarm sound was on, 2 and
                // 0 when off.
                if (BitFlags.isFlagSet(notificationsMode, 2)) { //MODE_ALARMS
                    SharedPreferences alarmsAlertPrefs = getNewPreferences(hostAddress, panelStatus, "alarms");
                    alarmsAlertPrefs.edit()
                            .putString(
                                    context.getString(R.string.visual_alert_type_preference),
                                    String.valueOf(alarmSound ? 3 : 2))
                            .putString(
                                    context.getString(R.string.audio_alert_type_preference),
                                    String.valueOf(alarmSound ? 1 : 0))
                            .apply();
                }

                // Each set bit writes visual alert type 1 into that category's file; a clear bit
                // leaves the file untouched.
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 1 /*MODE_ALERT*/), "alerts");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 4 /*MODE_RESTORE*/), "restore");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 8 /*MODE_SECURITY*/), "security_open_close");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 16 /*MODE_CAMERA*/), "camera_being_view");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 32 /*MODE_VERIFICATION*/), "camera_trouble");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 64 /*MODE_HOME_POWER*/), "home_device_on_off");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 128 /*MODE_HOME_TROUBLE*/), "home_device_trouble");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 1024 /*MODE_NOTICE*/), "notice");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 256 /*MODE_PANEL_CONNECTION_ONLINE*/), "online");
                updatePushProperty(hostAddress, panelStatus, BitFlags.isFlagSet(notificationsMode, 512 /*MODE_PANEL_CONNECTION_OFFLINE*/), "offline");
            }
        }
    }

    /**
     * Writes only when the old bit was set, so categories that were off keep whatever their file
     * already holds.
     */
    private void updatePushProperty(String hostAddress, DynamicRealmObject panelStatus, boolean newValue, String key) {
        if (newValue) {
            Log.d(TAG, String.format("Updating: %s to VisualAlertDefault", key));
            SharedPreferences prefs = getNewPreferences(hostAddress, panelStatus, key);
            setVisualAlertType(prefs, 1);
        }
    }

    private void setVisualAlertType(SharedPreferences prefs, int alertType) {
        prefs.edit().putString(context.getString(R.string.visual_alert_type_preference), String.valueOf(alertType)).apply();
    }

    /**
     * File name is built from host address, panel id and category key, so every panel and category
     * pair has its own file.
     */
    private SharedPreferences getNewPreferences(String hostAddress, DynamicRealmObject panel, String key) {
        String preferenceName = BaseSettingsFragment.getPreferenceName(context, hostAddress, panel.getString("panelId"), key);
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Matches panelId exactly, case-sensitive; a name met in several sources yields one row. A new
     * row gets a random UUID as primary key and the name as both id and alias.
     */
    private void createPanelStatusIfNeeded(DynamicRealm realm, String panelName) {
        DynamicRealmObject panelStatusWithIdFromLastLogin = realm.where("PanelStatus").equalTo("panelId", panelName).findFirst();
        if (panelStatusWithIdFromLastLogin == null) {
            panelStatusWithIdFromLastLogin = realm.createObject("PanelStatus", UUID.randomUUID().toString());
            panelStatusWithIdFromLastLogin.setString("panelId", panelName);
            panelStatusWithIdFromLastLogin.setString("panelAlias", panelName);
        }
    }
}
