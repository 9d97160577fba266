/*
 * Robolectric tests of the main screen after a master login: connection status, arming and
 * disarming partitions, the exit/entry timer, installer approval, sirens and the order of the
 * bottom menu. Each test changes fields of `server.getPanel()` (such as `connected`, `exitDelay`,
 * `partitions`, `masterUser`), acts on the screen, and then waits for the screen's text or checks
 * the server's state. The partition map is read and written under the panel object's monitor, both
 * here and in `state`. Touches are either clicks on found views or synthetic `MotionEvent`
 * sequences (`drag`, `slide`) timed against the main looper's clock.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.Status.State;
import com.vellenex.visonicalerts.ui.fragments.BottomMenuItemsFragment;
import com.vellenex.visonicalerts.ui.fragments.EnableSirenDialogFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.PanelStatusFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlarmsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.StatsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.TimerFragment;
import com.vellenex.visonicalerts.utils.PanelStatusUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Panel status, arming, partitions, sirens, installer, bottom menu, timer. */
public class MainScreenJobsTest extends AppTest {

    @Test
    public void thePanelStatusIsShownAndADisconnectedPanelOffersTheWakeUpSms() {
        // The panel starts out disconnected, so the status line offers "tap to connect".
        server.getPanel().connected = false;
        loginAsMaster();
        waitForText(activity.getString(R.string.tap_to_connect));
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+15550100"));
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "Sms";
        // An app is registered for the `smsto:` intent so that Robolectric's package manager
        // resolves it and the tap can start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(sms, smsApp);
        click(R.id.connection_status_text);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent must match the `smsto:` Uri and carry `WAKEUP` followed by the panel
        // id as its SMS body.
        assertTrue(started.filterEquals(sms) && "WAKEUP 123456".equals(started.getStringExtra("sms_body")));
        // Once it is sent, the panel is given time to wake before the SMS is offered again.
        waitForText(activity.getString(R.string.connecting));

        server.getPanel().connected = true;
        // The expected text holds the partitions' states, the connection text and the partition
        // buttons of the top panel.
        waitForText("P1:R P2:NR P3:R | " + activity.getString(R.string.connected) + " | P1 | P2 | P3 | All");
        // A connection lost a moment ago shows "connecting" for a minute before offering the SMS.
        server.getPanel().connected = false;
        waitForText(activity.getString(R.string.connecting));
    }

    @Test
    public void armAwayArmHomeAndTheirInstantFormsFromThePopup() {
        loginAsMaster();
        // Set after login: a 4-second exit delay makes arming pass through "Exit" before it
        // reaches "Away".
        server.getPanel().exitDelay = 4;
        waitForText("P1:R P2:NR P3:R");
        tap(Partition.P1, R.id.away_button);
        waitForText("P1:Exit P2:NR P3:R");
        waitForText("P1:Away P2:NR P3:R");
        tap(Partition.P1, R.id.home_button);
        waitForText("P1:Home P2:NR P3:R");
        assertEquals(State.HOME, state(Partition.P1));

        // The popup with the instant forms belongs to the page of all partitions.
        server.getPanel().exitDelay = 0;
        partition(Partition.ALL);
        tap(Partition.ALL, R.id.away_button);
        // Item 1 of the popup is the instant form, as the `AWAY_INSTANT` and `HOME_INSTANT` checks
        // show. The exit delay is 0, so the change takes effect at once.
        pickFromPopup(1);
        waitForText("P1:Away P2:Away P3:Away");
        // Arming from the "All" page also arms P2, which showed "NR" before.
        assertEquals(State.AWAY_INSTANT, state(Partition.P2));
        tap(Partition.ALL, R.id.home_button);
        pickFromPopup(1);
        waitForText("P1:Home P2:Home P3:Home");
        assertEquals(State.HOME_INSTANT, state(Partition.P3));
    }

    @Test
    public void theSameStateIsRefusedAndAnArmingThePanelDoesNotConfirmIsUndone() {
        server.getPanel().exitDelay = 0;
        loginAsMaster();
        waitForText("P1:R P2:NR P3:R");
        tap(Partition.P1, R.id.away_button);
        waitForText("P1:Away P2:NR P3:R");
        tap(Partition.P1, R.id.away_button);
        // The refusal toast is checked straight after the tap, without waiting for the server.
        assertEquals(activity.getString(R.string.cant_set_the_same_panel_state), ShadowToast.getTextOfLatestToast());

        // The panel drops off before the screen learns of it: the server refuses, and after 20 s the screen gives up.
        server.getPanel().connected = false;
        tap(Partition.P1, R.id.home_button);
        // The looper clock is moved forward 20 s so that the screen's wait for confirmation runs
        // out. The toast then names the refused state, and the server keeps P1 in `AWAY`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(activity.getString(R.string.cannot_set_state_format, activity.getString(R.string.state_home)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(State.AWAY, state(Partition.P1));
    }

