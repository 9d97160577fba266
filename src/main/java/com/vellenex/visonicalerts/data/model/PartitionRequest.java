package com.vellenex.visonicalerts.data.model;

import android.support.annotation.Nullable;

/**
 * Body of the 3.0 arm and disarm calls. A null partition is left out of the JSON.
 */
public class PartitionRequest {

    public final Partition partition;

    public PartitionRequest(@Nullable Partition partition) {
        this.partition = partition;
    }
}
