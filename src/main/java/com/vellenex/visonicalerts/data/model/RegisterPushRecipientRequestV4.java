package com.vellenex.visonicalerts.data.model;

/**
 * As V3, plus the push message version the app reads.
 */
public class RegisterPushRecipientRequestV4 {

    public final String token;
    public final RecipientType type;
    public final int mode;
    public final int version;

    public RegisterPushRecipientRequestV4(String token, RecipientType type, int mode, int version) {
        this.token = token;
        this.type = type;
        this.mode = mode;
        this.version = version;
    }
}
