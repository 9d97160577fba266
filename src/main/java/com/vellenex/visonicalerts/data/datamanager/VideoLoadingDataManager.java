/*
 * Loads data about a camera's on-demand video and an alarm event's video through service calls,
 * and caches the latest process status, frame URLs, video URI and timestamp in fields that the
 * getters return. Polling posts a runnable to a Handler every 10 seconds. Each round fires the
 * status, frames and video requests and schedules the next round while isPolling() is true. Every
 * tracked request goes through executeRequest, which stores the call in requestMap under its
 * callback's tag so clearUp can cancel calls still in flight. CancelCallback removes that entry
 * when the call succeeds or fails.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.vellenex.visonicalerts.data.model.CameraIdWrapper;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.GenericResponse;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.OnDemandVideoStatus;
import com.vellenex.visonicalerts.data.model.VideoFile;
import com.vellenex.visonicalerts.data.model.VideoFormat;
import com.vellenex.visonicalerts.data.model.VideoFrames;
import com.vellenex.visonicalerts.data.model.VideoProcessStatus;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.models.EventItem;
import com.vellenex.visonicalerts.utils.Callback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Class for managing process of loading data about event video and video itself
 */
public class VideoLoadingDataManager extends BaseStatusDataManager {

    private static final String TAG = "VideoLoadingDataManager";

    // FileProvider authority
    public static final String FILE_PROVIDER_AUTHORITY = "com.vellenex.TSTT.fileprovider";

    // delay for polling in millis
    private static final long POLING_DELAY = 10_000L;
    /**
     * Created with the no-argument constructor, so it is bound to the constructing thread's looper
     * and polling runnables run on that thread; removeCallbacksAndMessages(null) drops every
     * pending runnable.
     */
    private final Handler mHandler = new Handler();

    private VideoProcessStatus mProcessStatus;
    private List<String> mFrames;
    private String mTimestamp;
    /**
     * Boxed value set to false in the constructor so isVideoClosed can unbox it before any video
     * has loaded.
     */
    private Boolean mIsVideoClosed;
    private boolean mIsPolling = false;

    /**
     * Keyed by callback tag, so a newer request with the same tag replaces the older entry, and
     * clearUp then cancels only the newer call.
     */
    private final Map<String, Call> requestMap = new HashMap<>();

    /**
     * Set when an alarm response arrives without content; only clearUp resets it.
     */
    private boolean mCameraNoLongerAvailable = false;

    /**
     * Wall-clock millis when a delayed stop was first requested; 0 means no stop is pending.
     */
    private long mStoppingPolingScheduled = 0;

    private Uri mVideoUri;
    /**
     * Timestamp of the last video reported closed; isNewVideo compares against it.
     */
    private String mLastKnownTimestamp;
    private final Context mContext;

    public VideoLoadingDataManager(LoginPrefs loginPrefs, Context context) {
        super(context, loginPrefs);
        mIsVideoClosed = false;
        mLastKnownTimestamp = "";
        mContext = context;
    }

    public void stopPolling() {
        setPolling(false);
    }

    /**
     * Only the first request is recorded, so repeated calls don't push the deadline back; polling
     * actually stops when isPolling is next called more than 60 seconds later.
     */
    public void stopPollingDelayed() {
        if (mStoppingPolingScheduled == 0) {
            mStoppingPolingScheduled = System.currentTimeMillis();
        }
    }

    private synchronized void setPolling(boolean polling) {
        mIsPolling = polling;
    }

    /**
     * Applies a pending delayed stop as a side effect. Example: a stop scheduled at 1,000,000 ms
     * and a check at 1,061,000 ms give 61,000 > 60,000, so the flag is cleared and false is
     * returned; a check at 1,059,000 ms returns the current flag unchanged.
     */
    public synchronized boolean isPolling() {
        final long timeAfterScheduling = System.currentTimeMillis() - mStoppingPolingScheduled;

        if ((mStoppingPolingScheduled != 0) && (timeAfterScheduling > 60_000L)) {
            mStoppingPolingScheduled = 0;
            setPolling(false);
        }

        return mIsPolling;
    }

