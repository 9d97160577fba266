package com.vellenex.visonicalerts.data.model;

import com.google.gson.Gson;
import com.vellenex.visonicalerts.module.eventsprovider.EventHelper;
import com.vellenex.visonicalerts.module.eventsprovider.EventProfile;

/**
 * A push's "message" data: JSON with panel, event_type (an EventLabel name such as "ONLINE"),
 * zone, location, description and either event_id or notification_id. The id picks the event
 * profile and the localized description at that index of the events or notifications array; an id
 * outside the array keeps the sent description.
 */
public class PushMessage {

    private String panel;
    private String event_type;
    private int zone;
    private String location;
    private String description;
    private Integer event_id;
    private Integer notification_id;
    private transient EventProfile eventProfile;

    /**
     * version is the push's "version" data; this JSON form is the one the app registers for
     * (version 3), so it is not consulted.
     */
    public static PushMessage parse(String version, String message, String[] eventsArray, String[] notificationsArray) {
        PushMessage pushMessage = new Gson().fromJson(message, PushMessage.class);
        if (pushMessage.event_id != null) {
            pushMessage.eventProfile = EventHelper.getEventProfileByEventId(pushMessage.event_id);
            pushMessage.description = pick(eventsArray, pushMessage.event_id, pushMessage.description);
        } else if (pushMessage.notification_id != null) {
            pushMessage.eventProfile = EventHelper.getEventProfileByNotificationId(pushMessage.notification_id);
            pushMessage.description = pick(notificationsArray, pushMessage.notification_id, pushMessage.description);
        }
        return pushMessage;
    }

    private static String pick(String[] texts, int index, String fallback) {
        return index >= 0 && index < texts.length ? texts[index] : fallback;
    }

    public EventProfile getEventProfile() {
        return eventProfile;
    }

    public String getEventType() {
        return event_type;
    }

    public int getZone() {
        return zone;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getPanel() {
        return panel;
    }

    /**
     * The description followed by " - location" when there is one.
     */
    public String buildMessageBody() {
        return location == null || location.isEmpty() ? description : description + " - " + location;
    }
}
