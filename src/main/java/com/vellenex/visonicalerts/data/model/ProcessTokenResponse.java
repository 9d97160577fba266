package com.vellenex.visonicalerts.data.model;

/**
 * Token of a long panel operation, polled through 3.0/process_status.
 */
public class ProcessTokenResponse {

    private String process_token;

    public ProcessTokenResponse(String processToken) {
        this.process_token = processToken;
    }

    public String getProcessToken() {
        return process_token;
    }
}