    /**
     * Cancels any pending delayed stop and removes all queued runnables, so only this camera chain
     * keeps running; the first round fires after POLING_DELAY, not immediately.
     */
    public void startPolingCamera(final String cameraId) {
        mStoppingPolingScheduled = 0;

        mHandler.removeCallbacksAndMessages(null);
        doCameraPolling(cameraId);

        setPolling(true);
    }

    /**
     * The three requests run independently and are not awaited. The next round is scheduled only
     * if isPolling() is true when this round ends, so stopPolling takes effect after at most one
     * more round of requests.
     */
    private void doCameraPolling(final String cameraId) {
        mHandler.postDelayed(() -> {
            checkOnDemandVideoStatus(cameraId);
            loadVideoFrameUrls(cameraId);
            loadVideo(cameraId);

            if (isPolling()) {
                doCameraPolling(cameraId);
            }
        }, POLING_DELAY);
    }

    /**
     * Pending runnables and any delayed stop are left in place, so calling this twice runs two
     * alarm chains side by side.
     */
    public void startPolingAlarm(final int eventId, final int cameraId) {
        mHandler.postDelayed(() -> {
            loadAlarmVideoFrames(eventId, cameraId);
            loadAlarmVideo(eventId, cameraId);

            if (isPolling()) {
                startPolingAlarm(eventId, cameraId);
            }
        }, POLING_DELAY);

        setPolling(true);
    }

    /**
     * Converts the int id to its decimal string and delegates.
     */
    public void checkOnDemandVideoStatus(final int cameraId) {
        checkOnDemandVideoStatus(String.valueOf(cameraId));
    }

    /**
     * Checks status of video request
     * @param cameraId id of camera
     */
    public void checkOnDemandVideoStatus(final String cameraId) {
        loadStarted();

        CancelCallback<GenericResponse<OnDemandVideoStatus>> callback =
                new CancelCallback<GenericResponse<OnDemandVideoStatus>>(this) {

            @Override
            public void success(GenericResponse<OnDemandVideoStatus> data) {
                // If the response has no content, the previous status is kept.
                if (data.content != null) {
                    mProcessStatus = data.content.process_status;
                }
                super.success(data);
            }

            @NonNull
            @Override
            public String getTag() {
                return "onDemandVideoStatus";
            }
        };
        executeRequest(getVellenexService().onDemandVideoStatus(cameraId), callback);
    }

    public void loadVideoFrameUrls(final String cameraId) {
        loadStarted();
        CancelCallback<GenericResponse<VideoFrames>> callback = new CancelCallback<GenericResponse<VideoFrames>>(this) {
            @Override
            public void success(GenericResponse<VideoFrames> videoFramesGenericResponse) {
                // An empty response keeps the previously cached frame list.
                if (videoFramesGenericResponse != null && videoFramesGenericResponse.content != null) {
                    mFrames = videoFramesGenericResponse.content.frames;
                }
                super.success(videoFramesGenericResponse);
            }

            @NonNull
            @Override
            public String getTag() {
                return "onDemandVideoFrames";
            }
        };

        executeRequest(getVellenexService().onDemandVideoFrames(cameraId), callback);
    }

    /**
     * Loads video from camera
     * @param cameraId camera id
     */
    public void loadVideo(final String cameraId) {
        loadStarted();

        CancelCallback<GenericResponse<VideoFile>> callback = new CancelCallback<GenericResponse<VideoFile>>(this) {
            @Override
            public void success(GenericResponse<VideoFile> videoGenericResponse) {
                // Accepts only a non-null path that isn't the text "null" in any letter case.
                // Otherwise the URI, timestamp and closed flag keep their old values and mResult
                // is left as it was.
                if ((videoGenericResponse != null) &&
                        (videoGenericResponse.content != null) &&
                        (videoGenericResponse.content.path != null) &&
                        (!"null".equalsIgnoreCase(videoGenericResponse.content.path))) {
                    mResult = Result.OK;
                    mVideoUri = Uri.parse(videoGenericResponse.content.path);
                    mTimestamp = videoGenericResponse.content.timestamp;
                    mIsVideoClosed = videoGenericResponse.content.is_closed;

                    // The timestamp is remembered only once the video is closed, so isNewVideo
                    // turns false for this video until a different timestamp arrives.
                    if (mIsVideoClosed) {
                        mLastKnownTimestamp = mTimestamp;
                    }
                }

                super.success(videoGenericResponse);
            }

            @NonNull
            @Override
            public String getTag() {
                return "onDemandVideo";
            }
        };

        // Asks for the video in WebM format, the same format the alarm request uses.
        final Call call = getVellenexService().onDemandVideo(cameraId, VideoFormat.WEBM);
        executeRequest(call, callback);
    }

