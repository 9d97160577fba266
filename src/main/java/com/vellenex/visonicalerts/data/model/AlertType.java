/*
 * Lists the alert kinds, each bound at construction to a string resource that getTextResource
 * returns for display, e.g. HEAT to R.string.alert_type_heat.
 */
package com.vellenex.visonicalerts.data.model;

import android.support.annotation.StringRes;

import com.vellenex.visonicalerts.R;

public enum AlertType {
    OPENED(R.string.alert_type_opened),
    NO_ACTIVITY(R.string.alert_type_no_activity),
    HEAT(R.string.alert_type_heat),
    COLD(R.string.alert_type_cold);

    @StringRes
    private final int mTextResource;

    AlertType(@StringRes int textResource) {
        mTextResource = textResource;
    }

    @StringRes
    public int getTextResource() {
        return mTextResource;
    }
}
