package com.vellenex.visonicalerts.data.model;

/**
 * REST 2.0 push registration; mode is the bit mask of wanted notification kinds, sent as a string.
 */
public class RegisterPushRecipientRequest {

    private final String token;
    private final RecipientType type;
    private final String mode;

    public RegisterPushRecipientRequest(String token, RecipientType type, int mode) {
        this.token = token;
        this.type = type;
        this.mode = String.valueOf(mode);
    }

    public String getToken() {
        return token;
    }

    public RecipientType getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }
}