    /**
     * Loads list of urls on alarm video frames
     * @param eventId id of event
     * @param cameraId id of camera which took picture
     */
    public void loadAlarmVideoFrames(final int eventId, final int cameraId) {
        loadStarted();

        CancelCallback<GenericResponse<VideoFrames>> callback = new VideoCancelCallback<GenericResponse<VideoFrames>>(this) {
            @Override
            public void success(GenericResponse<VideoFrames> videoFramesGenericResponse) {
                // handleEmptyResponse has already finished the callback for empty data, so
                // returning here avoids a second success call and reading null content.
                if (handleEmptyResponse(videoFramesGenericResponse)) return;

                mFrames = videoFramesGenericResponse.content.frames;
                super.success(videoFramesGenericResponse);
            }

            @NonNull
            @Override
            public String getTag() {
                return "alarmVideoFrames";
            }
        };

        executeRequest(getVellenexService().alarmVideoFrames(eventId, cameraId), callback);
    }

    public void loadAlarmVideo(final int eventId, final int cameraId) {
        loadStarted();

        CancelCallback<GenericResponse<VideoFile>> callback = new VideoCancelCallback<GenericResponse<VideoFile>>(this) {
            @Override
            public void success(GenericResponse<VideoFile> videoGenericResponse) {
                if (handleEmptyResponse(videoGenericResponse)) return;

                // Only the URI is updated here; timestamp and closed state come from camera video
                // alone, so isNewVideo and isVideoClosed ignore alarm video.
                mVideoUri = Uri.parse(videoGenericResponse.content.path);
                super.success(videoGenericResponse);
            }

            @NonNull
            @Override
            public String getTag() {
                return "alarmVideo";
            }
        };

        executeRequest(getVellenexService().alarmVideo(eventId, cameraId, VideoFormat.WEBM), callback);

    }

    /**
     * Requests new video from camera with specified id
     * @param cameraId id of camera
     */
    public void makeVideo(final int cameraId) {
        makeVideo(String.valueOf(cameraId));
    }

