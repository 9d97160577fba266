package com.vellenex.visonicalerts.data.model;

import java.util.List;

/**
 * GET /rest_api/version: the REST versions the server speaks, e.g. ["2.0", "3.0", "4.0"], and an
 * optional message for the user ("upgrade_to_connect_alarm").
 */
public class Versions {

    private List<String> rest_versions;
    private String user_message;

    public List<String> getRestVersions() {
        return rest_versions;
    }

    public String getUserMessage() {
        return user_message;
    }
}
