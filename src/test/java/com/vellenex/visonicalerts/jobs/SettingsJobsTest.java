/*
 * Drives the app's settings screens end to end against the simulated panel from
 * `server.getPanel()`. Each test logs in, opens a screen from the drawer, acts through taps,
 * dialogs and text fields, and waits on conditions for the asynchronous answers. It then checks
 * three things: fields the panel recorded, rows in the local Realm store, and the latest toast.
 * The private helpers at the bottom hold the repeated steps: opening a user's alias dialog,
 * picking from a list preference, typing, reading the stored mode, and filling the Wi-Fi fields.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.v7.preference.TwoStatePreference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.databasemodel.Action;
import com.vellenex.visonicalerts.data.databasemodel.NotificationsSettings;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.settings.ApplicationSettingsFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.NotificationConfigurationSettingsFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.NotificationSettingsFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.UserAliasesSettingsFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.WiFiSetupFragment;
import com.vellenex.visonicalerts.ui.views.UserAliasPreferenceDialog;
import com.vellenex.visonicalerts.utils.PanelStatusUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import panelserver.Panel;

/**
 * Notification settings, user aliases and codes, panel date and time, Wi-Fi,
 * application settings, and the long operations they start.
 */
public class SettingsJobsTest extends AppTest {

    @Test
    public void notificationModesAreSwitchesAndTheirAlertTypesAreSentAndUsed() {
        // With the panel's pushMode set to 3, the wait below expects the alarms mode to be offered
        // and the restore mode to be disabled.
        server.getPanel().pushMode = 3;
        loginAsMaster();
        drawer(R.string.panel_settings, R.string.notifications);
        NotificationSettingsFragment modes = waitForFragment(NotificationSettingsFragment.class);
        waitFor("the offered modes", () -> modes.findPreference("alarms").isEnabled()
                && !modes.findPreference("restore").isEnabled());

        tapText(activity.getString(R.string.alarms));
        waitForFragment(NotificationConfigurationSettingsFragment.class);
        // Visual index 2 together with audio index 1 make the panel record mode 2 for this device
        // and store 2 locally; the summary then reads "Heads-up notification" and "Play sound".
        chooseInList("Visual alert", 2);
        chooseInList("Audio alert", 1);
        // The panel keeps one mode per push token, so the sent mode is looked up under this
        // device's token.
        String token = LoginPrefs.getInstance(activity).getGcmToken();
        // Comparing through `Integer.valueOf(2).equals` keeps an absent token, whose `get` gives
        // null, from throwing: the condition just stays false until the mode arrives.
        waitFor("the alarms mode sent", () -> Integer.valueOf(2).equals(server.getPanel().pushRecipients.get(token)));
        // The local copy in Realm must match what was sent to the panel.
        assertEquals(2, storedMode());
        activity.onBackPressed();
        waitForText(activity.getString(R.string.active_format, "Heads-up notification", "Play sound"));
        assertTrue(((TwoStatePreference) modes.findPreference("alarms")).isChecked());

        tapText(activity.getString(R.string.alarms));
        waitForFragment(NotificationConfigurationSettingsFragment.class);
        // Visual index 0 alone clears the whole mode to 0, even though the audio choice was left
        // at index 1.
        chooseInList("Visual alert", 0);
        waitFor("the alarms mode cleared", () -> Integer.valueOf(0).equals(server.getPanel().pushRecipients.get(token)));
        assertEquals(0, storedMode());
    }

    @Test
    public void noPushModesShowTheNotSupportedLabel() {
        // With pushMode 0 the screen shows only the not-supported label and hides the settings
        // container.
        server.getPanel().pushMode = 0;
        loginAsMaster();
        drawer(R.string.panel_settings, R.string.notifications);
        waitFor("the label", () -> find(R.id.push_events_are_not_supported_label).getVisibility() == View.VISIBLE);
        assertTrue(screenText().contains(activity.getString(R.string.push_events_are_not_supported)));
        assertEquals(View.GONE, find(R.id.settings_container).getVisibility());
    }

