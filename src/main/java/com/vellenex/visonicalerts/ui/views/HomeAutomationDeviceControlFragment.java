/*
 * Shows a dialog that sets a home automation device to the opposite of its current boolean value,
 * optionally with a duration taken from a time picker. The argument Bundle supplies the node id,
 * device type, endpoint, instance, current value, name and location. onCreate takes the data
 * manager from the parent fragment. The Done button checks the duration, calls sendSetValue and
 * dismisses the dialog. The picker's enabled state, driven by the timer switch, is the flag that
 * both the check and sendSetValue use to decide whether a duration is sent.
 */
package com.vellenex.visonicalerts.ui.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.utils.SmartHomeDeviceControlPopupHelper;

public class HomeAutomationDeviceControlFragment extends DialogFragment {
    /**
     * A duration shorter than this, when the timer is on, is refused with a toast.
     */
    private static final int MIN_TIMER_TIME_IN_SECONDS = 15;
    private Switch mTimerSwitch;
    private TextView mHintLabel;
    private TextView mHintValue;
    private SmartHomeDevicesDataManager mDataManager;
    private TimePickerWithSeconds mTimePicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the dialog to be shown as a child of a BaseFunctionalFragment; otherwise the
        // cast fails.
        mDataManager = ((BaseFunctionalFragment) getParentFragment()).getMainFragment().getDataManagerCache().getSmartHomeDevicesDataManager();
    }

    private void sendSetValue() {
        Bundle arguments = getArguments();
        int nodeId = arguments.getInt("NODE_ID");
        HomeAutomationDevice.Type deviceType = (HomeAutomationDevice.Type) arguments.getSerializable("DEVICE_GLOBAL_TYPE");
        // The value is sent as the text "true" or "false".
        String value = String.valueOf(getValueToSet(arguments));
        Integer waitForTimeInSeconds = null;
        // With the picker disabled no duration is sent. For example, 1 h 30 min 15 s becomes (60 +
        // 30) * 60 + 15 = 5415 seconds.
        if (mTimePicker.isEnabled()) {
            int hoursToMinutes = (mTimePicker.getCurrentHour()) * 60;
            int minutesToSeconds = (hoursToMinutes + mTimePicker.getCurrentMinute()) * 60;
            waitForTimeInSeconds = minutesToSeconds + mTimePicker.getCurrentSeconds();
        }
        int endPoint = arguments.getInt("ENDPOINT");
        int instance = arguments.getInt("INSTANCE");

        mDataManager.setDeviceValueV4(nodeId, deviceType, value, waitForTimeInSeconds, endPoint, instance);
    }

    private boolean getValueToSet() {
        return getValueToSet(getArguments());
    }

    private boolean getValueToSet(Bundle arguments) {
        // The target is true only when CURRENT_VALUE is exactly "false", so the dialog always
        // flips the current state. A missing CURRENT_VALUE throws NullPointerException.
        return arguments.getString("CURRENT_VALUE").equals("false");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.smart_home_device_control_popup,	null);
        SmartHomeDeviceControlPopupHelper helper = new SmartHomeDeviceControlPopupHelper(view);

        helper.initInflateArea(R.layout.home_automation_device_included_layout);

        mTimePicker = (TimePickerWithSeconds) view.findViewById(R.id.home_automation_device_time_picker);
        // The picker starts at 0:30:00.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setMaxHour(16);
        mTimePicker.setCurrentHour(0);
        mTimePicker.setCurrentMinute(30);
        mTimePicker.setCurrentSecond(0);

        mHintLabel = (TextView) view.findViewById(R.id.home_automation_device_switch_hint_label);
        // This label and the Done text below are chosen by the same flag, so turning on pairs with
        // the turn_off_after hint.
        mHintLabel.setText(getValueToSet() ? R.string.turn_off_after : R.string.turn_on_after);

        mHintValue = (TextView) view.findViewById(R.id.home_automation_device_switch_hint_value);

        mTimerSwitch = (Switch) view.findViewById(R.id.home_automation_device_timer_switch);
        // The timer can only be used when turning on; when turning off, the switch starts
        // unchecked and disabled, so the picker stays disabled.
        mTimerSwitch.setChecked(getValueToSet());
        mTimerSwitch.setEnabled(getValueToSet());
        mTimerSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            updateViewAccordingToSwitchStatus(isChecked);
        });
        // setChecked ran before the listener was attached, so the views are synced to the switch's
        // starting state here.
        updateViewAccordingToSwitchStatus(mTimerSwitch.isChecked());

        TextView doneButton = (TextView) view.findViewById(R.id.done_text);
        doneButton.setText(getValueToSet() ? R.string.turn_on : R.string.turn_off);

        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.NoBordersDialogTheme_CircledPicker)
                .setView(view)
                .create();

        helper.setDialog(dialog);

        // For example, 0:00:10 with the timer on is refused, while 0:01:05 passes because its
        // minute is not zero.
        doneButton.setOnClickListener(v -> {
            // check if contain time that is less then minimal
            if (mTimePicker.isEnabled()
                && mTimePicker.getCurrentSeconds() < MIN_TIMER_TIME_IN_SECONDS
                && mTimePicker.getCurrentMinute() == 0
                && mTimePicker.getCurrentHour() == 0) {
                Toast.makeText(getContext(), getString(R.string.please_set_at_least_seconds, MIN_TIMER_TIME_IN_SECONDS), Toast.LENGTH_SHORT).show();
            } else {
                sendSetValue();
                dismiss();
            }
        });

        helper.setDeviceLocation(getArguments().getString("DEVICE_LOCATION"));
        helper.setDeviceName(getArguments().getString("DEVICE_NAME"));

        return dialog;
    }

    /**
     * Dims the picker and both hint views to half opacity when the timer is off. Disabling the
     * picker here is what later stops a duration from being sent.
     */
    private void updateViewAccordingToSwitchStatus(boolean isChecked) {
        mTimePicker.setEnabled(isChecked);
        mTimePicker.setAlpha(isChecked ? 1 : 0.5f);
        mHintLabel.setAlpha(isChecked ? 1 : 0.5f);
        mHintValue.setAlpha(!isChecked ? 0.5f : 1);
    }
}
