/*
 * Holds the session token read from the login answer; no constructor or setter sets it.
 */
package com.vellenex.visonicalerts.data.model;

/**
 * Answer of POST 3.0/login.
 */
public class SessionTokenResponse {

    private String session_token;

    public String getSessionToken() {
        return session_token;
    }
}
