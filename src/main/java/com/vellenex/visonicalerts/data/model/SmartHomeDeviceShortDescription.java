package com.vellenex.visonicalerts.data.model;

/**
 * One node of GET 3.0/zwave_get_node_list. Nodes are equal when their ids are.
 */
public class SmartHomeDeviceShortDescription {

    public int nodeId;
    public int locationId;

    @Override
    public boolean equals(Object o) {
        return o instanceof SmartHomeDeviceShortDescription && ((SmartHomeDeviceShortDescription) o).nodeId == nodeId;
    }

    @Override
    public int hashCode() {
        return nodeId;
    }
}
