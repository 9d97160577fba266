/*
 * A request body naming one node by its numeric node_id.
 */
package com.vellenex.visonicalerts.data.model;

public class GetNodeInfoRequestBody {
    public int node_id;

    public GetNodeInfoRequestBody(int node_id) {
        this.node_id = node_id;
    }
}
