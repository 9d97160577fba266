/*
 * Push registration body whose mode bit mask goes out as a JSON number, not as the string
 * RegisterPushRecipientRequest sends.
 */
package com.vellenex.visonicalerts.data.model;

public class RegisterPushRecipientRequestV3 {

    public final String token;
    public final RecipientType type;
    public final int mode;

    public RegisterPushRecipientRequestV3(String token, RecipientType type, int mode) {
        this.token = token;
        this.type = type;
        this.mode = mode;
    }
}
