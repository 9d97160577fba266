/*
 * Pairs a Z-Wave node id with a location id; both go out as JSON numbers.
 */
package com.vellenex.visonicalerts.data.model;

/**
 * Body of POST 3.0/zwave_set_node_location.
 */
public class SetDeviceLocationRequestBody {

    public final int node_id;
    public final int location_id;

    public SetDeviceLocationRequestBody(int nodeId, int locationId) {
        this.node_id = nodeId;
        this.location_id = locationId;
    }
}
