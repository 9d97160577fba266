/*
 * Callback that receives a changed integer value from its source.
 */
package com.vellenex.visonicalerts.ui;

public interface OnValueChangedListener {
    void onValueChanged(int value);
}