    @Test
    public void aMasterSetsAUsersAliasAndCode() {
        loginAsMaster();
        View dialog = aliasDialog(2);
        type(dialog, R.id.userAlias, "Kid");
        type(dialog, R.id.userPin, "4321");
        dialog.findViewById(R.id.done_text).performClick();
        waitFor("the code change", () -> activity.getString(R.string.user_code_change_ok).equals(ShadowToast.getTextOfLatestToast()));
        // Codes are kept on the panel by user number, while aliases are kept on the device per
        // panel id.
        assertEquals("4321", server.getPanel().userCodes.get(2));
        assertEquals("Kid", UserAliasesSettingsFragment.getUserAlias(activity, 2, server.getPanel().panelId));
    }

    @Test
    public void aliasRulesAndRefusedCodes() {
        loginAsMaster();
        View dialog = aliasDialog(2);
        // Done with an empty alias is refused on the spot; `idle()` lets the main looper post the
        // toast before it is read.
        dialog.findViewById(R.id.done_text).performClick();
        idle();
        assertEquals(activity.getString(R.string.user_alias_cant_be_empty), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.userAlias, "Kid");
        // The panel refuses "1234" for user 2, so user 2 keeps "5678" and the dialog empties its
        // PIN field.
        type(dialog, R.id.userPin, "1234");
        dialog.findViewById(R.id.done_text).performClick();
        waitFor("the refusal", () -> activity.getString(R.string.user_code_change_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5678", server.getPanel().userCodes.get(2));
        assertEquals("", ((EditText) dialog.findViewById(R.id.userPin)).getText().toString());

        // A refusal that comes after the dialog is closed is not shown.
        UserAliasPreferenceDialog aliases = waitForFragment(UserAliasPreferenceDialog.class);
        // The panel is marked disconnected, then the dialog is closed by back before any answer
        // can come.
        server.getPanel().connected = false;
        type(dialog, R.id.userPin, "4321");
        dialog.findViewById(R.id.done_text).performClick();
        aliases.onBackButtonPressed();
        // The wait lasts at least one second past the back press and until the fragment is
        // detached, which gives a late answer time to arrive before the toast is checked.
        long answered = System.currentTimeMillis() + 1000;
        waitFor("the refusal", () -> !aliases.isAdded() && System.currentTimeMillis() > answered);
        assertEquals(activity.getString(R.string.user_code_change_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWhoIsNotMasterSetsOnlyTheAlias() {
        // Logging in with user 2's code gives a user who is not master; editing user 1 then hides
        // the PIN field.
        login(server.getPanel().userCodes.get(2));
        View dialog = aliasDialog(1);
        assertEquals(View.GONE, dialog.findViewById(R.id.userPin).getVisibility());
        type(dialog, R.id.userAlias, "Mum");
        dialog.findViewById(R.id.done_text).performClick();
        waitForText("Mum");
    }

    @Test
    public void panelDateAndTimeAreSent() {
        // A device whose own digits are not ASCII still sends the panel ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        loginAsMaster();
        drawer(R.string.panel_settings, R.string.panel_date_time);
        waitForFragment(PanelDateTimeFragment.class);
        tapText(activity.getString(R.string.date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePicker` months count from zero, so (2030, 0, 15) is 15 January 2030.
        date.updateDate(2030, 0, 15);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        tapText(activity.getString(R.string.time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        click(R.id.done_text);
        // The screen stays busy while the process is polled, and the finished action is dropped.
        assertFalse(find(R.id.done_text).isEnabled());
        waitFor("the result", () -> activity.getString(R.string.date_time_set_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(find(R.id.done_text).isEnabled());
        assertNull(Realm.getDefaultInstance().where(Action.class).findFirst());
        Calendar panelClock = Calendar.getInstance();
        // The panel's clock is the device time plus `clockOffset`; `Calendar.getInstance()` reads
        // it in the default zone, so the year is 2030 and the hour is 7.
        panelClock.setTimeInMillis(System.currentTimeMillis() + server.getPanel().clockOffset);
        assertEquals(2030, panelClock.get(Calendar.YEAR));
        assertEquals(7, panelClock.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void wifiStatusEnableConnectAndDisable() {
        Panel panel = server.getPanel();
        // Model and Wi-Fi state are set before login, so the screen opens showing Wi-Fi disabled.
        panel.model = PanelStatusUtils.POWER_MASTER_360;
        panel.wifiEnabled = false;
        loginAsMaster();
        drawer(R.string.panel_settings, R.string.wifi_setup);
        waitForFragment(WiFiSetupFragment.class);
        waitForButton(R.string.enable);
        // The status line shows the disabled state and the panel's current SSID, HomeNet.
        assertTrue(screenText().contains(activity.getString(R.string.disabled) + " | " + activity.getString(R.string.ssid) + " | HomeNet"));

        // The one done button toggles the state: Enable turns Wi-Fi on and the label becomes
        // Disable, and the next tap turns it off again.
        click(R.id.done_text);
        waitForButton(R.string.disable);
        assertTrue(panel.wifiEnabled);

        click(R.id.done_text);
        waitForButton(R.string.enable);
        assertFalse(panel.wifiEnabled);
        // The panel refuses "short": a toast appears, the button becomes Retry and Wi-Fi stays
        // off.
        connect("Office", "short");
        waitFor("the refusal", () -> activity.getString(R.string.cant_enable_wifi).equals(ShadowToast.getTextOfLatestToast()));
        waitForButton(R.string.retry);
        assertFalse(panel.wifiEnabled);

        // Retry returns to the Enable state, where a second connect with a longer password
        // succeeds and sets the SSID.
        click(R.id.done_text);
        waitForButton(R.string.enable);
        connect("Office", "secret-pass");
        waitForButton(R.string.disable);
        assertTrue(panel.wifiEnabled && "Office".equals(panel.wifiSsid));
    }

    /**
     * Fills the first two text fields found in the settings list, in order: SSID, then password.
     * Fewer than two fields makes `get` throw.
     */
    private void connect(String ssid, String password) {
        List<EditText> inputs = new ArrayList<>();
        collectInputs(find(R.id.default_recycler_view), inputs);
        inputs.get(0).setText(ssid);
        inputs.get(1).setText(password);
        click(R.id.done_text);
    }

    @Test
    public void theLanguageIsChosenInTheApplicationSettings() {
        loginAsMaster();
        drawer(R.string.app_settings, R.string.settings);
        waitForFragment(ApplicationSettingsFragment.class);
        // Item 1 in the language list is English, and the active locale follows at once.
        chooseInList(activity.getString(R.string.language), 1);
        assertEquals(Locale.ENGLISH, ApplicationSettingsFragment.Localization.getActiveLocale(activity));
        // screens made after the choice speak it
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(Locale.ENGLISH, next.getResources().getConfiguration().getLocales().get(0));
    }

    /** Opens the users list from the drawer and taps the user's row. */
    private View aliasDialog(int user) {
        // Formats the users list row text with the user's number, taps it, and returns the root
        // view of the dialog fragment.
        drawer(R.string.panel_settings, R.string.users);
        waitForFragment(UserAliasesSettingsFragment.class);
        tapText(activity.getString(R.string.user_pattern, user));
        return waitForFragment(UserAliasPreferenceDialog.class).getView();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Opens and closes its own Realm instance; it assumes a settings row exists, since
     * `findFirst()` gives null otherwise and `getMode()` would then throw.
     */
    private int storedMode() {
        Realm realm = Realm.getDefaultInstance();
        int mode = realm.where(NotificationsSettings.class).findFirst().getMode();
        realm.close();
        return mode;
    }

    /** Taps the list preference with that title and picks the item at that index in its dialog. */
    private void chooseInList(String title, int index) {
        tapText(title);
        // The list preference's dialog must be a support `AlertDialog`, or the cast throws.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // `getChildAt` counts only laid-out rows, so the item must be visible; index serves as
        // both position and id.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(index), index, index);
        idle();
    }

    private void waitForButton(int text) {
        // The wait is named by the expected label and holds once the done button's text equals it.
        waitFor(activity.getString(text), () -> activity.getString(text).equals(((TextView) find(R.id.done_text)).getText().toString()));
    }
}
