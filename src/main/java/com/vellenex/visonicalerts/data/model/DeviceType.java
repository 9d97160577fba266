/*
 * Enumerates the device kinds. Each constant holds a string resource id, set in its constructor
 * and returned by getTextResource for labels. Enum ordinals and compareTo follow the declaration
 * order, so moving a constant changes the order devices are listed in.
 */
package com.vellenex.visonicalerts.data.model;

import android.support.annotation.StringRes;

import com.vellenex.visonicalerts.R;

/**
 * Kinds of panel devices. The declaration order is the order of the devices list.
 */
public enum DeviceType {
    ZONE(R.string.device_type_zone),
    KEYFOB(R.string.device_type_keyfob),
    WIRELESS_COMMANDER(R.string.device_type_wireless_commander),
    TWO_WAY_WIRELESS_KEYPAD(R.string.device_type_two_way_wireless_keypad),
    PENDANT(R.string.device_type_pendant),
    GUARD_KEY(R.string.device_type_guard_key),
    PROXY_TAG(R.string.device_type_proxy_tag),
    USER(R.string.device_type_user),
    WL_SIREN(R.string.device_type_wl_siren),
    REPEATER(R.string.device_type_repeater),
    /**
     * Uses R.string.pgm rather than a device_type_ string like the other constants.
     */
    PGM(R.string.pgm),
    X10(R.string.device_type_x10),
    CAMERA(R.string.device_type_camera),
    EXPANDER33(R.string.device_type_expander33),
    HARDWIRED_IOV(R.string.device_type_hardwired_iov),
    CONTROL_PANEL(R.string.device_type_control_panel),
    GSM(R.string.device_type_gsm),
    POWER_LINK(R.string.device_type_power_link),
    IPMP_SERVER(R.string.device_type_ipmp_server);

    @StringRes
    private final int mTextResource;

    DeviceType(@StringRes int textResource) {
        mTextResource = textResource;
    }

    @StringRes
    public int getTextResource() {
        return mTextResource;
    }
}
