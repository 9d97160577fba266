/*
 * The labels events carry; EventsDataManager filters events by these constants.
 */
package com.vellenex.visonicalerts.data.model;

public enum EventLabel {
    ARM,
    DISARM,
    BURGLARY,
    PANEL_ALARM,
    BATTERY,
    AC_FAIL,
    ONLINE,
    OFFLINE,
    NONE
}
