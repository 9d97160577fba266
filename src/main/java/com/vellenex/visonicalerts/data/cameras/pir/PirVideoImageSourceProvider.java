package com.vellenex.visonicalerts.data.cameras.pir;

import android.support.annotation.RawRes;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.ImageSourceProvider;
import com.vellenex.visonicalerts.module.cameras.ImageSourceType;

/**
 * Image source for the clip itself. Unlike the frames provider, neither setter notifies listeners.
 */
public class PirVideoImageSourceProvider extends ImageSourceProvider {

    public PirVideoImageSourceProvider() {
        super(ImageSourceType.VIDEO, R.string.video);
    }

    /**
     * ShareVideoCommand treats a null VIDEO_PATH as no video yet. Each setter drops what the other
     * one stored, so the provider holds one clip at a time.
     */
    public void setVideoData(String videoPath, String timestamp) {
        properties.remove(ImageSourceType.VideoKeys.VIDEO_RESOURCE);
        properties.put(ImageSourceType.VideoKeys.VIDEO_PATH, videoPath);
        properties.put(ImageSourceType.VideoKeys.TIMESTAMP, timestamp);
    }

    public void setVideoResource(@RawRes int resId) {
        properties.remove(ImageSourceType.VideoKeys.VIDEO_PATH);
        properties.put(ImageSourceType.VideoKeys.VIDEO_RESOURCE, resId);
    }
}
