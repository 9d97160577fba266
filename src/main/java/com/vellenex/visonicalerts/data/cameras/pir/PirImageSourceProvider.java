/*
 * Holds the still frames for one PIR camera as an IMAGES source. setFramesData stores the counts,
 * timestamp and zone under named keys and each frame URL under its index 0..n-1. It then signals
 * that loading succeeded.
 */
package com.vellenex.visonicalerts.data.cameras.pir;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.ImageSourceProvider;
import com.vellenex.visonicalerts.module.cameras.ImageSourceType;

import java.util.List;

public class PirImageSourceProvider extends ImageSourceProvider {

    public PirImageSourceProvider() {
        super(ImageSourceType.IMAGES, R.string.frames);
    }

    public void setFramesData(List<String> frames, int imageFramesCount, int totalExpectedFramesCount, String timestamp, int zone) {
        properties.put(ImageSourceType.ImagesKeys.FRAMES_COUNT, imageFramesCount);
        properties.put(ImageSourceType.ImagesKeys.EXPECTED_FRAMES_COUNT, totalExpectedFramesCount);
        properties.put(ImageSourceType.ImagesKeys.TIMESTAMP, timestamp);
        properties.put(ImageSourceType.ImagesKeys.ZONE, zone);
        for (int i = 0; i < frames.size(); i++) {
            properties.put(i, frames.get(i));
        }
        // Listeners are notified only after every property is written, so they see a complete set
        // of frame data.
        notifyDataLoadingFinished(true);
    }
}
