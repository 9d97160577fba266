/*
 * Runs the cameras screen: a camera list and a video player, each driven by a presenter, with both
 * presenters sharing one CamerasModel, plus the sharing of recorded video. onCreate builds the
 * model and the presenters from the stored ids: event id, event description id and selected camera
 * id. onCreateView attaches the list view and the player view, so it must run after onCreate.
 * Polling of the camera list and of video data runs only between onResume and onPause. shareVideo
 * checks storage permission and restarts loader 0 with the video details; onLoadFinished scans the
 * downloaded file and opens a share chooser.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.loader.VideoFileLoader;
import com.vellenex.visonicalerts.data.model.ShareVideo;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.module.cameras.VideoSharingProvider;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list.CameraListPresenter;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list.CameraListViewImpl;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.player.CameraPlayerPresenter;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.player.CameraPlayerViewImpl;
import com.vellenex.visonicalerts.utils.AndroidTaskExecutor;
import com.vellenex.visonicalerts.utils.BackgroundTaskExecutor;

public class CamerasFragment extends BaseFunctionalFragment
        implements MainActivity.BackButtonListener, LoaderManager.LoaderCallbacks<ShareVideo>, VideoSharingProvider {

    /**
     * Request code sent with the storage permission request; through
     * ActivityCompat.requestPermissions the result goes to the hosting activity's permission
     * callback.
     */
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    public static final String ARG_EVENT_ID = "CamerasFragment.EVENT_ID";
    public static final String ARG_EVENT_DESCRIPTION_ID = "CamerasFragment.EVENT_DESCRIPTION_ID";
    public static final String ARG_SELECTED_CAMERA_ID = "CamerasFragment.ARG_SELECTED_CAMERA_ID";
    private static final String TAG = "CamerasFragment";
    /**
     * Key for keeping mArgs in the saved state, because the ids live in mArgs and not in the
     * fragment arguments.
     */
    private static final String STATE_ARGS = "CamerasFragment.STATE_ARGS";
    private CamerasModel camerasModel;
    private CameraListPresenter cameraListPresenter;
    private CameraPlayerPresenter cameraPlayerPresenter;
    private CameraPlayerViewImpl cameraPlayerView;

    /**
     * Set through setArgs before onCreate reads it, or taken back from the saved state when the
     * fragment is recreated. If it is null, every id keeps its -1 default.
     */
    private Bundle mArgs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Args set through setArgs take precedence. The saved state is read only when nothing was
        // set, as after the fragment is recreated.
        if (mArgs == null && savedInstanceState != null) {
            mArgs = savedInstanceState.getBundle(STATE_ARGS);
        }

        VellenexService vellenexService = BaseDataManager.initVellenexService(LoginPrefs.getInstance(getActivity()));
        BackgroundTaskExecutor backgroundTaskExecutor = new AndroidTaskExecutor(new Handler());
        // -1 marks an id as absent, so a fragment opened without an event keeps eventId at -1.
        int eventId = -1;
        int eventDescriptionId = -1;
        int defaultCameraId = -1;
        if (mArgs != null) {
            eventId = mArgs.getInt(ARG_EVENT_ID, -1);
            eventDescriptionId = mArgs.getInt(ARG_EVENT_DESCRIPTION_ID, -1);
            defaultCameraId = mArgs.getInt(ARG_SELECTED_CAMERA_ID, -1);
        }

        // The fragment itself goes into the model as its VideoSharingProvider, so sharing requests
        // from the model come back to shareVideo here.
        camerasModel = new CamerasModel(vellenexService, backgroundTaskExecutor,
                eventId, eventDescriptionId, this, defaultCameraId, getMainFragment());
        cameraListPresenter = new CameraListPresenter(camerasModel);
        cameraPlayerPresenter = new CameraPlayerPresenter(camerasModel);

        // Registers this fragment as the callbacks for loader 0 with no args. If a loader with
        // that id already exists it is reused rather than created, so a load that outlived
        // recreation can still deliver its result here.
        getLoaderManager().initLoader(0, null, this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View androidView = super.onCreateView(inflater, container, savedInstanceState);

        // The list view and the player view are both built over the same inflated layout and
        // handed to their presenters.
        cameraListPresenter.setView(new CameraListViewImpl(androidView));

        // Kept as a field because onPause, onStop and back handling call it directly.
        cameraPlayerView = new CameraPlayerViewImpl(androidView);
        cameraPlayerPresenter.setView(cameraPlayerView);

        return androidView;
    }

    @Override
    public void onResume() {
        super.onResume();
        camerasModel.startPollingCamerasList();
        camerasModel.resumePollingVideoData();
    }

    @Override
    public void onPause() {
        // Polling stops and the player pauses before super.onPause, the reverse of the order used
        // in onResume.
        camerasModel.stopPollingCamerasList();
        camerasModel.stopPollingVideoData();
        cameraPlayerView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        cameraPlayerView.stop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mArgs is written back even when it is null; onCreate then leaves every id at -1.
        outState.putBundle(STATE_ARGS, mArgs);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cameras;
    }

    @Override
    public boolean onBackButtonPressed() {
        // When the player is open we close it. Otherwise the back press
        // is handled as usual (return false)
        boolean processed = false;
        if (cameraPlayerView.isOpen()) {
            cameraPlayerView.close();
            processed = true;
        }
        return processed;
    }

    /**
     * Builds a fragment for one event. Its ids go through setArgs, not setArguments, and no
     * selected camera id is set, so that id stays -1.
     */
    public static Fragment createForEvent(int eventId, @StringRes int eventDescriptionId) {
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_ID, eventId);
        args.putInt(ARG_EVENT_DESCRIPTION_ID, eventDescriptionId);
        CamerasFragment camerasFragment = new CamerasFragment();
        camerasFragment.setArgs(args);
        return camerasFragment;
    }

    @Override
    public Loader<ShareVideo> onCreateLoader(int id, Bundle args) {
        // args is null for the initLoader call in onCreate and is the share bundle for the
        // restartLoader calls.
        return new VideoFileLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<ShareVideo> loader, final ShareVideo data) {
        // Each result is handled once, so the loader is dropped instead of keeping it cached.
        getLoaderManager().destroyLoader(0);
        // A null result shows the server error toast, and no chooser opens.
        if (data == null) {
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
        } else {
            final String message = makeShareMessage(data);
            final String chooserTitle = getString(R.string.share_video_app);
            // The file is first scanned into the media store. The share intent is built inside the
            // scan callback because it needs the content uri that the scan returns.
            MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                    new String[]{data.getFile().getAbsolutePath()},
                    null,
                    (path, uri) -> {
                        Log.d(TAG, "file " + path + " was scanned seccessfully: " + uri);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                        // On Lollipop and later the chooser opens as a new document; older
                        // versions clear the chooser task when the task is reset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        }
                        // The scan callback can arrive after the fragment has left its activity;
                        // the share is then dropped.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.startActivity(Intent.createChooser(intent, chooserTitle));
                    });
        }
    }

    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    private String makeShareMessage(ShareVideo data) {
        String message;
        // An event id above zero selects the event format, filled with the event description text,
        // the panel id and the video timestamp. Otherwise, as with an id of -1, the on-demand
        // format gets only the panel id.
        if (data.getEventId() > 0) {
            String messageFormat = getString(R.string.video_recorded_email_body_format);
            message = String.format(messageFormat, getString(data.getEventDescriptionId()), mLoginPrefs.getPanelId(), data.getVideoTimestamp());
        } else {
            String messageFormat = getString(R.string.vod_recorded_email_body_format);
            message = String.format(messageFormat, mLoginPrefs.getPanelId());
        }
        return message;
    }

    @Override
    public void onLoaderReset(Loader<ShareVideo> loader) {

    }

    @Override
    public void shareVideo(String videoUrl, String videoTimestamp) {
        // Without storage permission this only sends the request and ends; the share must be
        // started again once permission is granted.
        if (!hasPermissions()) {
            requestPermission();
        } else {
            Bundle args = new Bundle();
            // The url and timestamp travel as loader args, which onCreateLoader hands to
            // VideoFileLoader. restartLoader drops any running load for id 0 and starts a new one
            // with these args.
            args.putString("com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_URL", videoUrl);
            args.putString("com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_TIMESTAMP", videoTimestamp);
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
        );
    }

    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same as the two-argument version, but it also passes the event ids so that makeShareMessage
     * can pick the event text.
     */
    @Override
    public void shareVideo(String videoUrl, String videoTimestamp, int eventId, int eventDescriptionId) {
        if (!hasPermissions()) {
            requestPermission();
        } else {
            Bundle args = new Bundle();
            args.putString("com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_URL", videoUrl);
            args.putString("com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_TIMESTAMP", videoTimestamp);
            args.putInt("com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_EVENT_ID", eventId);
            args.putInt("com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_EVENT_DESCRIPTION_ID", eventDescriptionId);
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    /**
     * Must be called before onCreate for the ids to reach this instance's model.
     */
    public void setArgs(Bundle bundle) {
        mArgs = bundle;
    }
}
