/*
 * Holds one alert's device type, alert type and partitions; through Partitioned, a null partitions
 * list is reported as a single Partition.ALL entry.
 */
package com.vellenex.visonicalerts.data.model;

import com.vellenex.visonicalerts.ui.interfaces.Partitioned;

import java.util.Collections;
import java.util.List;

public class Alert implements Partitioned {
    public DeviceType device_type;
    public AlertType alert_type;
    public List<Partition> partitions;

    /**
     * Without partitions the alert belongs to all of them.
     */
    @Override
    public List<Partition> getPartitions() {
        return partitions != null ? partitions : Collections.singletonList(Partition.ALL);
    }
}
