/*
 * Sets up process-wide state at app start: the default Realm configuration, an initialization
 * context, a font-scale adjustment, a Firebase instance-id token saved to login preferences and,
 * on API 26 and up, a notification channel. Realm.init and setDefaultConfiguration must run before
 * Realm.getDefaultInstance. The initial-data block seeds one panel record per non-empty configured
 * panel name and fills in a host address preference when none is stored.
 */
package com.vellenex.visonicalerts.ui;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.dao.PanelStatusDAO;
import com.vellenex.visonicalerts.data.dao.RealmPanelStatusDAO;
import com.vellenex.visonicalerts.data.databasemodel.migration.RealmMigrationStrategy;
import com.vellenex.visonicalerts.data.databasemodel.migration.Utils;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.utils.InitializationContext;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Vector;

public class VellenexApplication extends Application {

    /**
     * Notifications posted on API 26 and up must use this same string to land in the channel
     * created below.
     */
    public static final String CHANNEL_ID = "com.vellenex.visonicalerts.ui.VellenexApplication.CHANNEL_ID";
    /**
     * Default Realm instance opened at startup and held for the application's lifetime; nothing
     * here closes it.
     */
    private Realm realm;

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);
        // Schema version 8 with a migration strategy, so an older on-disk schema is upgraded when
        // opened.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(8)
                .migration(new RealmMigrationStrategy(this))
                .initialData(realm -> {
                    PanelStatusDAO panelStatusDAO = new RealmPanelStatusDAO();
                    // Names come from the array named kPanelNames; each non-empty name is passed
                    // as both string arguments of initPanel.
                    Vector<String> panelsNames = Utils.getArray(this, "kPanelNames");
                    for (String panel : panelsNames) {
                        if (!panel.isEmpty()) {
                            panelStatusDAO.initPanel(realm, panel, panel);
                        }
                    }

                    // this block is for support case in which host address has not been initialized
                    // wherein the array of values for host address exists.  If the host address has
                    // not been set, the first one in the array is used.
                    SharedPreferences userRegistration = getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE);
                    String hostAddress = userRegistration.getString("HOST_ADDRESS_PREF", null);
                    // Only a missing or empty stored address is replaced, using the first
                    // configured address; an empty address array leaves the preference untouched.
                    if (hostAddress == null || hostAddress.isEmpty()) {
                        Vector<String> allAddresses = Utils.getArray(this, "kHostAddresses");
                        if (!allAddresses.isEmpty()) {
                            userRegistration
                                    .edit()
                                    .putString(
                                            "HOST_ADDRESS_PREF",
                                            allAddresses.size() > 0
                                                    ? allAddresses.get(0)
                                                    : ""
                                    ).commit();
                        }
                    }
                })
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        InitializationContext.init(this);
        // A font scale strictly between 1.0 and 1.1 is reset to 1.0 on the shared Configuration
        // object, e.g. 1.05 becomes 1.0 while 1.1 and 1.15 stay as they are.
        if (getResources().getConfiguration().fontScale > 1.0f && getResources().getConfiguration().fontScale < 1.1f) {
            getResources().getConfiguration().fontScale = 1.0f;
        }

        realm = Realm.getDefaultInstance();

        // The token arrives asynchronously; on failure only a warning is logged, so the stored
        // token keeps its previous value.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    LoginPrefs.getInstance(VellenexApplication.this).setGcmToken(token);
                } else {
                    Log.w("VellenexApplication", "getInstanceId failed", task.getException());
                }
            }
        });
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notifications);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // If the manager lookup returns null, the channel is not created.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
