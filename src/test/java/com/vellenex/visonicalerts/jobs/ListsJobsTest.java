/*
 * Checks the dashboard and the events, alarms, alerts, troubles and devices lists against the
 * panel server's data after a master login. Several tests change the panel's alarms, devices or
 * events, some after login, and then wait until the screen reflects them, so they rely on the app
 * polling the server. Helpers open a list by its bottom button or the More popup, slide open the
 * filter drawer, read views by id, and find a list row and its single-item menu. Assertions pass
 * the screen text as their message so a failure shows what was displayed.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.AlarmType;
import com.vellenex.visonicalerts.data.model.AlertType;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.EventV4;
import com.vellenex.visonicalerts.data.model.TroubleType;
import com.vellenex.visonicalerts.ui.fragments.EnableSirenDialogFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlarmsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlertsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.EventsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.TroublesFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasFragment;
import com.vellenex.visonicalerts.ui.views.BadgeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import panelserver.Panel;

/** Dashboard, events, alarms, alerts, troubles, devices. */
public class ListsJobsTest extends AppTest {

    @Test
    public void theDashboardCountsWhatIsWrongAndItsCardsOpenTheLists() {
        loginAsMaster();
        // The panel starts with one alarm, one alert and one trouble, and the dashboard waits for
        // all three counts.
        waitFor("the counts", () -> text(R.id.fragment_stats_alarms_count).equals("1")
                && text(R.id.fragment_stats_alerts_count).equals("1") && text(R.id.fragment_stats_troubles_count).equals("1"));
        // the newest event is the alarm; the newest arm/disarm is shown
        waitFor("the last arm/disarm", () -> text(R.id.fragment_stats_last_event_action_text).startsWith("Disarmed"));
        // The last arm/disarm card also names the user who did it.
        assertEquals("User 1", text(R.id.fragment_stats_last_event_user));

        // Each card opens its list, and the stats button leads back to the dashboard before the
        // next card.
        click(R.id.fragment_stats_alerts_count_card);
        waitForFragment(AlertsFragment.class);
        click(R.id.statsButton);
        click(R.id.fragment_stats_troubles_count_card);
        waitForFragment(TroublesFragment.class);
        click(R.id.statsButton);
        click(R.id.fragment_stats_alarms_count_card);
        waitForFragment(AlarmsFragment.class);
        click(R.id.statsButton);
        click(R.id.fragment_stats_view_all);
        waitForFragment(EventsFragment.class);
        waitForText("Disarmed");
        // The view-all list starts at the disarm rows, with neither the alarm nor the trouble
        // among them.
        assertFalse(screenText(), screenText().contains("Burglary alarm") || screenText().contains("Low battery"));
    }

    @Test
    public void theDashboardSaysAllIsWellUntilSomethingIsWrong() {
        Panel panel = server.getPanel();
        // Alarms, alerts and troubles are all cleared under the panel's lock before login, so the
        // dashboard starts with nothing wrong.
        synchronized (panel) {
            panel.alarms.clear();
            for (Device d : panel.devices) {
                d.alerts = new AlertType[0];
                d.troubles = new TroubleType[0];
            }
        }
        loginAsMaster();
        waitForText("All is well");
        // The stats container is hidden, not gone, while all is well.
        assertEquals(View.INVISIBLE, find(R.id.fragment_stats_stats_container).getVisibility());

        synchronized (panel) {
            // One alert added after login; the next poll must show its count and bring the stats
            // back.
            panel.devices.get(1).alerts = new AlertType[]{AlertType.OPENED};
        }
        waitFor("the alert", () -> text(R.id.fragment_stats_alerts_count).equals("1")
                && find(R.id.fragment_stats_stats_container).getVisibility() == View.VISIBLE);
        assertFalse(screenText().contains("All is well"));
    }

