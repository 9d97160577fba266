/*
 * Declares a nullable accessor for the partitions an object belongs to, which EventItem
 * implements.
 */
package com.vellenex.visonicalerts.ui.interfaces;

import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.data.model.Partition;

import java.util.List;

public interface Partitioned {

    @Nullable
    List<Partition> getPartitions();
}
