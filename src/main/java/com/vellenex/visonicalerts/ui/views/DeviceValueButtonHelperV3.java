package com.vellenex.visonicalerts.ui.views;

import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;

import java.util.List;

/**
 * Helps to display device value according to its type
 *
 */

public class DeviceValueButtonHelperV3 extends DeviceValueButtonHelper<SmartHomeDeviceValue> {

    private static final String SWITCH_MULTILEVEL = "SWITCH MULTILEVEL";
    private static final String SWITCH_BINARY = "SWITCH BINARY";

    public DeviceValueButtonHelperV3(ViewGroup parentLayout, Button onOffButton, ViewGroup valueAndPercentContainer, TextView valueTextView, TextView percentTextView) {
        super(parentLayout, onOffButton, valueAndPercentContainer, valueTextView, percentTextView);
    }

    @Override
    protected Pair<SmartHomeDeviceValue, String> chooseValueAndShowMode(List<SmartHomeDeviceValue> values) {
        // now for logic how to determine what display for particular device
        // you need to look on its children for specific params
        // for example, for home automation, such criteria is SWITCH MULTILEVEL
        SmartHomeDeviceValue valueToReturn = null;
        String showModeToReturn = null;
        // The label lets a ranged SWITCH MULTILEVEL leave the whole loop; a plain break only
        // leaves the switch.
        valuesLoop:
        for (SmartHomeDeviceValue value : values) {
            // Names match exactly and case-sensitively; unknown names fall through and are
            // skipped. name must be non-null, since a switch on a null String throws
            // NullPointerException.
            switch (value.commandClass.command.name) {
                case SWITCH_MULTILEVEL:
                    if (value.data.range != null) {
                        valueToReturn = value;
                        showModeToReturn = PERCENTAGE;
                        // break for from foreach is used because we found the most important value for device
                        break valuesLoop;
                    } else {
                        // Scanning continues after this, so a later ranged SWITCH MULTILEVEL still
                        // takes over.
                        valueToReturn = value;
                        showModeToReturn = VALUE;
                        break;
                    }
                case SWITCH_BINARY:
                    // set on off state for button
                    // second check "== null" is used because if SWITCH_MULTILEVEL is found, we cant
                    // overwrite this values
                    if (valueToReturn == null) {
                        valueToReturn = value;
                        showModeToReturn = ON_OFF;
                    }
                    break;
                case "METER":
                    continue;
            }
        }
        // Both parts are null when no value matches, which hides the layout.
        return new Pair<>(valueToReturn, showModeToReturn);
    }
}
