/*
 * Non-instantiable holder for two callbacks: a listener that receives updated alarm lists, and a
 * provider that notifies it.
 */
package com.vellenex.visonicalerts.ui;

import com.vellenex.visonicalerts.data.model.Alarm;

import java.util.List;

public final class AlarmsUiHelper {

    private AlarmsUiHelper() {
    }

    public interface AlarmsListener {

        void onAlarmsUpdated(List<Alarm> alarms);
    }

    public interface AlarmsProvider {

        void notifyAlarmsListener();
    }
}
