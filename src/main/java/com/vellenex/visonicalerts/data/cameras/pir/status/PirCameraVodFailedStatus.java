/*
 * A fixed, stateless camera status for a failed on-demand video: ERROR type, no subtype, and the
 * failed string as its message. Instances hold no data, so any two are interchangeable.
 */
package com.vellenex.visonicalerts.data.cameras.pir.status;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;

/**
 * The camera's last on-demand video failed.
 */
public class PirCameraVodFailedStatus implements CameraStatus {

    @Override
    public CameraStatusType getType() {
        return CameraStatusType.ERROR;
    }

    @Override
    public CameraStatusSubType getSubType() {
        return CameraStatusSubType.NO_SUBTYPE;
    }

    @Override
    public int getMessage() {
        return R.string.failed;
    }
}
