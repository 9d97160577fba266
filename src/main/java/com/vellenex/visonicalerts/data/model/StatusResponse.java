/*
 * Holds the connection flag, exit delay and one status per partition. JSON fills the fields, while
 * the constructor lets code build a response directly. getPartitions returns the stored list
 * itself, so any change a caller makes to it shows in this response.
 */
package com.vellenex.visonicalerts.data.model;

import java.util.List;

/**
 * Panel status of REST 3.0/4.0 (GET 3.0/status, 4.0/status), one entry per partition.
 */
public class StatusResponse {

    private boolean is_connected;
    private int exit_delay;
    private List<PartitionStatus> partitions;

    public StatusResponse(boolean isConnected, int exitDelay, List<PartitionStatus> partitions) {
        this.is_connected = isConnected;
        this.exit_delay = exitDelay;
        this.partitions = partitions;
    }

    public boolean isConnected() {
        return is_connected;
    }

    public int getExitDelay() {
        return exit_delay;
    }

    public List<PartitionStatus> getPartitions() {
        return partitions;
    }
}