    @Test
    public void disarmBringsThePartitionBackToDisarmed() {
        server.getPanel().exitDelay = 0;
        loginAsMaster();
        waitForText("P1:R P2:NR P3:R");
        tap(Partition.P1, R.id.away_button);
        waitForText("P1:Away P2:NR P3:R");
        tap(Partition.P1, R.id.disarm_button);
        waitForText("P1:R P2:NR P3:R");
        assertEquals(State.DISARM, state(Partition.P1));
    }

    @Test
    public void aPartitionChosenInTheTopPanelIsTheOnlyOneArmed() {
        server.getPanel().exitDelay = 0;
        loginAsMaster();
        waitForText("P1:R P2:NR P3:R");
        partition(Partition.P3);
        // Choosing P3 in the top panel marks its button as selected, and the home button then
        // applies only to P3.
        assertTrue(find(R.id.partition_buttons_panel).findViewById(Partition.P3.getId()).isSelected());
        tap(Partition.P3, R.id.home_button);
        waitForText("P1:R P2:NR P3:Home");
        assertEquals(State.DISARM, state(Partition.P1));
        assertEquals(State.DISARM, state(Partition.P2));
    }

    @Test
    public void theTimerTakesTheDashboardsPlaceDuringADelay() {
        loginAsMaster();
        server.getPanel().exitDelay = 4;
        waitForText("P1:R P2:NR P3:R");
        tap(Partition.P1, R.id.away_button);
        waitForFragment(TimerFragment.class);
        // "00:0" matches any remaining time below ten seconds, which covers the whole 4-second
        // exit delay.
        waitForText(activity.getString(R.string.state_exit_delay_away) + " | 00:0");
        waitForFragment(StatsFragment.class);
        // When the delay ends, the stats dashboard returns and the server holds P1 in `AWAY`.
        assertEquals(State.AWAY, state(Partition.P1));

        // The map is written under the same monitor that `state` takes, because the server also
        // reads the map while the test runs.
        synchronized (server.getPanel()) {
            // Putting P1 into `ENTRY_DELAY` brings the timer back, this time for the entry delay,
            // until P1 is disarmed.
            server.getPanel().partitions.put(Partition.P1, State.ENTRY_DELAY);
        }
        waitForFragment(TimerFragment.class);
        waitForText(activity.getString(R.string.state_entry_delay));
        tap(Partition.P1, R.id.disarm_button);
        waitForFragment(StatsFragment.class);
    }

    @Test
    public void approvingTheRemoteInstallerToastsTheAnswer() {
        loginAsMaster();
        drawer(R.string.panel_settings, R.string.approve_installer);
        approveAndWaitForToast(R.string.installer_access_granted);
        // Approval sets `installerAllowed` on the server.
        assertTrue(server.getPanel().installerAllowed);

        // The drawer stays open on this item: it is tapped again.
        server.getPanel().masterUser = 2;
        tapText(activity.getString(R.string.approve_installer));
        approveAndWaitForToast(R.string.feature_disabled_on_server);
        server.getPanel().connected = false;
        tapText(activity.getString(R.string.approve_installer));
        approveAndWaitForToast(R.string.server_error);
    }

