/*
 * Robolectric UI tests of the app's login flow against the test server that AppTest provides as
 * `server`. Each test reaches its starting screen through a helper (`launch`, `loginAsMaster` or
 * `toUserCodeScreen`), then clicks views and polls conditions with `waitFor` until the expected
 * fragment, text or `LoginPrefs` value appears. Several tests change fields of `server.getPanel()`
 * mid-run, or stop the server, so that the server answers with a refusal, a lock-out or no answer
 * at all. The two private helpers at the end open the logout dialog on the main screen and choose
 * an item from a panel card's menu.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.BuildConfig;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.fragments.AddEditPanelDialogFragment;
import com.vellenex.visonicalerts.ui.fragments.LoginFragment;
import com.vellenex.visonicalerts.ui.fragments.LoginUserCodeFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import panelserver.Panel;

/** Start, panels, login, user agreement, logout, idle, switch panel. */
public class LoginJobsTest extends AppTest {

    @Test
    public void startShowsThePanelListAfterTheSplash() {
        launch();
        assertNotNull(find(R.id.fab_add_panel));
        // The push token is polled rather than asserted once, because it is still unset at the
        // moment the panel list first appears.
        waitFor("the push token", () -> LoginPrefs.getInstance(activity).getGcmToken() != null);
    }

    @Test
    public void addEditAndRemoveAPanel() {
        launch();
        addPanel("Home", "123456");
        // Passing `screenText()` as the message puts the whole screen's text into the failure
        // report.
        assertTrue(screenText(), screenText().contains("Home") && screenText().contains("123456"));

        menu(R.id.edit);
        AddEditPanelDialogFragment dialog = waitForFragment(AddEditPanelDialogFragment.class);
        View view = dialog.getDialog().getWindow().getDecorView();
        ((TextView) view.findViewById(R.id.panelAlias)).setText("Office");
        view.findViewById(R.id.add_panel_button).performClick();
        idle();
        assertTrue(screenText(), screenText().contains("Office") && !screenText().contains("Home"));

        menu(R.id.remove);
        // `button1` is the positive button of the confirmation dialog that the remove item opens.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(screenText(), screenText().contains("Office"));
    }

    @Test
    public void anEmptyPanelIdIsRefused() {
        launch();
        click(R.id.fab_add_panel);
        AddEditPanelDialogFragment dialog = waitForFragment(AddEditPanelDialogFragment.class);
        // Save is clicked with every field left empty.
        dialog.getDialog().findViewById(R.id.add_panel_button).performClick();
        idle();
        // The dialog must stay open and report the error on the panel id field instead of saving.
        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(((android.support.design.widget.TextInputLayout) dialog.getDialog().findViewById(R.id.panelIdLayout)).getError());
    }

    @Test
    public void choosingAPanelChecksTheServerThenAsksForTheUserCode() {
        toUserCodeScreen();
        // After the server accepts the panel, `LoginPrefs` holds its id as the current panel.
        assertEquals(server.getPanel().panelId, LoginPrefs.getInstance(activity).getPanelId());
    }

    @Test
    public void choosingAPanelShowsWhatIsWrong() {
        launch();
        addPanel("Home", "999999");
        // With `false`, the app refuses before reaching the server and asks for the terms to be
        // accepted.
        choosePanel(server.getHostAddress(), false);
        waitForText(activity.getString(R.string.you_must_accept_the_terms));

        // The server knows no panel 999999, so it refuses the id and the app stays on the panel
        // list.
        choosePanel(server.getHostAddress(), true);
        waitForText(activity.getString(R.string.wrong_panel_id));
        assertTrue(current() instanceof LoginFragment);

        // With the server stopped, the same request fails as an unreachable host rather than as a
        // refusal.
        server.stop();
        choosePanel(server.getHostAddress(), true);
        waitForText(activity.getString(R.string.host_is_unreachable));
    }

    @Test
    public void theRightUserCodeOpensTheMainScreen() {
        loginAsMaster();
        assertTrue(LoginPrefs.getInstance(activity).isMasterUser());
    }

    @Test
    public void aWrongUserCodeIsToldThenAnotherUsersCodeLogsIn() {
        toUserCodeScreen();
        enterCode("0000");
        waitForText(activity.getString(R.string.wrong_password_message));

        // Index 2 holds a valid code that is not the master's, as the `isMasterUser()` check below
        // shows.
        enterCode(server.getPanel().userCodes.get(2));
        waitFor("the main screen", () -> current() instanceof MainFragment);
        assertFalse(LoginPrefs.getInstance(activity).isMasterUser());
    }

