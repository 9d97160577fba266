package com.vellenex.visonicalerts.data.model;

/**
 * Links the keyfob of a zone to partitions: a bit mask, P1 = 1, P2 = 2, P3 = 4.
 */
public class AssignPartitionRequest {
    public int zone;
    public int partitions;

    public AssignPartitionRequest(int zone, int partitions) {
        this.zone = zone;
        this.partitions = partitions;
    }
}
