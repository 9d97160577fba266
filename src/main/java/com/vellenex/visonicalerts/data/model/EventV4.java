/*
 * Adds a partitions list to the fields of EventV3.
 */
package com.vellenex.visonicalerts.data.model;

import java.util.List;

public class EventV4 extends EventV3 {
    public List<Partition> partitions;
}