    @Test
    public void eventsShowByDayFilterByLabelOrVideoAndOpenTheEventsCameras() {
        // An alarm raised on the first device before login puts Front door among the events.
        server.getPanel().alarm(server.getPanel().devices.get(0), AlarmType.ALARM, 0);
        loginAsMaster();
        open(R.id.eventsButton);
        waitForText("Front door");
        // The newest rows, which fit on the screen at any hour.
        assertTrue(screenText(), screenText().contains("Today") && screenText().contains("Camera #7"));

        openFilters();
        tapText("Burglary alarms");
        // Only burglary alarms remain once the low battery row is gone.
        waitFor("burglaries only", () -> !screenText().contains("Low battery"));
        assertTrue(screenText(), screenText().contains("Front door") && screenText().contains("Camera #7"));

        // Burglary alarms is tapped again to turn it off, so the next filter shows video events
        // alone.
        tapText("Burglary alarms");
        tapText("Video events");
        waitFor("video events only", () -> !screenText().contains("Front door"));
        assertTrue(screenText(), screenText().contains("Camera #7") && !screenText().contains("Disarmed"));

        // A video event opens the cameras screen, and back returns to the events list.
        tapContaining("Camera #7");
        waitForFragment(CamerasFragment.class);
        waitForText("Hall");
        activity.onBackPressed();
        waitForText("Camera #7");
    }

    @Test
    public void eventFiltersAddUpAndFallBackToAll() {
        loginAsMaster();
        open(R.id.eventsButton);
        waitForText("Low battery");
        openFilters();
        tapText("Arm / disarm");
        tapText("Burglary alarms");
        waitFor("two kinds", () -> !screenText().contains("Low battery"));
        // Two filters add up: both kinds stay listed while others go.
        assertTrue(screenText(), screenText().contains("Disarmed") && screenText().contains("Burglary alarm"));
        tapText("Arm / disarm");
        tapText("Burglary alarms");
        waitForText("Low battery");
        // With both filters off again, the list falls back to All, whose checkable is checked.
        assertTrue(((android.widget.Checkable) textView(activity.getWindow().getDecorView(), "All")).isChecked());
    }

    /** A video event of a kind the app has no label for, and no icon by its type, shows with the empty icon. */
    @Test
    public void aVideoEventOfAnUnknownKindIsListed() {
        for (EventV4 event : server.getPanel().events) {
            if (event.video) {
                // Clearing the label leaves the app nothing to name these video events by.
                event.label = null;
            }
        }
        loginAsMaster();
        open(R.id.eventsButton);
        waitForText("Low battery");
        openFilters();
        tapText("Video events");
        waitForText("Camera #7");
    }

    @Test
    public void alarmsAreCountedOnTheBadgeListedAndLeadToSirensAndVideo() {
        loginAsMaster();
        click(R.id.devicesButton);
        waitForText("Front door");
        // The alarm is raised after login while the devices list is open, so the badge can only
        // come from a later poll.
        server.getPanel().alarm(server.getPanel().devices.get(0), AlarmType.ALARM, 0);
        waitFor("the badge", () -> badge() != null && ((TextView) badge()).getText().toString().equals("1"));

        click(R.id.alarmsButton);
        waitForText("Zone 1 Front door");
        // Opening the alarms list clears the badge.
        assertTrue(screenText(), screenText().contains("Zone 7 Hall") && badge() == null);

        tapText("Sirens");
        // Sirens opens a dialog, dismissed so the list can be tapped again.
        waitForFragment(EnableSirenDialogFragment.class).dismiss();
        idle();
        // Tapping the zone 7 alarm opens its cameras, and back returns to the alarms.
        tapContaining("Zone 7 Hall");
        waitForFragment(CamerasFragment.class);
        waitForText("Hall");
        activity.onBackPressed();
        waitForText("Zone 1 Front door");
    }

    @Test
    public void alertsListTheOpenDevices() {
        loginAsMaster();
        open(R.id.alertsButton);
        waitForText("Opened");
        assertTrue(screenText(), screenText().contains("Alerts | Detector P2"));
    }

