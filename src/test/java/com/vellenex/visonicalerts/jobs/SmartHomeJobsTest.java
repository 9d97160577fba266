/*
 * Exercises the smart home screens against the simulated panel: listing, switching, timed outputs,
 * dimming, describing, enrolling and deleting devices. Devices are reached either embedded from
 * the main screen's more popup or standalone from the drawer. Rows are found by their visible name
 * among the list's laid-out children, which is why the class runs on a 1000dp tall screen. Results
 * are checked on screen labels, on the panel's `nodes` and `pgms`, and, for switching, on final
 * process statuses gathered from local broadcasts.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.databasemodel.Process;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.processmonitoring.ActionManager;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.DeleteSmartHomeDeviceFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.EnrollSmartHomeDeviceFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.SmartHomeFragmentStandalone;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome.SmartHomeFragmentEmbedded;
import com.vellenex.visonicalerts.ui.views.DeviceValueButtonHelperV3;
import com.vellenex.visonicalerts.ui.views.TimePickerWithSeconds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import panelserver.Panel;

/** Smart home devices, Z-Wave nodes and outputs; a tall screen lays out every row. */
@Config(qualifiers = "h1000dp")
public class SmartHomeJobsTest extends AppTest {

    @Test
    public void listsTheDevicesByLocationOrType() {
        openEmbedded();
        // By location, rows sort by location name: Bedroom, Garden, Living room. The screen text
        // is the failure message.
        assertTrue(screenText(), screenText().matches(".*Bedroom \\| Ceiling light.*Garden \\| Garden lights.*Living room \\| Lamp.*"));
        // The mode button regroups the rows by device type, ordered by type name.
        click(R.id.device_type_mode_button);
        assertTrue(screenText(), screenText().matches(
                ".*Binary Power Switch \\| Lamp.*Multilevel Power Switch \\| Ceiling light.*Output \\| Garden lights.*"));
    }

    /** A level with no range, then an on/off value: the level is shown as a value, not as an on/off button. */
    @Test
    public void anUnrangedLevelBeforeAnOnOffValueShowsAsAValue() {
        // The value helper is built from plain views, outside any screen.
        Context context = RuntimeEnvironment.getApplication();
        Button onOff = new Button(context);
        ViewGroup valueContainer = new LinearLayout(context);
        TextView value = new TextView(context);
        // The first value has id 38 with level '42' and no range; the second has id 37 with
        // 'false'. The helper hides the on/off button and shows "42".
        new DeviceValueButtonHelperV3(new LinearLayout(context), onOff, valueContainer, value, new TextView(context))
                .setValuesChooseOneToShow(Arrays.asList(new Gson().fromJson("["
                        + "{commandClass: {command: {id: 38, name: 'SWITCH MULTILEVEL'}}, data: {actual: '42'}},"
                        + "{commandClass: {command: {id: 37, name: 'SWITCH BINARY'}}, data: {actual: 'false'}}]",
                        SmartHomeDeviceValue[].class)));
        assertEquals(View.GONE, onOff.getVisibility());
        assertEquals(View.VISIBLE, valueContainer.getVisibility());
        assertEquals("42", value.getText().toString());
    }

    @Test
    public void switchesDevicesOnAndOffTrackedToSuccess() {
        // The receiver is registered before any tap, so no status broadcast is missed.
        List<String> results = trackZWaveActions();
        openEmbedded();
        tap("Lamp", R.id.device_on_off_button);
        // Both the new label and a final process status must be present; the label alone could
        // change before tracking ends.
        waitFor("the lamp on", () -> "On".contentEquals(button("Lamp").getText()) && !results.isEmpty());
        assertEquals("[set_node_value:succeeded]", results.toString());
        assertEquals("true", node("Lamp").value);

        // Tapping the row body opens the device dialog, where the switch is toggled off and
        // confirmed.
        tap("Lamp", R.id.device_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.on_off_switch).performClick();
        dialog.findViewById(R.id.done_text).performClick();
        waitFor("the lamp off", () -> "Off".contentEquals(button("Lamp").getText()) && results.size() == 2);
        assertEquals("false", node("Lamp").value);

        tap("Garden lights", R.id.device_on_off_button);
        // A size of 3 shows that switching the output also produces a final status in the tracked
        // Z-Wave broadcasts.
        waitFor("the output on", () -> "On".contentEquals(button("Garden lights").getText()) && results.size() == 3);
        assertEquals("true", server.getPanel().pgms.get(0).values.get(0).data);
    }

