package com.vellenex.visonicalerts.data.model;

import java.util.List;

/**
 * One entry of GET 3.0/troubles: which device has which trouble.
 */
public class Trouble {

    public DeviceType device_type;
    public TroubleType trouble_type;
    private List<Partition> partitions;

    public List<Partition> getPartitions() {
        return partitions;
    }
}
