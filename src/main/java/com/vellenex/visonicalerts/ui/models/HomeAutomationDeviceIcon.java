/*
 * Enumerates home-automation device icons, each pairing a numeric id with a drawable and a
 * description string, and resolves an id back to its constant through a static map.
 */
package com.vellenex.visonicalerts.ui.models;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.vellenex.visonicalerts.R;

import java.util.HashMap;
import java.util.Map;

public enum HomeAutomationDeviceIcon {

    GENERIC(11111, R.drawable.unknownactive, R.string.pgm),
    WATER(22222, R.drawable.wateractive, R.string.water),
    GARAGE(33333, R.drawable.gateactive, R.string.garage),
    LIGHT_BULB(44444, R.drawable.lightactive, R.string.light_bulb),
    BINARY_SWITCH(55555, R.drawable.binaryactive, R.string.binary_switch);

    private static final Map<Integer, HomeAutomationDeviceIcon>
            ICON_ID_TO_ICON_LINK = new HashMap<Integer, HomeAutomationDeviceIcon>() {{
                for (HomeAutomationDeviceIcon icon : HomeAutomationDeviceIcon.values()) {
                    put(icon.getId(), icon);
                }
            }};

    private final int id;
    @DrawableRes
    private final int imageResId;
    @StringRes
    private final int descriptionResId;

    HomeAutomationDeviceIcon(int id, int imageResId, int descriptionResId) {
        this.id = id;
        this.imageResId = imageResId;
        this.descriptionResId = descriptionResId;
    }

    public static HomeAutomationDeviceIcon getHomeAutomationDeviceIcon(int iconId) {
        // An id with no constant, such as 12345, returns null, so callers must check the result.
        return ICON_ID_TO_ICON_LINK.get(iconId);
    }

    public int getId() {
        return id;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }
}
