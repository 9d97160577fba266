/*
 * Functional callback that receives a monitored action's result code and data bundle.
 */
package com.vellenex.visonicalerts.data.processmonitoring;

import android.os.Bundle;

@FunctionalInterface
public interface ActionListener {

    void onResult(final int resultCode, final Bundle resultData);
}
