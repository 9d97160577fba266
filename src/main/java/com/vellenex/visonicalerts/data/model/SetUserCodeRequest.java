/*
 * Body pairing a user code string with the numeric user id it belongs to.
 */
package com.vellenex.visonicalerts.data.model;

public class SetUserCodeRequest {

    public final String user_code;
    public final int user_id;

    public SetUserCodeRequest(String userCode, int userId) {
        this.user_code = userCode;
        this.user_id = userId;
    }
}