    private void approveAndWaitForToast(int text) {
        // `button1` is the positive button, which confirms the approval.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor("the toast", () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sirensAreEnabledAndMutedFromTheAlarmsScreen() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every `MediaPlayer` that is created, so the last one in the list
        // is the one the siren uses.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        loginAsMaster();
        click(R.id.alarmsButton);
        Toolbar toolbar = (Toolbar) waitForFragment(AlarmsFragment.class).getView().findViewById(R.id.toolbar);
        tapToolbarItem(toolbar, R.string.sirens);
        View dialog = waitForFragment(EnableSirenDialogFragment.class).getView();

        // Sliding the knob across enables the sirens. The server, the app's `PanelStatusUtils` and
        // a playing sound must all reflect that.
        slide(dialog.findViewById(R.id.enable_sirens_slider));
        waitFor("the siren", () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        assertTrue(server.getPanel().sirenOn);
        assertTrue(PanelStatusUtils.isSirenEnabled(server.getPanel().panelId));

        dialog.findViewById(R.id.disable_siren_button).performClick();
        // `END` is the shadow's state after `release`, meaning the siren's player has been
        // released.
        waitFor("the siren to stop", () -> shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.END);
        assertFalse(server.getPanel().sirenOn);
        assertFalse(PanelStatusUtils.isSirenEnabled(server.getPanel().panelId));
        // The disable button stays enabled after the siren has been muted.
        assertTrue(dialog.findViewById(R.id.disable_siren_button).isEnabled());
    }

    @Test
    public void theBottomMenuIsReorderedAndAnItemHiddenFromTheDrawer() {
        loginAsMaster();
        // This is the default order, checked before anything is changed.
        waitFor("the bottom panel", () -> bottomPanel().equals("Main screen | Alarms | Devices | Cameras | More"));
        drawer(R.string.app_settings, R.string.bottom_menu_order);
        RecyclerView list = (RecyclerView) waitForFragment(BottomMenuItemsFragment.class).getView().findViewById(R.id.list);
        // Row 1 is dragged down past row 2. Then the toggle on the Devices row hides that item.
        drag(list, 1, 2);
        ((View) textView(list, "Devices").getParent()).findViewById(R.id.enable_disable_toggle).performClick();
        idle();
        // Leaving through "general" lets the bottom panel be rebuilt: Devices is gone, Cameras
        // moves up, and Events fills the free slot before More.
        tapText(activity.getString(R.string.general));
        // The panel is rebuilt from the preferences the screen wrote.
        waitFor("the bottom panel", () -> bottomPanel().equals("Main screen | Alarms | Cameras | Events | More"));
    }

    private String bottomPanel() {
        List<String> texts = new ArrayList<>();
        ViewGroup panel = (ViewGroup) find(R.id.bottom_panel);
        // An invisible panel ends the loop at once, so the result is an empty string.
        for (int i = 0; panel.getVisibility() == View.VISIBLE && i < panel.getChildCount(); i++) {
            texts.add(((TextView) panel.getChildAt(i)).getText().toString());
        }
        return String.join(" | ", texts);
    }

    /** Long-presses the row, then drags it in steps past the middle of the row below. */
    private void drag(RecyclerView list, int from, int to) {
        // The touch stays in the horizontal middle of the list.
        float x = list.getWidth() / 2f;
        float y = list.getChildAt(from).getTop() + list.getChildAt(from).getHeight() / 2f;
        // The step is a quarter of the distance from the middle of the `from` row to the bottom of
        // the `to` row. For example, a middle at 150 and a bottom at 300 give a step of 37.5, and
        // the moves reach 187.5, 225, 262.5 and 300.
        float step = (list.getChildAt(to).getBottom() - y) / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press is held on the looper clock past the long-press timeout, because the drag only
        // starts after a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i < 5 ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_UP, x, y + step * Math.min(i, 4), 0));
            idle();
        }
    }

    /** Drags the slider's knob from its left end to its right end. */
    private void slide(View slider) {
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        int y = slider.getHeight() / 2;
        // The press lands half the slider's height in from its left edge; the move and the release
        // go to its full width.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, y, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        idle();
    }

    private State state(Partition partition) {
        synchronized (server.getPanel()) {
            return server.getPanel().partitions.get(partition);
        }
    }

    /** Taps a button of the partition's status page. */
    private void tap(Partition partition, int button) {
        Fragment[] page = new Fragment[1];
        // The lambda cannot assign to a local variable, so the found page is passed out through a
        // one-element array. `waitFor` polls until a page turns up.
        waitFor("the " + partition + " page", () -> (page[0] = page(partition)) != null);
        page[0].getView().findViewById(button).performClick();
        idle();
    }

    private Fragment page(Partition partition) {
        for (Fragment f : ((MainFragment) current()).getChildFragmentManager().getFragments()) {
            // Only a resumed `PanelStatusFragment` whose `PARTITION` argument is the same enum
            // constant counts, because other pages may be attached at the same time.
            if (f instanceof PanelStatusFragment && f.isResumed() && f.getArguments().getSerializable("PARTITION") == partition) {
                return f;
            }
        }
        return null;
    }

    /** Taps the partition's button in the top panel. */
    private void partition(Partition partition) {
        find(R.id.partition_buttons_panel).findViewById(partition.getId()).performClick();
        idle();
    }
}
