/*
 * Each constant carries the string resource that names its trouble, and getTextResource hands that
 * id out, so a new constant needs a matching string.
 */
package com.vellenex.visonicalerts.data.model;

import android.support.annotation.StringRes;

import com.vellenex.visonicalerts.R;

/**
 * A device trouble, sent by constant name.
 */
public enum TroubleType {
    LOW_BATTERY(R.string.trouble_low_battery),
    AC_FAILURE(R.string.trouble_ac_failure),
    TAMPER(R.string.trouble_tamper),
    COMMUNICATION_FAILURE(R.string.trouble_communication_failure),
    INACTIVE(R.string.trouble_inactive);

    private final int mTextResource;

    TroubleType(@StringRes int textResource) {
        mTextResource = textResource;
    }

    @StringRes
    public int getTextResource() {
        return mTextResource;
    }
}
