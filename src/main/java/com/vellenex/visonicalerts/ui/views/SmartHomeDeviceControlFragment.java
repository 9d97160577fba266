/*
 * Shows a dialog that controls one smart-home device, with the fragment's tag choosing the
 * control. PERCENTAGE_VALUE_PICKER gives a circular percentage picker and ON_OFF_SWITCH gives a
 * toggle button. onCreate takes the devices data manager from the parent fragment and builds one
 * value listener. Both controls send their changes through that listener. The listener turns each
 * value into a string and sends it, together with the device identifiers from the arguments, to
 * the data manager.
 */
package com.vellenex.visonicalerts.ui.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.ui.OnValueChangedListener;
import com.vellenex.visonicalerts.ui.adapter.SmartHomeDeviceAdapter;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.utils.SmartHomeDeviceControlPopupHelper;

import java.util.HashMap;
import java.util.Map;

public class SmartHomeDeviceControlFragment extends DialogFragment {

    public static final String PERCENTAGE_VALUE_PICKER = "PERCENTAGE_VALUE_PICKER";
    public static final String ON_OFF_SWITCH = "ON_OFF_SWITCH";

    /**
     * Maps each supported tag to the layout inflated into the dialog's control area. A tag not in
     * the map yields null.
     */
    private static final Map<String, Integer> FRAGMENT_TAG_TO_INFLATE_AREA_ID_LINK
            = new HashMap<String, Integer>() {{
        put(PERCENTAGE_VALUE_PICKER, R.layout.circled_picker_area_layout);
        put(ON_OFF_SWITCH, R.layout.on_off_switch_area_layout);
    }};

    private SmartHomeDevicesDataManager mDataManager;
    private OnValueChangedListener mOnValueChangedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must be a BaseFunctionalFragment, because it is cast here to reach
        // the shared data manager cache.
        mDataManager = ((BaseFunctionalFragment) getParentFragment()).getMainFragment()
                .getDataManagerCache().getSmartHomeDevicesDataManager();
        mOnValueChangedListener = new OnValueChangedListener() {
            @Override
            public void onValueChanged(int currentValue) {
                Bundle arguments = getArguments();
                // Switch values are sent as "true" for any non-zero value and "false" for 0.
                // Picker values are sent as decimals, except that 100 is sent as "99": 40 gives
                // "40" and 100 gives "99". The node, command, version, index and instance ids all
                // come from the fragment arguments.
                mDataManager.setDeviceValue(arguments.getInt("NODE_ID"),
                        arguments.getInt("COMMAND_ID"), arguments.getInt("COMMAND_VERSION"),
                        ON_OFF_SWITCH.equals(getTag())
                                ? String.valueOf(currentValue != 0)
                                : (currentValue == 100 ? "99" : String.valueOf(currentValue)),
                        arguments.getInt("INDEX"), arguments.getInt("INSTANCE"));
            }
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.smart_home_device_control_popup, null);
        SmartHomeDeviceControlPopupHelper helper = new SmartHomeDeviceControlPopupHelper(view);
        helper.initInflateArea(FRAGMENT_TAG_TO_INFLATE_AREA_ID_LINK.get(getTag()));
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.NoBordersDialogTheme_CircledPicker)
                .setView(view)
                .create();
        helper.setDialog(dialog);
        helper.initDoneAction();
        helper.setDeviceLocation(getArguments().getString("DEVICE_LOCATION"));
        helper.setDeviceName(getArguments().getString("DEVICE_NAME"));
        helper.setDeviceIcon(SmartHomeDeviceAdapter.getDeviceTypeIconDrawableId(getArguments().getString("DEVICE_TYPE")));

        // Only the two known tags set up a control. For any other tag the dialog shows only the
        // device details and the done action.
        if (PERCENTAGE_VALUE_PICKER.equals(getTag())) {
            initCircledPicker(view);
        } else if (ON_OFF_SWITCH.equals(getTag())) {
            initOnOffSwitch(view);
        }
        return dialog;
    }

    private void initCircledPicker(View view) {
        CircledPicker circledPicker = (CircledPicker) view.findViewById(R.id.circled_picker);
        circledPicker.setOnValueChangedListener(mOnValueChangedListener);
        circledPicker.setOuterTextValue((TextView) view.findViewById(R.id.circled_picker_value_text));
        circledPicker.setOuterTextPercent((TextView) view.findViewById(R.id.circled_picker_percent_text));
        // The DATA argument must be a decimal integer string here, because Integer.valueOf throws
        // on anything else, null included.
        circledPicker.setValue(Integer.valueOf(getArguments().getString("DATA")));
    }

    private void initOnOffSwitch(View view) {
        final ImageButton onOffSwitch = (ImageButton) view.findViewById(R.id.on_off_switch);

        onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is toggled before the value is reported, so 1 is sent when the
                // switch has just become selected and 0 when it has just become deselected.
                onOffSwitch.setSelected(!onOffSwitch.isSelected());
                mOnValueChangedListener.onValueChanged(!onOffSwitch.isSelected() ? 0 : 1);
            }
        });
        String data = getArguments().getString("DATA");
        // The switch starts selected only when DATA is exactly "true". A null or any other string
        // leaves it off.
        onOffSwitch.setSelected(data != null && data.equals("true"));
    }
}
