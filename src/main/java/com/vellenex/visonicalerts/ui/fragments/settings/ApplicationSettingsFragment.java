package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

import com.vellenex.visonicalerts.R;

import java.util.Locale;

/**
 * Application-wide settings, kept in the default preferences: the language of the app.
 */
public class ApplicationSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        ListPreference language = new ListPreference(context);
        language.setKey(Localization.LANGUAGE);
        language.setTitle(R.string.language);
        language.setDialogTitle(R.string.language);
        language.setEntries(R.array.language_entries);
        language.setEntryValues(R.array.language_values);
        language.setDefaultValue("");
        language.setSummary("%s");
        screen.addPreference(language);
        setPreferenceScreen(screen);
    }

    /**
     * The language chosen here; it applies to screens created after the choice.
     */
    public static final class Localization {
        static final String LANGUAGE = "language";

        /**
         * The chosen language, or the device default when none (empty value) is chosen.
         */
        public static Locale getActiveLocale(Context context) {
            String languageTag = PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE, "");
            return languageTag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(languageTag);
        }
    }
}
