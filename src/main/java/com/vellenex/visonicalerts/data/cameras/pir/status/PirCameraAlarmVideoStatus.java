/*
 * An INFO status of ALARM_VIDEO subtype, labelled with the alarm string, that also answers integer
 * property lookups. The two key constants map to the event id and the description string id given
 * at construction, and any other key gets the caller's default. String lookups always return the
 * default, since this status holds no string data.
 */
package com.vellenex.visonicalerts.data.cameras.pir.status;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;
import com.vellenex.visonicalerts.module.cameras.ExtendedCameraStatus;

/**
 * Status of a camera shown for an alarm: carries the alarm's event id and the string id of its
 * description under the ExtendedCameraStatusKeys names the commands read.
 */
public class PirCameraAlarmVideoStatus implements ExtendedCameraStatus {

    private static final String KEY_EVENT_ID = "com.vellenex.visonicalerts.data.cameras.pir.status.ExtendedCameraStatusKeys.KEY_EVENT_ID";
    private static final String KEY_EVENT_DESCRIPTION_ID = "com.vellenex.visonicalerts.data.cameras.pir.status.ExtendedCameraStatusKeys.KEY_EVENT_DESCRIPTION_ID";

    /**
     * Returned unchanged, so a caller cannot tell a stored value that happens to equal its default
     * from an unknown key.
     */
    private final int eventId;
    private final int eventDescriptionId;

    public PirCameraAlarmVideoStatus(int eventId, int eventDescriptionId) {
        this.eventId = eventId;
        this.eventDescriptionId = eventDescriptionId;
    }

    @Override
    public CameraStatusType getType() {
        return CameraStatusType.INFO;
    }

    @Override
    public CameraStatusSubType getSubType() {
        return CameraStatusSubType.ALARM_VIDEO;
    }

    @Override
    public int getMessage() {
        return R.string.alarm;
    }

    @Override
    public int getIntProperty(String key, int defaultValue) {
        // A switch on a String compares by equals, and a null key throws NullPointerException here
        // instead of reaching default.
        switch (key) {
            case KEY_EVENT_ID:
                return eventId;
            case KEY_EVENT_DESCRIPTION_ID:
                return eventDescriptionId;
            default:
                return defaultValue;
        }
    }

    @Override
    public String getStringProperty(String key, String defaultValue) {
        return defaultValue;
    }
}
