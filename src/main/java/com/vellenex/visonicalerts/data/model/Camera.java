package com.vellenex.visonicalerts.data.model;

import com.vellenex.visonicalerts.ui.interfaces.Partitioned;

import java.util.Collections;
import java.util.List;

public class Camera implements Partitioned {
    public int zone;
    public String location;
    public String timestamp;
    /** Server-relative path of the preview image. */
    public String preview_path;
    public boolean preenroll;
    /** State of the last video on demand. */
    public VideoProcessStatus status;
    public List<Partition> partitions;

    @Override
    public List<Partition> getPartitions() {
        return partitions != null ? partitions : Collections.singletonList(Partition.ALL);
    }
}
