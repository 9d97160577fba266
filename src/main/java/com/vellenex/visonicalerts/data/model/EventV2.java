package com.vellenex.visonicalerts.data.model;

public class EventV2 {
    /** Event id. */
    public int event;
    public EventLabel label;
    public String description;
    /** Who or what caused it, e.g. "User 3" or a zone name. */
    public String appointment;
    /** In UiUtils.TIMESTAMP_FORMAT. */
    public String datetime;
    public boolean video;
}