    @Test
    public void switchesAnOutputOnForAWhile() {
        openEmbedded();
        tap("Garden lights", R.id.device_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePickerWithSeconds picker = (TimePickerWithSeconds) dialog.findViewById(R.id.home_automation_device_time_picker);
        // 0 min 14 s is refused with a toast asking for at least 15 seconds, and the dialog stays
        // open; 15 s is accepted.
        picker.setCurrentMinute(0);
        picker.setCurrentSecond(14);
        dialog.findViewById(R.id.done_text).performClick();
        assertEquals(activity.getString(R.string.please_set_at_least_seconds, 15), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        picker.setCurrentSecond(15);
        dialog.findViewById(R.id.done_text).performClick();
        waitFor("the output on", () -> "On".contentEquals(button("Garden lights").getText()));
        // The output's timer runs on real time, so the test lets at least ten seconds of wall
        // clock pass before it looks for Off.
        long end = System.currentTimeMillis() + 10000;
        waitFor("10 s", () -> System.currentTimeMillis() > end);
        waitFor("the output off after 15 s", () -> "Off".contentEquals(button("Garden lights").getText()));
    }

    @Test
    public void setsADimmerLevelWithTheCircledPicker() {
        openEmbedded();
        tap("Ceiling light", R.id.device_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.circled_picker);
        // From the top of the ring a quarter round clockwise
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 0);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth(), picker.getHeight() / 2f);
        assertEquals("25", ((TextView) dialog.findViewById(R.id.circled_picker_value_text)).getText().toString());
        dialog.findViewById(R.id.done_text).performClick();
        waitFor("25 %", () -> "25".contentEquals(((TextView) row("Ceiling light").findViewById(R.id.device_value_text)).getText()));
        assertEquals("25", node("Ceiling light").value);
    }

    @Test
    public void setsAZWaveDeviceLocationAndDescription() {
        openStandalone();
        tap("Lamp", R.id.device_more_button);
        // Popup item 0 opens the description dialog, which is filled only once the device info,
        // here its type, has loaded.
        pickFromPopup(0);
        AlertDialog description = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor("the device info", () -> "Binary Power Switch".contentEquals(
                ((TextView) description.findViewById(R.id.description_value_text)).getText()));
        describe(description, "Desk lamp");
        description.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText("Desk lamp | Kitchen");
        // Kitchen is location 10 on the panel.
        assertEquals(10, node("Lamp").location);
    }

    @Test
    public void enrollsAZWaveDevice() {
        openStandalone();
        Toolbar toolbar = (Toolbar) waitForFragment(SmartHomeFragmentStandalone.class).getView().findViewById(R.id.toolbar);
        tapToolbarItem(toolbar, R.string.start_enroll_mode);
        View view = waitForFragment(EnrollSmartHomeDeviceFragment.class).getView();
        click(R.id.done_text);
        waitForText(activity.getString(R.string.enroll_stage3_device_has_been_successfully_enrolled));
        // The panel gives the new device ID 23. On the panel the device stays under the name
        // "Switch", while its comment, "Porch light", is what the list shows.
        assertEquals("23", ((TextView) view.findViewById(R.id.id_value_text)).getText().toString());
        describe(view, "Porch light");
        click(R.id.done_text);
        waitForText("Porch light | Kitchen | ID 23, Binary Power Switch");
        assertEquals(10, node("Switch").location);
    }