    @Test
    public void troublesListTheDevicesTroubles() {
        loginAsMaster();
        open(R.id.troublesButton);
        waitForText("Low battery");
        assertTrue(screenText(), screenText().contains("Troubles") && screenText().contains("Detector P3"));
        synchronized (server.getPanel()) {
            // With the one trouble on device 4 cleared, the list empties on the next poll.
            server.getPanel().devices.get(4).troubles = new TroubleType[0];
        }
        waitForText("No items");
    }

    @Test
    public void devicesFilterByTypeAndAZoneIsBypassedAndUnbypassed() {
        loginAsMaster();
        click(R.id.devicesButton);
        waitForText("Front door");
        openFilters();
        tapText("Keyfobs");
        // Keyfob rows carry no zone text, so none left means only keyfobs show.
        waitFor("keyfobs only", () -> !screenText().contains("Zone "));
        assertTrue(screenText(), screenText().contains("Keyfob | User 1"));
        tapText("All");
        waitForText("Front door");

        Device frontDoor = server.getPanel().devices.get(0);
        // The row's one menu item reads Bypass while the zone is not bypassed.
        assertEquals("Bypass", rowMenu("Front door").getTitle().toString());
        choosePopupItem(R.id.remove_or_bypass);
        waitFor("the bypass", () -> frontDoor.bypass);
        // After the bypass reaches the panel, the row's item flips to Unbypass on a later poll.
        waitFor("the row's unbypass", () -> rowMenu("Front door").getTitle().toString().equals("Unbypass"));
        choosePopupItem(R.id.remove_or_bypass);
        waitFor("the unbypass", () -> !frontDoor.bypass);
    }

    @Test
    public void aZoneIsBypassedOnlyWhenThePanelIsConnectedAndTheZoneAllowsIt() {
        loginAsMaster();
        click(R.id.devicesButton);
        waitForText("Kitchen");
        View kitchen = row("Kitchen");
        // Kitchen's row has no more button, so it cannot be bypassed at all.
        assertEquals(View.GONE, kitchen.findViewById(R.id.more_button).getVisibility());

        server.getPanel().connected = false;
        waitFor("the panel offline", () -> !screenText().contains("Connected"));
        rowMenu("Front door");
        choosePopupItem(R.id.remove_or_bypass);
        // With the panel offline, the bypass is refused locally by a toast and the device stays
        // unbypassed.
        assertEquals(activity.getString(R.string.panel_not_connected_message), ShadowToast.getTextOfLatestToast());
        assertFalse(server.getPanel().devices.get(0).bypass);
    }

    /** Taps the bottom button, or picks it from the "More" popup. */
    private void open(int id) {
        // A null find means the button is not on the bottom bar, so the same id is picked from the
        // More popup.
        if (find(id) == null) {
            click(R.id.more_button);
            choosePopupItem(id);
        } else {
            click(id);
        }
    }

    /** Taps the list's filter item and lets the filter drawer slide open. */
    private void openFilters() {
        click(R.id.menu_filter);
        // The filters view sits inside the DrawerLayout, which opens from the end side.
        waitForOpen((DrawerLayout) find(R.id.filters).getParent(), Gravity.END);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private View badge() {
        // Null when the bottom panel holds no badge.
        return view(find(R.id.bottom_panel), v -> v instanceof BadgeView);
    }

    /** The list row that shows that text. */
    private View row(String text) {
        // Finds the first TextView in the list containing the text, then climbs until its parent
        // is the list, giving the row as the list's direct child.
        View view = view(find(R.id.list), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
        while (view.getParent() != find(R.id.list)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the row's menu and gives its one item. */
    private MenuItem rowMenu(String text) {
        row(text).findViewById(R.id.more_button).performClick();
        idle();
        // The popup's first adapter item is the row menu's only entry.
        return (MenuItem) popupList().getAdapter().getItem(0);
    }
}
