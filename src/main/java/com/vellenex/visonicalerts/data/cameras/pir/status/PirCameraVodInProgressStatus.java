/*
 * A fixed, stateless camera status for an on-demand video still being produced: BUSY type, no
 * subtype, and the loading string as its message. Instances hold no data and always answer the
 * same.
 */
package com.vellenex.visonicalerts.data.cameras.pir.status;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;

/**
 * An on-demand video is being made (process started or handled).
 */
public class PirCameraVodInProgressStatus implements CameraStatus {

    @Override
    public CameraStatusType getType() {
        return CameraStatusType.BUSY;
    }

    @Override
    public CameraStatusSubType getSubType() {
        return CameraStatusSubType.NO_SUBTYPE;
    }

    @Override
    public int getMessage() {
        return R.string.loading;
    }
}