    @Test
    public void deletesAZWaveDevice() {
        openStandalone();
        tap("Ceiling light", R.id.device_more_button);
        // Popup item 1 starts the delete flow; the second done closes its result screen.
        pickFromPopup(1);
        waitForFragment(DeleteSmartHomeDeviceFragment.class);
        click(R.id.done_text);
        waitForText(activity.getString(R.string.delete_stage3_device_has_been_successfully_deleted));
        click(R.id.done_text);
        waitFor("the row gone", () -> !screenText().contains("Ceiling light"));
        // Two nodes remain on the panel after the delete.
        assertEquals(2, server.getPanel().nodes.size());
    }

    /**
     * Both Z-Wave device names must be on screen before the tests look up rows.
     */
    private void openEmbedded() {
        loginWithStatus();
        click(R.id.more_button);
        choosePopupItem(R.id.smartHomeButton);
        waitForFragment(SmartHomeFragmentEmbedded.class);
        waitForText("Lamp");
        waitForText("Ceiling light");
    }

    private void openStandalone() {
        loginWithStatus();
        drawer(R.string.panel_settings, R.string.outputs_setup);
        waitForFragment(SmartHomeFragmentStandalone.class);
        waitForText("Ceiling light");
    }

    /** Logs in and waits for the panel's first status: until then the app counts it as not connected. */
    private void loginWithStatus() {
        MainFragment main = loginAsMaster();
        // The method reference is polled as the wait condition.
        waitFor("the panel's status", main::isPanelConnected);
    }

    /** Picks Kitchen (location 10) in the location chooser and types the comment. */
    private void describe(Object root, String comment) {
        // Works on either a dialog, through its decor view, or a fragment's view, since both hold
        // the same location and comment fields.
        View view = root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
        view.findViewById(R.id.location_parent_container).performClick();
        idle();
        AlertDialog locations = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click passes position 10 with no view, so the row need not be laid out.
        locations.getListView().performItemClick(null, 10, 10);
        locations.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Kitchen", ((TextView) view.findViewById(R.id.location_value_text)).getText().toString());
        ((TextView) view.findViewById(R.id.comment_value_text)).setText(comment);
    }

    private View row(String name) {
        // Only attached children are searched, so a row scrolled off screen counts as missing.
        RecyclerView list = (RecyclerView) find(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.device_name);
            // `contentEquals` also compares styled text, not just plain `String` values.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // `fail` throws, so the null return is never reached.
        fail("no row " + name + " on screen: " + screenText());
        return null;
    }

    private void tap(String name, int id) {
        row(name).findViewById(id).performClick();
        idle();
    }

    private TextView button(String name) {
        return (TextView) row(name).findViewById(R.id.device_on_off_button);
    }

    private Panel.Node node(String name) {
        // Takes the first node with that exact name; `get()` throws if there is none.
        return server.getPanel().nodes.stream().filter(n -> n.name.equals(name)).findFirst().get();
    }

    private void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; `idle()` afterwards lets the
        // picker's posted work run.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        idle();
    }

    /** The final results of Z-Wave process tracking the app broadcasts, as "type:status". */
    private List<String> trackZWaveActions() {
        List<String> results = new ArrayList<>();
        // The receiver gets process status broadcasts on the Z-Wave category.
        IntentFilter filter = new IntentFilter(ActionManager.BROADCAST_ACTION_PROCESS_STATUS);
        filter.addCategory("zwave_category");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getBundleExtra(ActionManager.EXTRA_ACTION_RESULT).getString("processStatus");
                // Statuses that are not final are skipped, so each finished action adds exactly
                // one "type:status" entry.
                if (Process.Status.isFinalStatus(status)) {
                    results.add(intent.getStringExtra(ActionManager.EXTRA_ACTION_TYPE) + ":" + status);
                }
            }
        }, filter);
        return results;
    }
}
