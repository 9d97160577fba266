/*
 * Adapts a Retrofit REST service to the call shapes its base adapter expects, so callers get the
 * same response wrappers whatever the server API version. Most methods read the current session
 * token from the login preferences at call time and send it with the request. They then either
 * return the service call unchanged or map its body into a ListResponse, GenericResponse or
 * ContentResponse. Before sending, string fields from the older request models are parsed into the
 * int and boolean fields of the V3 models. Status responses have their partition states
 * normalized, and the video methods join several calls into one VideoData, turning relative file
 * paths into absolute URLs built from the stored server address.
 */
package com.vellenex.visonicalerts.data.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.data.model.ActiveUsersInfo;
import com.vellenex.visonicalerts.data.model.AddIpCameraRequest;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.AlarmPreview;
import com.vellenex.visonicalerts.data.model.Alert;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.CameraIdWrapper;
import com.vellenex.visonicalerts.data.model.CameraIdWrapperV3;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.DelIpCameraRequest;
import com.vellenex.visonicalerts.data.model.DeleteModeRequestBody;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DisableSirensModeWrapper;
import com.vellenex.visonicalerts.data.model.EnrollKeyfobRequest;
import com.vellenex.visonicalerts.data.model.EnrollKeyfobRequestV3;
import com.vellenex.visonicalerts.data.model.EnrollModeRequestBody;
import com.vellenex.visonicalerts.data.model.EventV3;
import com.vellenex.visonicalerts.data.model.GenericResponse;
import com.vellenex.visonicalerts.data.model.GetNodeInfoRequestBody;
import com.vellenex.visonicalerts.data.model.IpCamera;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.LoginRequest;
import com.vellenex.visonicalerts.data.model.MasterUserInfo;
import com.vellenex.visonicalerts.data.model.ModeWrapper;
import com.vellenex.visonicalerts.data.model.OnDemandVideoStatus;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionRequest;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.ProcessStatusResponse;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequest;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequestV3;
import com.vellenex.visonicalerts.data.model.SessionTokenResponse;
import com.vellenex.visonicalerts.data.model.SetBypassRequest;
import com.vellenex.visonicalerts.data.model.SetBypassRequestV3;
import com.vellenex.visonicalerts.data.model.SetDateTimeRequest;
import com.vellenex.visonicalerts.data.model.SetDeviceLocationRequestBody;
import com.vellenex.visonicalerts.data.model.SetUserCodeRequest;
import com.vellenex.visonicalerts.data.model.SetValueRequestBody;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.data.model.StatusResponse;
import com.vellenex.visonicalerts.data.model.Trouble;
import com.vellenex.visonicalerts.data.model.Versions;
import com.vellenex.visonicalerts.data.model.VideoData;
import com.vellenex.visonicalerts.data.model.VideoFile;
import com.vellenex.visonicalerts.data.model.VideoFormat;
import com.vellenex.visonicalerts.data.model.VideoFrames;
import com.vellenex.visonicalerts.data.model.WakeUpSms;
import com.vellenex.visonicalerts.data.model.ZoneWrapper;
import com.vellenex.visonicalerts.data.model.ZoneWrapperV3;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.data.restmodel.VellenexServiceV3;
import com.vellenex.visonicalerts.ui.models.EventItem;
import com.vellenex.visonicalerts.utils.CallAggregator;
import com.vellenex.visonicalerts.utils.CallMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reports IP cameras, locations and process status as available, and builds each result from one
 * service call, or from two or three calls for the video data methods.
 */
public class VellenexServiceV3Adapter extends BaseVellenexServiceAdapter {

    /**
     * Sent unchanged in both the smart-home enroll-mode and delete-mode request bodies, so both
     * modes always get the same value.
     */
    private static final int DEFAULT_ENROLL_DELETE_TIMEOUT = 5;

    /**
     * Retrofit proxy built once in the constructor; every network request in this class goes
     * through it.
     */
    protected final VellenexServiceV3 vellenexService;
    /**
     * Source of the session token, read on each call rather than cached here, so a token saved
     * after this adapter is built is still used by later requests.
     */
    @SuppressWarnings("FieldCanBeLocal")
    protected final LoginPrefs mLoginPrefs;
    protected String fullServerAddress;

