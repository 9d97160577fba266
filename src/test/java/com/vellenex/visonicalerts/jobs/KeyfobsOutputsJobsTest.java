/*
 * Drives keyfob and output (PGM) enrolment, editing and removal on a tall screen after a master
 * login, checking both toasts and the panel server's device lists after each step. The keyfob
 * tests start from openKeyfobs, which waits for the existing zone 1 keyfob row; the output test
 * goes through the panel settings drawer. type feeds characters one at a time so the id field's
 * formatting runs as with the keyboard, more finds an output row's menu button, and chooseLocation
 * waits for the fragment's location helper before opening the locations dialog.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.EnrollEditKeyfobFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.EnrollEditPgmFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.KeyfobsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.SmartHomeFragmentStandalone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import panelserver.Panel;

/** Keyfobs and outputs (PGM). A tall screen, so the whole drawer and lists fit. */
@Config(qualifiers = "h1000dp")
public class KeyfobsOutputsJobsTest extends AppTest {

    @Test
    public void enrollEditAndRemoveAKeyfob() {
        openKeyfobs();
        click(R.id.floating_action_button);
        waitForFragment(EnrollEditKeyfobFragment.class);
        EditText id = (EditText) find(R.id.keyfob_id_value);
        type(id, "3051234");
        // Typed key by key, 3051234 reads 305-1234, so the field inserts the dash as keys arrive.
        assertEquals("305-1234", id.getText().toString());
        click(R.id.zone_id_spinner);
        // The first zone offered is zone 2, as the toast confirms.
        pickFromPopup(0);
        click(R.id.done_text);
        waitFor("the keyfob in zone 2", () -> "Keyfob added in zone 2".equals(ShadowToast.getTextOfLatestToast()));
        // The panel stores the keyfob with the formatted id.
        assertEquals("305-1234", keyfob(2).deviceId);

        click(R.id.more_button);
        choosePopupItem(R.id.edit);
        waitForFragment(EnrollEditKeyfobFragment.class);
        // The edited keyfob is the zone 1 one; toggling P2 off changes its row from User 1, P1,
        // P2, P3 to User 1, P1, P3.
        click(R.id.p2_switch);
        click(R.id.done_text);
        waitForText("User 1, P1, P3");

        click(R.id.more_button);
        choosePopupItem(R.id.remove_or_bypass);
        // Removal takes effect only through the snackbar's action.
        click(R.id.snackbar_action);
        waitFor("the removal", () -> "Device in zone 1 removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, keyfob(1));
    }

    @Test
    public void aKeyfobIdNotOfTheFormOrWithoutAZoneIsRefusedAndARefusedEnrolmentIsTold() {
        openKeyfobs();
        click(R.id.floating_action_button);
        waitForFragment(EnrollEditKeyfobFragment.class);
        EditText id = (EditText) find(R.id.keyfob_id_value);
        type(id, "3071234");
        click(R.id.done_text);
        // 3071234 is refused with an error on the field itself, not a toast.
        assertEquals(activity.getString(R.string.unacceptable_keyfob_id), id.getError());
        // Cleared first, since type inserts at the cursor and would append to the old text.
        id.setText("");
        type(id, "3051234");
        click(R.id.done_text);
        assertEquals(activity.getString(R.string.select_zone), ShadowToast.getTextOfLatestToast());
        // A missing zone is told by a toast and the enrol screen stays open.
        assertTrue(waitForFragment(EnrollEditKeyfobFragment.class).isAdded());

        click(R.id.zone_id_spinner);
        pickFromPopup(0);
        // Disconnecting after the form is valid makes the server refuse, giving the failure toast
        // and no stored keyfob.
        server.getPanel().connected = false;
        click(R.id.done_text);
        waitFor("the failure", () -> "Adding the keyfob in zone 2 failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, keyfob(2));
    }

    @Test
    public void enrollRelocateAndRemoveAnOutput() {
        loginAsMaster();
        Panel panel = server.getPanel();
        drawer(R.string.panel_settings, R.string.outputs_setup);
        waitForFragment(SmartHomeFragmentStandalone.class);
        waitForText("Garden lights");
        // The enroll button is shown only once the outputs have loaded.
        waitFor("the enroll button", () -> find(R.id.enroll_mode_button).getVisibility() == View.VISIBLE);
        click(R.id.enroll_mode_button);
        waitForFragment(EnrollEditPgmFragment.class);
        // The container spinner takes clicks only after the containers have loaded.
        waitFor("the containers", () -> find(R.id.enroll_automation_device_parent_device_spinner).hasOnClickListeners());
        click(R.id.done_text);
        assertEquals(activity.getString(R.string.select_container), ShadowToast.getTextOfLatestToast());
        click(R.id.enroll_automation_device_parent_device_spinner);
        pickFromPopup(0);
        click(R.id.done_text);
        // Checks run in order: first the container, then the port.
        assertEquals(activity.getString(R.string.select_port), ShadowToast.getTextOfLatestToast());
        click(R.id.enroll_automation_device_parent_device_port_spinner);
        pickFromPopup(1);
        chooseLocation("Kitchen");
        click(R.id.done_text);
        waitFor("the enrolment", () -> {
            // Each check runs the services started so far, since Robolectric does not run them by
            // itself; the wait ends when the enrol screen has gone.
            runStartedServices();
            return !(current() instanceof EnrollEditPgmFragment);
        });
        // The new output is found on the panel by its device id and must carry the chosen
        // location.
        Device pgm = panel.devices.stream().filter(d -> "051-1002".equals(d.deviceId)).findFirst().get();
        assertEquals("Kitchen", pgm.location);
        // Rows read "ID <zone>, ", so this text picks out the new output's row.
        String row = "ID " + pgm.zone + ", ";
        waitForText(row);

        more(row);
        // The first item edits, the second removes.
        pickFromPopup(0);
        waitForFragment(EnrollEditPgmFragment.class);
        chooseLocation("Office");
        click(R.id.done_text);
        waitFor("the new location", () -> "Office".equals(pgm.location));
        waitForText("Office");

        more(row);
        pickFromPopup(1);
        waitFor("the removal", () -> !screenText().contains(row));
        assertFalse(panel.devices.contains(pgm));
        // Removal drops the output from both the devices and the PGM list of home automation
        // devices.
        assertFalse(panel.pgms.stream().anyMatch(h -> h.id == pgm.zone && h.type == HomeAutomationDevice.Type.PGM));
    }

    private void openKeyfobs() {
        loginAsMaster();
        drawer(R.string.panel_settings, R.string.keyfobs);
        waitForFragment(KeyfobsFragment.class);
        waitForText("User 1, P1, P2, P3");
    }

    private Device keyfob(int zone) {
        // Null when no keyfob is in that zone.
        return server.getPanel().devices.stream().filter(d -> d.zone == zone && d.device_type == DeviceType.KEYFOB)
                .findFirst().orElse(null);
    }

    /** Types the text a key at a time, as the keyboard does. */
    private void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Each key goes in at the cursor, or at the end when there is no selection (end below
            // zero), so a cursor moved by formatting is followed; posted work runs once after all
            // keys.
            field.getText().insert(field.getSelectionEnd() < 0 ? field.length() : field.getSelectionEnd(), String.valueOf(c));
        }
        idle();
    }

    /** Taps the more button of the output row showing that text. */
    private void more(String rowText) {
        View view = textContaining(rowText);
        // Climbs from the matching text until the view holds a device more button, that is, the
        // whole row.
        while (view.findViewById(R.id.device_more_button) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.device_more_button).performClick();
        idle();
    }

    private void chooseLocation(String name) {
        // The container opens the locations once 3.0/locations has answered.
        EnrollEditPgmFragment fragment = waitForFragment(EnrollEditPgmFragment.class);
        waitFor("the locations", () -> {
            try {
                // The private field being non-null is taken as the locations having loaded; a
                // renamed field fails the test through AssertionError instead of waiting forever.
                java.lang.reflect.Field helper = EnrollEditPgmFragment.class.getDeclaredField("mLocationHelper");
                helper.setAccessible(true);
                return helper.get(fragment) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        click(R.id.location_parent_container);
        // The dialog the container opened is the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals, so they must be the location strings; each matching
            // item is clicked.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The confirmed choice must show in the location field.
        assertEquals(name, ((TextView) find(R.id.location_value_text)).getText().toString());
    }
}
