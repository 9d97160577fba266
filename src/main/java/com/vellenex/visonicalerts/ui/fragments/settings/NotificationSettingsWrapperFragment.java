/*
 * Hosts the notification preferences in a child container and swaps in a notice label when the
 * data manager reports notifications disabled. onAttach fetches the shared NotificationDataManager
 * and asks it for the available modes. The fragment listens for loading callbacks only between
 * onResume and onPause, so a load that finishes while paused does not update the views.
 * onCreateView places a NotificationSettingsFragment in the container,
 * showNotificationConfiguration replaces it with a configuration screen on the child back stack,
 * and the back button pops that stack through NavigationUtils.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.NotificationDataManager;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.utils.InternetConnectionHelper;
import com.vellenex.visonicalerts.utils.NavigationUtils;

public class NotificationSettingsWrapperFragment extends BaseFunctionalFragment implements
        DataLoadingSubject.DataLoadingCallbacks, MainActivity.BackButtonListener {

    //<editor-fold desc="Views">
    @BindView(R.id.push_events_are_not_supported_label)
    TextView mPushEventsAreNotSupportedLable;

    @BindView(R.id.settings_container)
    View mPreferenceView;
    //</editor-fold>

    //<editor-fold desc="Data">
    NotificationDataManager mDataManager;
    //</editor-fold>

    // <editor-fold desc="Lifecycle">

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // The inherited mLoginPrefs is set here, and onAttach runs before any view is created.
        mLoginPrefs = LoginPrefs.getInstance(getActivity());
        mDataManager = getDataManagerCache().getNotificationDataManager();
        // The request is made once per attach, and its result reaches dataFinishedLoading only if
        // the fragment is resumed by then.
        mDataManager.requestAvailableModes();
    }


    //</editor-fold>

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifications_settings_wrapper;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // replace, not add, so the container holds one settings fragment even when the view is
        // created again.
        getChildFragmentManager().beginTransaction().replace(
                R.id.settings_container, new NotificationSettingsFragment())
                .commit();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so callbacks reach the views only while the
        // fragment is resumed.
        mDataManager.addCallbacks(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataManager.removeCallbacks(this);
    }

    /**
     * Nothing is shown while loading, but the callbacks interface requires this method.
     */
    @Override
    public void dataStartedLoading() {
    }

    @Override
    public void dataFinishedLoading() {
        // The two views are mutually exclusive: when notifications are disabled the preferences
        // are hidden and the label is shown, otherwise the reverse.
        boolean isDisabled = mDataManager.areNotificationsDisabled();
        mPreferenceView.setVisibility(isDisabled ? View.GONE : View.VISIBLE);
        mPushEventsAreNotSupportedLable.setVisibility(isDisabled ? View.VISIBLE : View.GONE);
        // Result not OK while offline: show the no-internet text
        if (mDataManager.getResult() != BaseStatusDataManager.Result.OK && !InternetConnectionHelper.isOnline(getActivity())) {
            mPushEventsAreNotSupportedLable.setText(R.string.push_events_are_not_supported_no_internet);
        } else if (mDataManager.getResult() == BaseStatusDataManager.Result.OK) {
            // Only an OK result sets this text, so a failed result while online leaves the label's
            // previous text in place.
            mPushEventsAreNotSupportedLable.setText(R.string.push_events_are_not_supported);
        }
    }

    /**
     * Neither the bottom panel nor the top panel is used on this screen.
     */
    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public boolean isTopPanelEnabled() {
        return false;
    }

    /**
     * Passes key, fileSuffix and modeMask as arguments under fully qualified string keys. The
     * transaction goes on the child back stack so that onBackButtonPressed can return to the
     * previous settings screen.
     */
    void showNotificationConfiguration(String key, String fileSuffix, int modeMask) {
        NotificationConfigurationSettingsFragment nextFragment = new NotificationConfigurationSettingsFragment();
        Bundle args = new Bundle();
        args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", key);
        args.putString("com.vellenex.visonicalerts.ui.fragments.settings.BaseSettingsFragment.ARG_FILE_SUFFIX", fileSuffix);
        args.putInt("com.vellenex.visonicalerts.ui.fragments.settings.NotificationConfigurationSettingsFragment.ARG_MODE_MASK", modeMask);
        nextFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(
                R.id.settings_container, nextFragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Delegates to the child manager, so Back can first pop screens pushed by
        // showNotificationConfiguration.
        return NavigationUtils.handleBackButton(getChildFragmentManager());
    }
}
