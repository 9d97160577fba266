package com.vellenex.visonicalerts.data.model;

/**
 * What raised an alarm. ALARM is the plain zone alarm, which UiUtils names by the zone type.
 */
public enum AlarmType {
    ALARM,
    TAMPER,
    PANIC,
    EMERGENCY,
    FIRE
}