    /**
     * Requests new video from camera with specified id
     * @param cameraId id of camera
     */
    public void makeVideo(final String cameraId) {
        loadStarted();

        CancelCallback<ContentResponse> callback = new CancelCallback<ContentResponse>(this) {
            @Override
            public void success(ContentResponse contentResponse) {
                // Clears the old status so a result from an earlier request isn't read as this
                // one's, then restarts camera polling; the first status check comes 10 seconds
                // later.
                mProcessStatus = null;
                startPolingCamera(cameraId);

                super.success(contentResponse);
            }

            @Override
            protected void failure() {
                // Shows the server's error as a short toast only when a message exists.
                if (getErrorMessage() != null) {
                    Toast.makeText(mContext, getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                super.failure();
            }

            @NonNull
            @Override
            public String getTag() {
                return "makeVideo";
            }
        };

        final Call call = getVellenexService().makeVideo(new CameraIdWrapper(cameraId));
        executeRequest(call, callback);
    }

    /**
     * The call is stored under its tag before enqueueing, so the entry is already in place when
     * the callback removes it.
     */
    public <T> void executeRequest(Call<T> call, CancelCallback<T> callback) {
        final String tag = callback.getTag();
        requestMap.put(tag, call);
        call.enqueue(callback);
    }

    public VideoProcessStatus getProcessStatus() {
        return mProcessStatus;
    }

    public List<String> getFrames() {
        return mFrames;
    }

    public String getTimestamp() {
        return mTimestamp;
    }


    /**
     * Unboxes mIsVideoClosed.
     */
    public boolean isVideoClosed() {
        return mIsVideoClosed;
    }

    public boolean isCameraAvailable() {
        return !mCameraNoLongerAvailable;
    }

    /**
     * Clears only the frame list; status, URI and timestamp stay cached.
     */
    public void invalidateData() {
        mFrames = null;
    }

    public void clearUp() {
        mHandler.removeCallbacksAndMessages(null);

        // Iterates over a copy of the keys because entries are removed inside the loop; removing
        // while iterating the live key set would throw ConcurrentModificationException.
        Set<String> set = new HashSet<>(requestMap.keySet());

        for (String tag : set) {
            requestMap.get(tag).cancel();
            requestMap.remove(tag);
        }

        // mVideoUri, mIsVideoClosed and mLastKnownTimestamp are not reset, so isNewVideo still
        // compares against the last closed video.
        mProcessStatus = null;
        mFrames = null;
        mIsPolling = false;
        mStoppingPolingScheduled = 0;
        mTimestamp = null;
        mCameraNoLongerAvailable = false;
        resetLoadingCount();
    }

    /**
     * Fetches the whole event list and scans it for eventId. The first match goes to
     * callback.success; if none matches, callback.failed receives mErrorMessage. The call is
     * enqueued directly, not through executeRequest, so clearUp cannot cancel it.
     */
    public void getEvent(final int eventId, final Callback<EventItem> callback) {
        loadStarted();

        getVellenexService().events().enqueue(new BaseCallback<ListResponse<EventItem>>(this) {
            @Override
            protected void success(ListResponse<EventItem> listListResponse) {
                // Base handling runs before the search, so it is complete before the caller's
                // callback fires.
                super.success(listListResponse);

                for (EventItem eventItem : listListResponse.content) {
                    if (eventItem.getEventId() == eventId) {
                        callback.success(eventItem);
                        return;
                    }
                }

                callback.failed(mErrorMessage);
            }

            @Override
            protected void failure() {
                super.failure();
                callback.failed(mErrorMessage);
            }
        });
    }

    public Uri getVideoUri() {
        return mVideoUri;
    }

    /**
     * Compares ignoring case. Example: with mLastKnownTimestamp "" and mTimestamp "abc" the result
     * is true; once a closed video sets both to "abc" it is false. A null mTimestamp makes
     * equalsIgnoreCase return false, so the result is true.
     */
    public boolean isNewVideo() {
        return !mLastKnownTimestamp.equalsIgnoreCase(mTimestamp);
    }

    /**
     * Keeps requestMap limited to calls still in flight by removing its tag on success or failure
     * before the base handling runs; subclass overrides must call super.
     */
    private static abstract class CancelCallback<T> extends BaseCallback<T> {

        private final VideoLoadingDataManager mDataManager;

        private CancelCallback(VideoLoadingDataManager dataManager) {
            super(dataManager);
            mDataManager = dataManager;
        }

        @CallSuper
        @Override
        protected void success(T data) {
            mDataManager.requestMap.remove(getTag());
            super.success(data);
        }

        @CallSuper
        @Override
        protected void failure() {
            mDataManager.requestMap.remove(getTag());
            super.failure();
        }

        /**
         * The tag doubles as the requestMap key, so two request kinds that share a tag overwrite
         * each other's entry.
         */
        @NonNull
        abstract public String getTag();

    }

    /**
     * Adds empty-response handling for alarm requests, marking the camera unavailable when no
     * content comes back.
     */
    private static abstract class VideoCancelCallback<T extends GenericResponse> extends CancelCallback<T> {

        /**
         * Holds its own reference because the one in CancelCallback is private.
         */
        private final VideoLoadingDataManager mDataManager;

        private VideoCancelCallback(VideoLoadingDataManager dataManager) {
            super(dataManager);
            mDataManager = dataManager;
        }

        /**
         * Returns {@code true} if response was empty; then the camera is marked as no longer
         * available and the request is finished. Otherwise returns false
         * @param data data received from server
         * @return {@code true} if response was empty, otherwise false
         */
        protected boolean handleEmptyResponse(T data) {
            boolean handled = false;

            // super.success here is CancelCallback's, so even for empty data the tag is removed
            // from requestMap and base handling runs.
            if ((data == null) || (data.content == null)) {
                handled = true;
                mDataManager.mCameraNoLongerAvailable = true;
                super.success(data);
            }
            return handled;
        }

    }
}
