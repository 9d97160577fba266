package com.vellenex.visonicalerts.ui.views;

import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;

import java.util.List;

/**
 * Helps to display device value according to its type
 *
 */

public class DeviceValueButtonHelperV4 extends DeviceValueButtonHelper<HomeAutomationDevice.Value> {

    public DeviceValueButtonHelperV4(ViewGroup parentLayout, Button onOffButton, ViewGroup valueAndPercentContainer, TextView valueTextView, TextView percentTextView) {
        super(parentLayout, onOffButton, valueAndPercentContainer, valueTextView, percentTextView);
    }

    @Override
    protected Pair<HomeAutomationDevice.Value, String> chooseValueAndShowMode(List<HomeAutomationDevice.Value> values) {
        // now for logic how to determine what display for particular device
        // you need to look on its children for specific params
        // here the criterion is a value of BOOL type, the last one found is used
        HomeAutomationDevice.Value valueToReturn = null;
        String showModeToReturn = null;
        // The last BOOL value wins. For example, with BOOL values at positions 1 and 3, position 3
        // is shown. With no BOOL value both parts are null and the layout is hidden.
        for (HomeAutomationDevice.Value value : values) {
            if (value.type == HomeAutomationDevice.ValueType.BOOL){
                valueToReturn = value;
                showModeToReturn = ON_OFF;
            }
        }
        return new Pair<>(valueToReturn, showModeToReturn);
    }

}
