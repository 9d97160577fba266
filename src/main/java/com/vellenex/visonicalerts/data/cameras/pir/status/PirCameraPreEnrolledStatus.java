package com.vellenex.visonicalerts.data.cameras.pir.status;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;

/**
 * A camera known to the panel but not enrolled yet; it has no video.
 */
public class PirCameraPreEnrolledStatus implements CameraStatus {

    @Override
    public CameraStatusType getType() {
        return CameraStatusType.INFO;
    }

    @Override
    public CameraStatusSubType getSubType() {
        return CameraStatusSubType.PRE_ENROLL;
    }

    @Override
    public int getMessage() {
        return R.string.pre_enrolled;
    }
}
