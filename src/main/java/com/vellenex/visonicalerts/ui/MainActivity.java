package com.vellenex.visonicalerts.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.vellenex.visonicalerts.BuildConfig;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.dao.RealmPanelStatusDAO;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.fragments.LoginFragment;
import com.vellenex.visonicalerts.ui.fragments.LoginUserCodeFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.SplashScreenFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.ApplicationSettingsFragment;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

/**
 * Launcher activity. Its one container holds the panel list, the user code screen (back stack
 * entry "user_code_state") and the main screen, in that order.
 */
public class MainActivity extends AppCompatActivity implements LoginListener {

    public static final String ARG_PUSH_NOTIFICATION_EVENT_TYPE = "com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_EVENT_TYPE";
    public static final String ARG_PUSH_NOTIFICATION_DESCRIPTION = "com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_DESCRIPTION";
    public static final String ARG_PUSH_NOTIFICATION_LOCATION = "com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_LOCATION";
    public static final String ARG_PUSH_NOTIFICATION_ZONE = "com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_ZONE";
    public static final String ARG_PUSH_NOTIFICATION_PANEL = "com.vellenex.visonicalerts.ui.MainActivity.ARG_PUSH_NOTIFICATION_PANEL";
    private static final String ACTION_VIEW_PUSH_NOTIFICATION = "com.vellenex.TSTT.intent.action.VIEW_PUSH_NOTIFICATION";
    private static final String USER_CODE_STATE = "user_code_state";

    /**
     * Fragments in the container that want Back before the activity handles it.
     */
    public interface BackButtonListener {
        /**
         * @return true when Back was consumed
         */
        boolean onBackButtonPressed();
    }

    @StringRes
    private int mLastErrorTextRes;
    private long mLastActivityTime;
    private final Handler mHandler = new Handler();
    private final Runnable mIdleCheck = this::checkIdle;

    @Override
    protected void attachBaseContext(Context base) {
        // Resources follow the language chosen in the application settings.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(ApplicationSettingsFragment.Localization.getActiveLocale(base));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragmentContainer);
        setContentView(container);

        if (savedInstanceState == null) {
            // The splash is its own back stack entry above the panel list, so its pop uncovers it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new LoginFragment(), LoginFragment.TAG)
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new SplashScreenFragment())
                    .addToBackStack(null)
                    .commit();
            showPushNotification(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPushNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLastActivityTime != 0) {
            checkIdle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fragment transactions are not allowed while paused; onResume checks again.
        mHandler.removeCallbacks(mIdleCheck);
    }

    @Override
    public void onBackPressed() {
        // From the top fragment down, the first listener that consumes Back ends it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackButtonListener && ((BackButtonListener) fragment).onBackButtonPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Restarts the idle timer. Idle for BuildConfig.NO_ACTIVITY_DELAY sends the user back to the
     * user code screen.
     */
    public void updateLastActivityTime() {
        mLastActivityTime = SystemClock.elapsedRealtime();
        mHandler.removeCallbacks(mIdleCheck);
        mHandler.postDelayed(mIdleCheck, BuildConfig.NO_ACTIVITY_DELAY);
    }

    private void checkIdle() {
        long idleTime = SystemClock.elapsedRealtime() - mLastActivityTime;
        if (idleTime >= BuildConfig.NO_ACTIVITY_DELAY) {
            mLastActivityTime = 0;
            // As for an expired session (440): everything above the user code screen is popped.
            getSupportFragmentManager().popBackStack(USER_CODE_STATE, 0);
        } else {
            mHandler.postDelayed(mIdleCheck, BuildConfig.NO_ACTIVITY_DELAY - idleTime);
        }
    }

    /**
     * The drawer offers no tooltip entry, so there is nothing to show.
     */
    public void showTooltip() {
    }

    /**
     * Opens the user code screen. exists is true when a panel is chosen from the main screen: that
     * session's screens are dropped first, so the back stack keeps a single "user_code_state".
     */
    @Override
    public void onPanelExists(boolean exists) {
        mLastErrorTextRes = 0;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (exists) {
            fragmentManager.popBackStack(USER_CODE_STATE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, new LoginUserCodeFragment())
                .addToBackStack(USER_CODE_STATE)
                .commit();
    }

    @Override
    public void onPinCorrect() {
        new RealmPanelStatusDAO().setLastLogin(LoginPrefs.getInstance(this).getDbPanelId(), new Date());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new MainFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The panel list shows the error when it resumes, through getLastErrorTextRes.
     */
    @Override
    public void goBackToLoginWithError(@StringRes int errorTextRes) {
        mLastErrorTextRes = errorTextRes;
        getSupportFragmentManager().popBackStack(USER_CODE_STATE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public int getLastErrorTextRes() {
        return mLastErrorTextRes;
    }

    @Override
    public void showUserAgreement() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.terms_of_use)
                .setMessage(R.string.user_agreement)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Shows the event of a tapped push notification: the panel as title, then event type,
     * description, location and zone, each when present.
     */
    private void showPushNotification(Intent intent) {
        if (intent == null || !ACTION_VIEW_PUSH_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        int zone = intent.getIntExtra(ARG_PUSH_NOTIFICATION_ZONE, 0);
        StringBuilder message = new StringBuilder();
        for (String line : new String[]{intent.getStringExtra(ARG_PUSH_NOTIFICATION_EVENT_TYPE),
                intent.getStringExtra(ARG_PUSH_NOTIFICATION_DESCRIPTION), intent.getStringExtra(ARG_PUSH_NOTIFICATION_LOCATION),
                zone != 0 ? getString(R.string.zone_pattern, String.valueOf(zone)) : null}) {
            if (!TextUtils.isEmpty(line)) {
                message.append(line).append('\n');
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(MessageFormat.format(getString(R.string.format_panel), intent.getStringExtra(ARG_PUSH_NOTIFICATION_PANEL)))
                .setMessage(message.toString().trim())
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
