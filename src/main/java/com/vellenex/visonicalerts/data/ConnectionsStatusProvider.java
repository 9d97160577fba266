package com.vellenex.visonicalerts.data;

/**
 * Interface for providing info about current status of connections with server
 */

public interface ConnectionsStatusProvider {

    /**
     * To determine does app has established connection with server methods is used.
     *
     * @return true if connection is established, false otherwise
     */
    boolean isPanelConnected();
}
