package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

/**
 * Settings screen whose preferences live in a file of the current host and panel, optionally
 * narrowed by the ARG_FILE_SUFFIX argument (one file per notification kind).
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    static final String ARG_FILE_SUFFIX = "com.vellenex.visonicalerts.ui.fragments.settings.BaseSettingsFragment.ARG_FILE_SUFFIX";

    protected LoginPrefs mLoginPrefs;
    /**
     * The ARG_FILE_SUFFIX argument, read by initWithFileName; null without one.
     */
    @Nullable
    protected String suffix;

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoginPrefs = LoginPrefs.getInstance(context);
    }

    /**
     * Points the preference manager at this screen's file. Call before adding preferences.
     */
    protected final void initWithFileName() {
        suffix = getArguments() == null ? null : getArguments().getString(ARG_FILE_SUFFIX);
        getPreferenceManager().setSharedPreferencesName(suffix == null
                ? getPreferenceName(getActivity(), mLoginPrefs) : getPreferenceName(getActivity(), mLoginPrefs, suffix));
    }

    /**
     * Preferences file of the logged-in host and panel.
     */
    public static String getPreferenceName(Context context, LoginPrefs loginPrefs) {
        return context.getPackageName() + "_" + loginPrefs.getHostAddress() + "_" + loginPrefs.getPanelId();
    }

    public static String getPreferenceName(Context context, LoginPrefs loginPrefs, String key) {
        return getPreferenceName(context, loginPrefs.getHostAddress(), loginPrefs.getPanelId(), key);
    }

    /**
     * Preferences file of one key (e.g. a notification kind) of the given host and panel.
     */
    public static String getPreferenceName(Context context, String hostAddress, String panelId, String key) {
        return context.getPackageName() + "_" + hostAddress + "_" + panelId + "_" + key;
    }
}
