/*
 * Login body holding user id, user code, panel web name and app type under their JSON key names;
 * the constructor sets all four, and app_type has no getter.
 */
package com.vellenex.visonicalerts.data.model;

public class LoginRequest {
    private String user_id;
    private String user_code;
    private String panel_web_name;
    private String app_type;

    public LoginRequest(String user_id, String user_code, String panel_web_name, String app_type) {
        this.user_id = user_id;
        this.user_code = user_code;
        this.panel_web_name = panel_web_name;
        this.app_type = app_type;
    }

    public String getUserId() {
        return user_id;
    }

    public String getUserCode() {
        return user_code;
    }

    public String getPanelWebName() {
        return panel_web_name;
    }
}
