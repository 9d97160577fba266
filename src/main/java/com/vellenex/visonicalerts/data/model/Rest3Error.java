package com.vellenex.visonicalerts.data.model;

/**
 * Error body of the 3.0 and later calls.
 */
public class Rest3Error {

    private String error_message;

    public String getErrorMessage() {
        return error_message;
    }
}
