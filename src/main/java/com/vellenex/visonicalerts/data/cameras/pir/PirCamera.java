/*
 * Builds the model for one PIR camera. The status and preview path are fixed at construction. Each
 * camera gets its own frame and video sources and three commands that share them: the load command
 * fills both sources, and the share command reads the clip from the video source. The timestamp
 * goes into the string properties and the partition list into the general properties.
 */
package com.vellenex.visonicalerts.data.cameras.pir;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.cameras.pir.commands.LoadVideoDataCommand;
import com.vellenex.visonicalerts.data.cameras.pir.commands.MakeVodCommand;
import com.vellenex.visonicalerts.data.cameras.pir.commands.ShareVideoCommand;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.module.cameras.AbstractCamera;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraType;
import com.vellenex.visonicalerts.module.cameras.VideoSharingProvider;
import com.vellenex.visonicalerts.ui.NavigationManager;

import java.util.List;

public class PirCamera extends AbstractCamera {

    public static final String KEY_TIMESTAMP = "timestamp";

    private final CameraStatus cameraStatus;
    /**
     * This is null when the server gave no preview path for the camera.
     */
    private String previewPath;

    public PirCamera(VellenexService vellenexService, String location, int zone, String timestamp, String previewPath, CameraStatus cameraStatus,
                     List<Partition> partitions, VideoSharingProvider videoSharingProvider, NavigationManager navigationManager) {
        super(CameraType.PIR, location, zone);

        this.previewPath = previewPath;
        this.cameraStatus = cameraStatus;

        // These instances are created once per camera and handed to the commands below. What the
        // load command stores is then what the share command reads.
        PirImageSourceProvider pirImageSourceProvider = new PirImageSourceProvider();
        PirVideoImageSourceProvider pirVideoImageSourceProvider = new PirVideoImageSourceProvider();

        registerImageSourceProvider(pirVideoImageSourceProvider);
        registerImageSourceProvider(pirImageSourceProvider);

        // navigationManager may be null; cameras built by PirCamerasLoader pass null, and
        // MakeVodCommand then skips navigation.
        addCommand(new MakeVodCommand(this, vellenexService, navigationManager));
        addCommand(new LoadVideoDataCommand(this, vellenexService, pirVideoImageSourceProvider, pirImageSourceProvider));
        addCommand(new ShareVideoCommand(this, pirVideoImageSourceProvider, videoSharingProvider));

        // The timestamp is stored under KEY_TIMESTAMP so other code can read it through the
        // camera's string properties.
        stringProperties.put(KEY_TIMESTAMP, timestamp);

        properties.put("partitions", partitions);
    }

    @Override
    public CameraStatus getStatus() {
        return cameraStatus;
    }

    @Override
    public String getPreviewPath() {
        return previewPath;
    }
}
