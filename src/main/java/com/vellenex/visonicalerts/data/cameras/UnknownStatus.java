/*
 * Constant camera status: every call reports an INFO type with NO_SUBTYPE and the R.string.unknown
 * message, and it holds no state, so one instance can be shared.
 */
package com.vellenex.visonicalerts.data.cameras;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;

public class UnknownStatus implements CameraStatus {

    @Override
    public CameraStatusType getType() {
        return CameraStatusType.INFO;
    }

    @Override
    public CameraStatusSubType getSubType() {
        return CameraStatusSubType.NO_SUBTYPE;
    }

    @Override
    public int getMessage() {
        return R.string.unknown;
    }
}