    public VellenexServiceV3Adapter(LoginPrefs loginPrefs, String serverAddress, OkHttpClient okHttpClient) {
        this.mLoginPrefs = loginPrefs;
        fullServerAddress = "https://" + serverAddress;
        vellenexService = new Retrofit.Builder()
                .baseUrl(fullServerAddress + "/rest_api/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(VellenexServiceV3.class);
    }

    @Override
    public Call<Versions> version() {
        return null;
    }

    @Override
    public Call<ContentResponse> login(LoginRequest loginRequest) {
        // No session token exists yet at login, so none is sent; the mapping keeps only the token
        // string and wraps it in a ContentResponse.
        Call<SessionTokenResponse> call = vellenexService.login(loginRequest);
        return CallMapper.map(call,
                sessionTokenResponse -> new ContentResponse(sessionTokenResponse.getSessionToken()));
    }

    @Override
    public Call<ContentResponse> isPanelExists(String panelId) {
        Call<Boolean> call = vellenexService.isPanelExists(panelId);
        // Boolean.toString yields "true" or "false", so callers get the answer as content text
        // rather than as a boolean.
        return CallMapper.map(call, aBoolean -> new ContentResponse(aBoolean.toString()));
    }

    @Override
    public Call<ListResponse<Device>> allDevices() {
        // The V3 service returns a bare list; wrapIntoListResponse places it in the content field
        // that callers of the base interface read.
        Call<List<Device>> call = vellenexService.allDevices(mLoginPrefs.getSessionToken());
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoListResponse);
    }

