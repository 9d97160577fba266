package com.vellenex.visonicalerts.data.model;

/**
 * Turns the Z-Wave delete mode on or off; timeout in minutes.
 */
public class DeleteModeRequestBody {
    public boolean enable;
    public int timeout;

    public DeleteModeRequestBody(boolean enable, int timeout) {
        this.enable = enable;
        this.timeout = timeout;
    }
}
