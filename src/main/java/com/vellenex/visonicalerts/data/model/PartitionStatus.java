package com.vellenex.visonicalerts.data.model;

import java.util.Objects;

/**
 * State and readiness of one partition, as listed in the 3.0/4.0 status. Equal when all three
 * parts are equal, so lists of statuses can be compared.
 */
public class PartitionStatus {

    private Boolean ready_status;
    private Status.State state;
    private Partition partition;

    public PartitionStatus(Boolean readyStatus, Status.State state, Partition partition) {
        this.ready_status = readyStatus;
        this.state = state;
        this.partition = partition;
    }

    /**
     * Null when the panel did not report readiness.
     */
    public Boolean getReadyStatus() {
        return ready_status;
    }

    public Status.State getState() {
        return state;
    }

    public Partition getPartition() {
        return partition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PartitionStatus)) {
            return false;
        }
        PartitionStatus that = (PartitionStatus) o;
        return Objects.equals(ready_status, that.ready_status) && state == that.state && partition == that.partition;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ready_status, state, partition);
    }
}