    @Test
    public void theLockOutCountsDownThenTheRightCodeLogsIn() {
        toUserCodeScreen();
        // With these two settings, the next wrong code makes the server lock out the panel, and
        // the lock-out lasts only one second, so the wait further down stays short.
        server.getPanel().wrongCodes = 2;
        server.getPanel().lockOutSeconds = 1;
        enterCode("0000");
        waitForFragment(LoginUserCodeFragment.ErrorMessageWithTimerDialogFragment.class);
        waitForText(activity.getString(R.string.login_attempts_limit_reached_message));

        // The dialog's countdown is checked at 299 seconds, which does not follow the server's
        // one-second lock-out. The test therefore waits on the server's `lockedUntil` below, not
        // on the dialog.
        waitForText(activity.getString(R.string.please_try_again_after_seconds_pattern, 299));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor("the panel list", () -> current() instanceof LoginFragment);
        // `lockedUntil` is a wall-clock time in milliseconds, which is why it is compared with
        // `System.currentTimeMillis()`.
        waitFor("the server's lock-out to end", () -> System.currentTimeMillis() > server.getPanel().lockedUntil);
        choosePanel(server.getHostAddress(), true);
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);
        enterCode(server.getPanel().userCodes.get(1));
        waitFor("the main screen", () -> current() instanceof MainFragment);
    }

    @Test
    public void theUserAgreementOpensFromThePanelList() {
        launch();
        click(R.id.termsOfUseTextView);
        waitForText(activity.getString(R.string.user_agreement));
    }

    @Test
    public void logoutSignOutAndQuitFromTheMainScreen() {
        loginAsMaster();
        // The master's code is read once here because the test logs in with it three times.
        String code = server.getPanel().userCodes.get(1);
        // Item 0 returns to the user code screen while the chosen panel is kept.
        logoutItem(0);
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);

        enterCode(code);
        waitFor("the main screen", () -> current() instanceof MainFragment);
        // Item 1 signs out: the session token is cleared and the app goes back to the panel list,
        // where the card now shows its last login.
        logoutItem(1);
        waitFor("the panel list", () -> current() instanceof LoginFragment);
        assertEquals(null, LoginPrefs.getInstance(activity).getSessionToken());
        assertEquals("the card's last login", View.VISIBLE, find(R.id.lastLogin).getVisibility());

        choosePanel(server.getHostAddress(), true);
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);
        enterCode(code);
        waitFor("the main screen", () -> current() instanceof MainFragment);
        // Item 2 quits: the app returns to the panel list and the task is moved to the back.
        logoutItem(2);
        waitFor("the panel list", () -> current() instanceof LoginFragment);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void switchToAnotherPanelFromTheDrawer() {
        Panel office = server.getPanels().get(1);
        launch();
        addPanel("Home", server.getPanel().panelId);
        addPanel("Office", office.panelId);
        // "Cabin" uses an id that the server does not know, so switching to it must be refused.
        addPanel("Cabin", "999999");
        choosePanel(server.getHostAddress(), true);
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);
        enterCode(server.getPanel().userCodes.get(1));
        waitFor("the main screen", () -> current() instanceof MainFragment);

        // The refusal arrives as a toast, and the session stays with the first panel.
        switchTo("999999");
        waitFor("the refusal", () -> activity.getString(R.string.wrong_panel_id).equals(ShadowToast.getTextOfLatestToast()));
        // Logging back in after the refusal shows that `LoginPrefs` still names the first panel.
        logoutItem(0);
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);
        enterCode(server.getPanel().userCodes.get(1));
        waitFor("the main screen", () -> current() instanceof MainFragment);
        assertEquals(server.getPanel().panelId, LoginPrefs.getInstance(activity).getPanelId());

        // Switching to a panel the server knows leads to that panel's own user code screen, where
        // the office panel's code logs in.
        switchTo(office.panelId);
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);
        enterCode(office.userCodes.get(1));
        waitFor("the main screen", () -> current() instanceof MainFragment);
        assertEquals(office.panelId, LoginPrefs.getInstance(activity).getPanelId());
    }

    @Test
    public void idlePastTheLimitGoesBackToTheUserCodeScreen() {
        loginAsMaster();
        openDrawer();
        // The main looper's clock is advanced one second past `NO_ACTIVITY_DELAY`, so the
        // inactivity timer fires without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BuildConfig.NO_ACTIVITY_DELAY + 1000));
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);
        // After that, 1.5 s of real time is allowed to pass so that requests sent before the
        // timeout receive their answers before the test ends.
        long end = System.currentTimeMillis() + 1500;
        waitFor("the polls sent before it to answer", () -> System.currentTimeMillis() > end);
    }

    /** Back on the main screen opens the logout dialog; picks its item. */
    private void logoutItem(int index) {
        activity.onBackPressed();
        DialogFragment logout = waitForFragment(com.vellenex.visonicalerts.ui.fragments.LogoutDialogFragment.class);
        Dialog dialog = logout.getDialog();
        // Only the support `AlertDialog` exposes the list of items, so the dialog is cast to it.
        ListView items = ((android.support.v7.app.AlertDialog) dialog).getListView();
        // `performItemClick` needs a row view, so one is built from the adapter. The index is
        // passed as both position and id.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        idle();
    }

    /**
     * Opens the card's overflow menu through `moreButton`, then chooses the item with the given id
     * from the popup.
     */
    private void menu(int itemId) {
        click(R.id.moreButton);
        choosePopupItem(itemId);
    }
}