    @Override
    public Call<ListResponse<Trouble>> troubles() {
        Call<List<Trouble>> call = vellenexService.troubles(mLoginPrefs.getSessionToken());
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoListResponse);
    }

    /**
     * These three capability flags are fixed to true for this adapter and make no request.
     */
    @Override
    public boolean isIpCamerasAvailable() {
        return true;
    }

    @Override
    public boolean isLocationsAvailable() {
        return true;
    }

    @Override
    public boolean isProcessStatusAvailable() {
        return true;
    }

    @Override
    public Call<ListResponse<Camera>> cameras() {
        Call<List<Camera>> call = vellenexService.cameras(mLoginPrefs.getSessionToken());
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoListResponse);
    }

    @Override
    public Call<ListResponse<Alert>> alerts() {
        Call<List<Alert>> call = vellenexService.alerts(mLoginPrefs.getSessionToken());
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoListResponse);
    }

    @Override
    public Call<ListResponse<EventItem>> events() {
        Call<List<EventV3>> call = vellenexService.events(mLoginPrefs.getSessionToken());
        // Each EventV3 becomes one EventItem in the same order. The list is presized to the input
        // size, so an empty event list gives a response with an empty content list.
        return CallMapper.map(call, eventV3s -> {
            ListResponse<EventItem> response = new ListResponse<>();
            List<EventItem> content = new ArrayList<>(eventV3s.size());
            for (EventV3 eventV3 : eventV3s) {
                EventItem eventItem = new EventItem(eventV3.description,
                        eventV3.datetime,
                        eventV3.video,
                        eventV3.event,
                        eventV3.label,
                        eventV3.appointment, eventV3.deviceType, eventV3.zone, eventV3.typeId);
                content.add(eventItem);
            }
            response.content = content;
            return response;
        });
    }

    @Override
    public Call<ListResponse<Alarm>> alarms() {
        Call<List<Alarm>> call = vellenexService.alarms(mLoginPrefs.getSessionToken());
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoListResponse);
    }

    @Override
    public Call<ContentResponse> isConnected() {
        // Returned as-is because the service call already produces the ContentResponse type the
        // interface expects.
        return vellenexService.isConnected(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<GenericResponse<WakeUpSms>> wakeUpSms() {
        Call<WakeUpSms> call = vellenexService.wakeUpSms(mLoginPrefs.getSessionToken());
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoGenericResponse);
    }

    @Override
    public Call<StatusResponse> status() {
        Call<StatusResponse> call = vellenexService.status(mLoginPrefs.getSessionToken());
        // Mapping through handleStatusResponse means every status result reaching callers has had
        // its partition states normalized.
        return CallMapper.map(call, this::handleStatusResponse);
    }

    @NonNull
    protected StatusResponse handleStatusResponse(StatusResponse statusResponse) {
        StatusResponse response;
        List<PartitionStatus> partitions = statusResponse.getPartitions();
        // An empty list leaves firstPartitionStatus null, and the size check below then skips the
        // single-partition branch.
        PartitionStatus firstPartitionStatus = partitions.isEmpty() ? null : partitions.get(0);
        // Example: [P1 HOME_INSTANT] gives [ALL HOME], while [P1 HOME_INSTANT, P2 AWAY] takes the
        // else branch and gives [P1 HOME, P2 AWAY]. A single partition other than P1 also takes
        // the else branch and keeps its label.
        boolean disablePartitions = partitions.size() == 1
                && Partition.P1.equals(firstPartitionStatus.getPartition());
        if (disablePartitions) {
            Status.State state = firstPartitionStatus.getState();
            if (state == null) {
                state = Status.State.UNKNOWN;
            } else if (state == Status.State.AWAY_INSTANT) {
                state = Status.State.AWAY;
            } else if (state == Status.State.HOME_INSTANT) {
                state = Status.State.HOME;
            } else if (state == Status.State.EXIT_DELAY_AWAY_INSTANT) {
                state = Status.State.EXIT_DELAY_AWAY;
            } else if (state == Status.State.EXIT_DELAY_HOME_INSTANT) {
                state = Status.State.EXIT_DELAY_HOME;
            }
            // Only the ready status is carried over from the original entry; the label is forced
            // to ALL so the single partition stands for the whole panel.
            PartitionStatus partitionStatus = new PartitionStatus(firstPartitionStatus.getReadyStatus(),
                    state,
                    Partition.ALL);
            response = new StatusResponse(statusResponse.isConnected(),
                    statusResponse.getExitDelay(),
                    Collections.singletonList(partitionStatus)
            );
        } else {
            // Working on a copy leaves the partition list of the incoming response untouched.
            List<PartitionStatus> partitionStatuses = new ArrayList<>(partitions);
            ListIterator<PartitionStatus> iterator = partitionStatuses.listIterator();
            while (iterator.hasNext()) {
                PartitionStatus partitionStatus = iterator.next();
                Status.State state = partitionStatus.getState();
                // Staying null marks a state that needs no change, so such entries keep the
                // original PartitionStatus object.
                Status.State newState = null;
                if (state == null) {
                    newState = Status.State.UNKNOWN;
                } else if (state == Status.State.AWAY_INSTANT) {
                    newState = Status.State.AWAY;
                } else if (state == Status.State.HOME_INSTANT) {
                    newState = Status.State.HOME;
                } else if (state == Status.State.EXIT_DELAY_AWAY_INSTANT) {
                    newState = Status.State.EXIT_DELAY_AWAY;
                } else if (state == Status.State.EXIT_DELAY_HOME_INSTANT) {
                    newState = Status.State.EXIT_DELAY_HOME;
                }
                if (newState != null) {
                    // remove followed by add replaces the entry at the same index. add inserts
                    // before the cursor, so the next call to next() moves on to the following
                    // original element and never revisits the replacement. remove must follow
                    // next() and come before add, as the ListIterator contract requires.
                    iterator.remove();
                    iterator.add(new PartitionStatus(partitionStatus.getReadyStatus(),
                            newState,
                            partitionStatus.getPartition()));
                }
            }
            response = new StatusResponse(statusResponse.isConnected(),
                    statusResponse.getExitDelay(),
                    partitionStatuses
            );
        }
        return response;
    }

    @Override
    public Call<VideoData> videoData(String deviceId) {
        // Combines three calls for one device: processing status, frames and the WebM file. The
        // two null slots are unused, so the combiner ignores its o3 and o4 arguments and builds
        // one VideoData from the first three results.
        return CallAggregator.aggregate(onDemandVideoStatus(deviceId),
                onDemandVideoFrames(deviceId),
                onDemandVideo(deviceId, VideoFormat.WEBM),
                null,
                null,
                (onDemandVideoStatus, onDemandVideoFrames, onDemandVideoFile1, o3, o4) -> {
                    GenericResponse<OnDemandVideoStatus> videoStatusResponse = onDemandVideoStatus;
                    GenericResponse<VideoFrames> videoFramesResponse = onDemandVideoFrames;
                    GenericResponse<VideoFile> videoFileResponse = onDemandVideoFile1;

                    VideoData videoData = new VideoData();
                    videoData.setTimestamp(videoFramesResponse.content.timestamp);
                    videoData.setLocation(videoFramesResponse.content.location);
                    String path = videoFileResponse.content.path;
                    // Null, empty or the literal text "null" in any case all become null, so
                    // callers test only one value. The null test runs first because isEmpty cannot
                    // be called on null; onDemandVideo leaves these placeholder values unprefixed,
                    // so they arrive here unchanged.
                    if (path == null || "null".equalsIgnoreCase(path) || path.isEmpty()) {
                        path = null;
                    }
                    videoData.setPath(path);
                    // A missing is_closed flag is treated as false.
                    videoData.setClosed(videoFileResponse.content.is_closed == null ? false : videoFileResponse.content.is_closed);
                    videoData.setFrames(videoFramesResponse.content.frames);
                    // Process id, frame counts, status, preview path and error message come only
                    // from the status call, not from the frames or file calls.
                    videoData.setProcessId(videoStatusResponse.content.process_id);
                    videoData.setAudioFramesCount(videoStatusResponse.content.audio_frames_count);
                    videoData.setImageFramesCount(videoStatusResponse.content.image_frames_count);
                    videoData.setTotalExpectedFramesCount(videoStatusResponse.content.total_expected_frames_count);
                    videoData.setProcessStatus(videoStatusResponse.content.process_status);
                    videoData.setPreviewPath(videoStatusResponse.content.preview_path);
                    videoData.setErrorMessage(videoStatusResponse.content.error_message);
                    return videoData;
                }
        );
    }

    @Override
    public Call<VideoData> alarmVideoData(int eventId, int cameraId) {
        // Alarm videos have no status call, so only frames and the WebM file are combined. Process
        // id, process status, preview path, error message and audio frame count are never set on
        // this VideoData.
        return CallAggregator.aggregate(
                alarmVideoFrames(eventId, cameraId),
                alarmVideo(eventId, cameraId, VideoFormat.WEBM),
                null,
                null,
                null,
                (alarmVideoFramesResponse, alarmVideoFileResponse, o2, o3, o4) -> {
                    GenericResponse<VideoFrames> videoFramesResponse = alarmVideoFramesResponse;
                    GenericResponse<VideoFile> videoFileResponse = alarmVideoFileResponse;
                    VideoData videoData = new VideoData();
                    videoData.setTimestamp(videoFramesResponse.content.timestamp);
                    videoData.setLocation(videoFramesResponse.content.location);
                    String path = videoFileResponse.content.path;
                    if (path == null || "null".equalsIgnoreCase(path) || path.isEmpty()) {
                        path = null;
                    }
                    videoData.setPath(path);
                    videoData.setClosed(videoFileResponse.content.is_closed == null ? false : videoFileResponse.content.is_closed);
                    List<String> frames = videoFramesResponse.content.frames;
                    videoData.setFrames(frames);
                    // Both the image count and the total expected count equal the number of frames
                    // received, e.g. 12 frames sets both to 12, and a null frame list sets both to
                    // 0.
                    videoData.setImageFramesCount(frames != null
                            ? frames.size()
                            : 0);
                    videoData.setTotalExpectedFramesCount(frames != null
                            ? frames.size()
                            : 0);
                    return videoData;
                });
    }


    @Override
    public Call<GenericResponse<OnDemandVideoStatus>> onDemandVideoStatus(String deviceId) {
        Call<OnDemandVideoStatus> call = vellenexService.onDemandVideoStatus(mLoginPrefs.getSessionToken(), deviceId);
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoGenericResponse);
    }

    @Override
    public Call<GenericResponse<VideoFrames>> onDemandVideoFrames(String deviceId) {
        Call<VideoFrames> call = vellenexService.onDemandVideoFrames(mLoginPrefs.getSessionToken(), deviceId);
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoGenericResponse);
    }

    @Override
    public Call<ContentResponse> makeVideo(CameraIdWrapper cameraIdWrapper) {
        // The camera id string is parsed to an int for the V3 body; non-numeric text throws
        // NumberFormatException before any request is built.
        return vellenexService.makeVideo(mLoginPrefs.getSessionToken(),
                new CameraIdWrapperV3(Integer.parseInt(cameraIdWrapper.camera_id)));
    }

    @Override
    public Call<GenericResponse<VideoFile>> onDemandVideo(String deviceId, VideoFormat videoFormat) {
        Call<VideoFile> call = vellenexService.onDemandVideo(mLoginPrefs.getSessionToken(), deviceId, videoFormat);
        return CallMapper.map(call, videoFile -> {
            GenericResponse<VideoFile> response = new GenericResponse<>();
            response.content = videoFile;
            if (videoFile != null && videoFile.path != null && !videoFile.path.isEmpty() && !"null".equalsIgnoreCase(videoFile.path)) {
                response.content.path = fullServerAddress + response.content.path;
            }
            return response;
        });
    }

    @Override
    public Call<GenericResponse<VideoFrames>> alarmVideoFrames(int eventId, int cameraId) {
        Call<VideoFrames> call = vellenexService.alarmVideoFrames(mLoginPrefs.getSessionToken(), eventId, cameraId);
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoGenericResponse);
    }

    @Override
    public Call<GenericResponse<VideoFile>> alarmVideo(int eventId, int cameraId, VideoFormat videoFormat) {
        Call<VideoFile> call = vellenexService.alarmVideo(mLoginPrefs.getSessionToken(), eventId, cameraId, videoFormat);
        return CallMapper.map(call, videoFile -> {
            GenericResponse<VideoFile> response = new GenericResponse<>();
            response.content = videoFile;
            // Same relative-path prefixing as onDemandVideo, with the same exemption for null, an
            // empty path and the text "null".
            if (videoFile != null && videoFile.path != null && !videoFile.path.isEmpty() && !"null".equalsIgnoreCase(videoFile.path)) {
                response.content.path = fullServerAddress + response.content.path;
            }
            return response;
        });
    }

    @Override
    public Call<ContentResponse> disarm(@Nullable Partition partition) {
        // A null partition is passed into the PartitionRequest unchanged; the same holds for each
        // arm method below.
        return vellenexService.disarm(mLoginPrefs.getSessionToken(), new PartitionRequest(partition));
    }

    @Override
    public Call<ContentResponse> armAway(@Nullable Partition partition) {
        return vellenexService.armAway(mLoginPrefs.getSessionToken(), new PartitionRequest(partition));
    }

    @Override
    public Call<ContentResponse> armAwayInstant(@Nullable Partition partition) {
        return vellenexService.armAwayInstant(mLoginPrefs.getSessionToken(), new PartitionRequest(partition));
    }

    @Override
    public Call<ContentResponse> armHome(@Nullable Partition partition) {
        return vellenexService.armHome(mLoginPrefs.getSessionToken(), new PartitionRequest(partition));
    }

    @Override
    public Call<ContentResponse> armHomeInstant(@Nullable Partition partition) {
        return vellenexService.armHomeInstant(mLoginPrefs.getSessionToken(), new PartitionRequest(partition));
    }

    /**
     * The sirens mode wrapper is sent as the request body without conversion.
     */
    @Override
    public Call<ProcessTokenResponse> disableSiren(DisableSirensModeWrapper part) {
        return vellenexService.disableSiren(mLoginPrefs.getSessionToken(), part);
    }

    @Override
    public Call<ResponseBody> getVideoStream(String path) {
        // The path is passed straight to the service, with no session token and no prefixing.
        return vellenexService.getVideoStream(path);
    }

    @Override
    public Call<GenericResponse<ModeWrapper>> pushOptions() {
        Call<ModeWrapper> call = vellenexService.pushOptions(mLoginPrefs.getSessionToken());
        // Does the same wrapping as wrapIntoGenericResponse, written inline.
        return CallMapper.map(call, modeWrapper -> {
            GenericResponse<ModeWrapper> response = new GenericResponse<>();
            response.content = modeWrapper;
            return response;
        });
    }

    @Override
    public Call<ContentResponse> registerPushRecipient(RegisterPushRecipientRequest registerPushRecipientRequest) {
        // Token and type pass through as they are, while the mode string is parsed to an int;
        // non-numeric text throws NumberFormatException before the call is made.
        RegisterPushRecipientRequestV3 requestV3 = new RegisterPushRecipientRequestV3(registerPushRecipientRequest.getToken(),
                registerPushRecipientRequest.getType(), Integer.parseInt(registerPushRecipientRequest.getMode()));
        Call<List<String>> call = vellenexService.registerPushRecipient(mLoginPrefs.getSessionToken(), requestV3);
        // The returned list of strings becomes a ContentResponse holding the list's toString text.
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoContentResponse);
    }

    @Override
    public Call<ListResponse<AlarmPreview>> alarmPreviews(int alertId) {
        Call<List<AlarmPreview>> call = vellenexService.alarmPreviews(mLoginPrefs.getSessionToken(), alertId);
        return CallMapper.map(call, VellenexServiceV3Adapter::wrapIntoListResponse);
    }

    @Override
    public Call<ContentResponse> removeKeyfob(ZoneWrapper zoneWrapper) {
        // The zone string is parsed to an int because the V3 body takes a numeric zone; parse
        // failures throw before any request.
        int zone = Integer.parseInt(zoneWrapper.getZone());
        ZoneWrapperV3 zoneWrapperV3 = new ZoneWrapperV3(zone);
        return vellenexService.removeKeyfob(mLoginPrefs.getSessionToken(), zoneWrapperV3);
    }

    @Override
    public Call<ContentResponse> enrollKeyfob(EnrollKeyfobRequest enrollKeyfobRequest) {
        // Only the zone is parsed to an int; the device id is copied as given.
        EnrollKeyfobRequestV3 enrollKeyfobRequestV3 = new EnrollKeyfobRequestV3(Integer.parseInt(enrollKeyfobRequest.getZone()), enrollKeyfobRequest.getDeviceId());
        return vellenexService.enrollKeyfob(mLoginPrefs.getSessionToken(), enrollKeyfobRequestV3);
    }

    @Override
    public Call<ContentResponse> setBypassZone(SetBypassRequest setBypassRequest) {
        int zone = Integer.parseInt(setBypassRequest.getZone());
        // Boolean.parseBoolean returns true only for "true" in any letter case, so null or any
        // other text sends set=false.
        boolean set = Boolean.parseBoolean(setBypassRequest.getSet());
        SetBypassRequestV3 setBypassRequestV3 = new SetBypassRequestV3(zone, set);
        return vellenexService.setBypassZone(mLoginPrefs.getSessionToken(), setBypassRequestV3);
    }

    @Override
    public Call<List<IpCamera>> ipCameras() {
        // The camera, location, user and process calls below return the service call directly,
        // because the base interface uses the same types.
        return vellenexService.ipCameras(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ResponseBody> addIpCamera(AddIpCameraRequest addIpCameraRequest) {
        return vellenexService.addIpCamera(mLoginPrefs.getSessionToken(), addIpCameraRequest);
    }

    @Override
    public Call<ResponseBody> delIpCamera(DelIpCameraRequest delIpCameraRequest) {
        return vellenexService.delIpCamera(mLoginPrefs.getSessionToken(), delIpCameraRequest);
    }

    @Override
    public Call<List<Location>> locations() {
        return vellenexService.locations(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<MasterUserInfo> isMasterUser() {
        return vellenexService.isMasterUser(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ActiveUsersInfo> activeUsersInfo() {
        return vellenexService.activeUsersInfo(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<List<ProcessStatusResponse>> processStatus(String processToken) {
        return vellenexService.processStatus(mLoginPrefs.getSessionToken(), processToken);
    }

    @Override
    public Call<ProcessTokenResponse> activateSiren() {
        // Sends the literal "application/json" as the second argument alongside the session token.
        return vellenexService.activateSiren(mLoginPrefs.getSessionToken(), "application/json");
    }

    /**
     * Wraps without copying, so the response holds the same list reference; a null list gives a
     * response with null content.
     */
    protected static <T> ListResponse<T> wrapIntoListResponse(List<T> list) {
        ListResponse<T> response = new ListResponse<>();
        response.content = list;
        return response;
    }

    /**
     * Generic counterpart of wrapIntoListResponse; it stores the same reference, and null content
     * stays null.
     */
    protected static <T> GenericResponse<T> wrapIntoGenericResponse(T content) {
        GenericResponse<T> response = new GenericResponse<>();
        response.content = content;
        return response;
    }

    /**
     * Uses the object's toString text; a null content throws NullPointerException.
     */
    protected static ContentResponse wrapIntoContentResponse(Object content) {
        return new ContentResponse(content.toString());
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDevicesStart() {
        return vellenexService.smartHomeDevicesStart(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<List<SmartHomeDeviceShortDescription>> smartHomeDevices() {
        return vellenexService.smartHomeDevices(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDeviceInfoStart(int devieceId) {
        // The device id is wrapped in a GetNodeInfoRequestBody, and the returned
        // ProcessTokenResponse is the same type returned by the other start methods here.
        return vellenexService.smartHomeDeviceInfoStart(mLoginPrefs.getSessionToken(), new GetNodeInfoRequestBody(devieceId));
    }

    @Override
    public Call<SmartHomeDevice> smartHomeDeviceInfo(int deviceId) {
        return vellenexService.smartHomeDeviceInfo(mLoginPrefs.getSessionToken(), deviceId);
    }

    @Override
    public Call<List<SmartHomeDeviceValue>> smartHomeDeviceValues(int deviceId) {
        return vellenexService.smartHomeDeviceValues(mLoginPrefs.getSessionToken(), deviceId);
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDeviceSetValue(int nodeId, int commandId, int commandVersion, String data, int index, int instance) {
        // Builds the nested request body. The code relies on the SetValueRequestBody constructor
        // creating deviceValue, node and nodeValue, since it uses them without creating them,
        // while commandClass and command are created here. The node id is written twice, at the
        // top level and in deviceValue.node.id.
        SetValueRequestBody body = new SetValueRequestBody();
        body.nodeId = nodeId;
        body.deviceValue.node.id = nodeId;
        SetValueRequestBody.DeviceValue.Node.NodeValue nodeValue = body.deviceValue.node.nodeValue;
        nodeValue.commandClass = new SetValueRequestBody.DeviceValue.Node.NodeValue.CommandClass();
        nodeValue.commandClass.command = new SetValueRequestBody.DeviceValue.Node.NodeValue.CommandClass.Command();
        nodeValue.commandClass.command.id = commandId;
        nodeValue.commandClass.command.version = commandVersion;
        nodeValue.data = data;
        nodeValue.index = index;
        nodeValue.instance = instance;

        return vellenexService.smartHomeDeviceSetValue(mLoginPrefs.getSessionToken(), body);
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDevicesEnrollMode(boolean enable) {
        // The enable flag is paired with the shared timeout constant; the delete-mode method below
        // does the same.
        return vellenexService.smartHomeDevicesEnrollMode(mLoginPrefs.getSessionToken(), new EnrollModeRequestBody(enable, DEFAULT_ENROLL_DELETE_TIMEOUT));
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDevicesDeleteMode(boolean enable) {
        return vellenexService.smartHomeDevicesDeleteMode(mLoginPrefs.getSessionToken(), new DeleteModeRequestBody(enable, DEFAULT_ENROLL_DELETE_TIMEOUT));
    }

    @Override
    public Call<ResponseBody> smartHomeDeviceSetLocation(int deviceId, int locationId) {
        // Device id and location id are wrapped in that order in the request body.
        return vellenexService.smartHomeDeviceSetLocation(mLoginPrefs.getSessionToken(),
                new SetDeviceLocationRequestBody(deviceId, locationId));
    }

    @Override
    public Call<ProcessTokenResponse> setUserCode(int userId, String code) {
        // SetUserCodeRequest takes the code first and the user id second, the reverse of this
        // method's parameter order.
        return vellenexService.setUserCode(mLoginPrefs.getSessionToken(), new SetUserCodeRequest(code, userId));
    }

    @Override
    public Call<ProcessTokenResponse> setDateTime(String dateAndTime) {
        // The date-time string is forwarded without parsing or any format check.
        return vellenexService.setDateTime(mLoginPrefs.getSessionToken(), new SetDateTimeRequest(dateAndTime));
    }
}
