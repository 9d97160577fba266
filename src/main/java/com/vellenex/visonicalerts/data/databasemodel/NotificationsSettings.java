/*
 * Realm record of notification preferences tied to a panel by its name: whether the alarm sound is
 * on and an int mode. The FIELD constants name the stored fields for queries.
 */
package com.vellenex.visonicalerts.data.databasemodel;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class NotificationsSettings extends RealmObject {

    public static final String FIELD_PANEL_NAME = "panelName";
    public static final String FIELD_ALARM_SOUND_ENABLED = "alarmSoundEnabled";
    public static final String FIELD_MODE = "mode";

    @Required
    private String panelName;

    private boolean alarmSoundEnabled;
    private int mode;

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAlarmSoundEnabled(boolean value) {
        alarmSoundEnabled = value;
    }

    public boolean isAlarmSoundEnabled() {
        return alarmSoundEnabled;
    }
}
