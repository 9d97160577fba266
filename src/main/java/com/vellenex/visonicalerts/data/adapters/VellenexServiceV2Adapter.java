/*
 * Adapts the version 2 REST API to the app's common adapter contract. The constructor builds a
 * Retrofit client rooted at the server's rest_api path, and most methods forward to the generated
 * VellenexServiceV2 proxy with the session token read from LoginPrefs at the moment the Call is
 * built. Where the server's shapes differ from what the app expects, the returned Call is wrapped
 * with CallMapper, whose function rebuilds the body: events become EventItem, the status becomes a
 * one-partition StatusResponse, and relative video paths become absolute URLs. Several video calls
 * are also joined with CallAggregator into one VideoData. fullServerAddress is set once and is
 * used by both the base URL and the path rewriting.
 */
package com.vellenex.visonicalerts.data.adapters;

import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.AlarmPreview;
import com.vellenex.visonicalerts.data.model.Alert;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.CameraIdWrapper;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DisableSirensModeWrapper;
import com.vellenex.visonicalerts.data.model.EnrollKeyfobRequest;
import com.vellenex.visonicalerts.data.model.EventV2;
import com.vellenex.visonicalerts.data.model.GenericResponse;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.LoginRequest;
import com.vellenex.visonicalerts.data.model.ModeWrapper;
import com.vellenex.visonicalerts.data.model.OnDemandVideoStatus;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequest;
import com.vellenex.visonicalerts.data.model.SetBypassRequest;
import com.vellenex.visonicalerts.data.model.SetDateTimeRequest;
import com.vellenex.visonicalerts.data.model.SetUserCodeRequest;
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
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.data.restmodel.VellenexServiceV2;
import com.vellenex.visonicalerts.ui.models.EventItem;
import com.vellenex.visonicalerts.utils.CallAggregator;
import com.vellenex.visonicalerts.utils.CallMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VellenexServiceV2Adapter extends BaseVellenexServiceAdapter {

    /**
     * Retrofit-generated proxy; each of its methods returns a new Call that is not run until the
     * caller executes or enqueues it.
     */
    private final VellenexServiceV2 vellenexService;

    /**
     * Source of the session token; it is read again each time a request is built rather than
     * cached, so a token stored after a later login is used by Calls built afterwards.
     */
    private final LoginPrefs mLoginPrefs;

    private String fullServerAddress;

    public VellenexServiceV2Adapter(LoginPrefs loginPrefs, String serverAddress, OkHttpClient okHttpClient) {
        mLoginPrefs = loginPrefs;
        fullServerAddress = "https://" + serverAddress;

        // Retrofit requires a base URL ending in a slash, which the trailing slash of /rest_api/
        // provides; the endpoint paths declared in VellenexServiceV2 resolve beneath it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(fullServerAddress + "/rest_api/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        vellenexService = retrofit.create(VellenexServiceV2.class);
    }

    /**
     * This adapter reports IP cameras, locations and process status as unavailable, so callers
     * that check these flags learn the features are absent for this server version.
     */
    @Override
    public boolean isIpCamerasAvailable() {
        return false;
    }

    @Override
    public boolean isLocationsAvailable() {
        return false;
    }

    @Override
    public boolean isProcessStatusAvailable() {
        return false;
    }

    @Override
    public Call<Versions> version() {
        return null;
    }

    @Override
    public Call<ContentResponse> login(LoginRequest loginRequest) {

        // The login fields travel as a map keyed by the server's parameter names; a null getter
        // value is stored as is, since HashMap accepts null values.
        Map<String, String> loginParams = new HashMap<>();

        loginParams.put("panel_web_name", loginRequest.getPanelWebName());
        loginParams.put("user_code", loginRequest.getUserCode());
        loginParams.put("user_id", loginRequest.getUserId());

        return vellenexService.login(loginParams);
    }

    /**
     * Unlike most calls here, this one sends no session token, so it does not depend on a prior
     * login.
     */
    @Override
    public Call<ContentResponse> isPanelExists(String panelId) {
        return vellenexService.isPanelExists(panelId);
    }

    @Override
    public Call<ListResponse<Device>> allDevices() {
        return vellenexService.allDevices(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ListResponse<Trouble>> troubles() {
        return vellenexService.troubles(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ListResponse<Camera>> cameras() {
        return vellenexService.cameras(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ListResponse<Alert>> alerts() {
        return vellenexService.alerts(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ListResponse<EventItem>> events() {
        // The server returns EventV2 entries; the mapping function copies six of their fields into
        // EventItem in the constructor's argument order, keeping list order and size.
        Call<ListResponse<EventV2>> events = vellenexService.events(mLoginPrefs.getSessionToken());
        return CallMapper.map(events, o -> {
            // The function receives an untyped object, hence the raw casts; content must be
            // non-null, as its size is read to presize the new list.
            ListResponse response = (ListResponse) o;
            ListResponse<EventItem> result = new ListResponse<EventItem>();
            List<EventItem> eventItems = new ArrayList<>(response.content.size());
            for (Iterator iterator = response.content.iterator(); iterator.hasNext(); ) {
                EventV2 event = (EventV2) iterator.next();
                EventItem eventItem = new EventItem(
                        event.description,
                        event.datetime,
                        event.video,
                        event.event,
                        event.label,
                        event.appointment);
                eventItems.add(eventItem);
            }
            result.content = eventItems;
            return result;
        });
    }

    @Override
    public Call<ListResponse<Alarm>> alarms() {
        return vellenexService.alarms(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ContentResponse> isConnected() {
        return vellenexService.isConnected(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<GenericResponse<WakeUpSms>> wakeUpSms() {
        return vellenexService.wakeUpSms(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<StatusResponse> status() {
        // The v2 status has no partitions, so it is folded into a single PartitionStatus for
        // Partition.ALL to fit the multi-partition StatusResponse shape.
        return CallMapper.map(vellenexService.status(mLoginPrefs.getSessionToken()),
                o -> {
                    GenericResponse response = (GenericResponse) o;

                    Status status = (Status) response.content;

                    List<PartitionStatus> partitionStatusList = new ArrayList<>(1);

                    // Ready is true only when ready_status equals READY; a missing state falls
                    // back to UNKNOWN, so the partition's state is never null.
                    PartitionStatus partitionStatus = new PartitionStatus(
                            status.ready_status.equals(Status.ReadyStatus.READY),
                            status.state == null ? Status.State.UNKNOWN : status.state,
                            Partition.ALL
                    );

                    partitionStatusList.add(partitionStatus);

                    // Connected is true only when is_connected equals CONNECTED; exit_delay is
                    // passed through unchanged.
                    return new StatusResponse(
                            status.is_connected.equals(Status.ConnectedStatus.CONNECTED),
                            status.exit_delay,
                            partitionStatusList
                    );
                });
    }

    @Override
    public Call<VideoData> videoData(String cameraId) {

        // Three requests are joined; the two null slots fill CallAggregator's five-call signature,
        // and the combiner ignores their parameters. The file comes from onDemandVideo, so its
        // path is already absolute when it reaches the combiner.
        return CallAggregator.aggregate(
                onDemandVideoStatus(cameraId),
                onDemandVideoFrames(cameraId),
                onDemandVideo(cameraId, VideoFormat.WEBM),
                null,
                null,
                (statusObject, framesObject, fileObject, unusedResponse4, unusedResponse5) -> {
                    // The combiner's parameters arrive in the order the calls were passed: status,
                    // frames, then file.
                    GenericResponse onDemandVideoStatus = (GenericResponse) statusObject;
                    GenericResponse videoFrames = (GenericResponse) framesObject;
                    GenericResponse videoFile = (GenericResponse) fileObject;
                    VideoData videoData = new VideoData();
                    VideoFrames framesContent = (VideoFrames) videoFrames.content;
                    // Each part is optional: a null content leaves the matching VideoData fields
                    // at their defaults, so a partly finished recording still yields a result.
                    if (framesContent != null) {
                        videoData.setTimestamp(framesContent.timestamp);
                        videoData.setLocation(framesContent.location);
                        videoData.setFrames(framesContent.frames);
                    }
                    VideoFile videoContent = (VideoFile) videoFile.content;
                    if (videoContent != null) {
                        String path = videoContent.path;
                        // The literal string "null" in any letter case, and the empty string, are
                        // treated like a missing path, so callers only need to test for null.
                        if (path == null || "null".equalsIgnoreCase(path) || path.isEmpty()) {
                            path = null;
                        }
                        videoData.setPath(path);
                        // A missing is_closed counts as not closed.
                        videoData.setClosed(videoContent.is_closed == null ? false : videoContent.is_closed);
                    }
                    OnDemandVideoStatus videoStatusContent = (OnDemandVideoStatus) onDemandVideoStatus.content;
                    if (videoStatusContent != null) {
                        videoData.setProcessId(videoStatusContent.process_id);
                        videoData.setAudioFramesCount(videoStatusContent.audio_frames_count);
                        videoData.setImageFramesCount(videoStatusContent.image_frames_count);
                        videoData.setTotalExpectedFramesCount(videoStatusContent.total_expected_frames_count);
                        videoData.setProcessStatus(videoStatusContent.process_status);
                        videoData.setPreviewPath(videoStatusContent.preview_path);
                        videoData.setErrorMessage(videoStatusContent.error_message);
                    }
                    return videoData;
                }
        );
    }

    @Override
    public Call<VideoData> alarmVideoData(int eventId, int cameraId) {

        // Only frames and file are fetched here, with no status call, so the frame counts below
        // are taken from the frame list itself.
        return CallAggregator.aggregate(
                alarmVideoFrames(eventId, cameraId),
                alarmVideo(eventId, cameraId, VideoFormat.WEBM),
                null,
                null,
                null,
                (framesObject, fileObject, unusedResponse3, unusedResponse4, unusedResponse5) -> {
                    GenericResponse videoFrames = (GenericResponse) framesObject;
                    GenericResponse videoFile = (GenericResponse) fileObject;
                    VideoData videoData = new VideoData();
                    // Both responses must carry content, because their content is dereferenced
                    // directly with no null check.
                    videoData.setTimestamp(((VideoFrames) videoFrames.content).timestamp);
                    videoData.setLocation(((VideoFrames) videoFrames.content).location);
                    String path = ((VideoFile) videoFile.content).path;
                    if (path == null || "null".equalsIgnoreCase(path) || path.isEmpty()) {
                        path = null;
                    }
                    videoData.setPath(path);
                    videoData.setClosed(((VideoFile) videoFile.content).is_closed == null
                            ? false : ((VideoFile) videoFile.content).is_closed);
                    List<String> frames = ((VideoFrames) videoFrames.content).frames;
                    videoData.setFrames(frames);
                    // With no status call, the image count and the expected count both equal the
                    // frame list size; for example, 12 frames gives 12 of 12, and a null list
                    // gives 0 and 0.
                    videoData.setImageFramesCount(frames != null ? frames.size() : 0);
                    videoData.setTotalExpectedFramesCount(frames != null ? frames.size() : 0);
                    return videoData;
                }
        );
    }

    @Override
    public Call<GenericResponse<OnDemandVideoStatus>> onDemandVideoStatus(String cameraId) {
        return vellenexService.onDemandVideoStatus(mLoginPrefs.getSessionToken(), cameraId);
    }

    @Override
    public Call<GenericResponse<VideoFrames>> onDemandVideoFrames(String cameraId) {
        return vellenexService.onDemandVideoFrames(mLoginPrefs.getSessionToken(), cameraId);
    }

    @Override
    public Call<ContentResponse> makeVideo(CameraIdWrapper cameraId) {
        return vellenexService.makeVideo(mLoginPrefs.getSessionToken(), cameraId);
    }

    @Override
    public Call<GenericResponse<VideoFile>> onDemandVideo(String cameraId, VideoFormat videoFormat) {
        return CallMapper.map(
                vellenexService.onDemandVideo(mLoginPrefs.getSessionToken(), cameraId, videoFormat),
                (responseObject) -> {
                    GenericResponse response = (GenericResponse) responseObject;
                    GenericResponse<VideoFile> videoFileGenericResponse = new GenericResponse<>();
                    // The cast assigns the same VideoFile object, so the path is changed on the
                    // content object taken from the server's response.
                    videoFileGenericResponse.content = (VideoFile) response.content;
                    if ((response.content != null) && (((VideoFile) response.content).path != null)
                            && (!"null".equalsIgnoreCase(((VideoFile) response.content).path))
                            && !((VideoFile) response.content).path.isEmpty()) {
                        videoFileGenericResponse.content.path = fullServerAddress + videoFileGenericResponse.content.path;
                    }
                    return videoFileGenericResponse;
                });
    }

    @Override
    public Call<GenericResponse<VideoFrames>> alarmVideoFrames(int eventId, int cameraId) {
        return vellenexService.alarmVideoFrames(mLoginPrefs.getSessionToken(), eventId, cameraId);
    }

    @Override
    public Call<GenericResponse<VideoFile>> alarmVideo(int eventId, int cameraId, VideoFormat videoFormat) {
        return CallMapper.map(
                vellenexService.alarmVideo(mLoginPrefs.getSessionToken(), eventId, cameraId, videoFormat),
                (responseObject) -> {
                    // This is the same path rewriting as in onDemandVideo, applied to the alarm
                    // event's clip.
                    GenericResponse response = (GenericResponse) responseObject;
                    GenericResponse<VideoFile> videoFileGenericResponse = new GenericResponse<>();
                    videoFileGenericResponse.content = (VideoFile) response.content;
                    if ((response.content != null) && (((VideoFile) response.content).path != null)
                            && (!"null".equalsIgnoreCase(((VideoFile) response.content).path))
                            && !((VideoFile) response.content).path.isEmpty()) {
                        videoFileGenericResponse.content.path = fullServerAddress + videoFileGenericResponse.content.path;
                    }
                    return videoFileGenericResponse;
                });
    }

    @Override
    public Call<ContentResponse> disarm(@Nullable Partition partition) {
        // The partition argument is not sent, since the v2 arm and disarm calls take only the
        // token; this matches the single Partition.ALL that status() reports.
        return vellenexService.disarm(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ContentResponse> armAway(@Nullable Partition partition) {
        return vellenexService.armAway(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ContentResponse> armAwayInstant(@Nullable Partition partition) {
        return vellenexService.armAwayInstant(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ContentResponse> armHome(@Nullable Partition partition) {
        return vellenexService.armHome(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ContentResponse> armHomeInstant(@Nullable Partition partition) {
        return vellenexService.armHomeInstant(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ProcessTokenResponse> disableSiren(DisableSirensModeWrapper mode) {
        Call<ContentResponse> contentResponseCall
                = vellenexService.disableSiren(mLoginPrefs.getSessionToken(), mode);
        // Whatever the server body holds, the result is replaced by a ProcessTokenResponse holding
        // an empty string.
        return CallMapper.map(contentResponseCall, (o) -> new ProcessTokenResponse(""));
    }

    @Override
    public Call<ResponseBody> getVideoStream(String path) {
        // The path is handed to the service unchanged and no session token is attached; paths
        // produced by onDemandVideo or alarmVideo are already absolute.
        return vellenexService.getVideoStream(path);
    }

    @Override
    public Call<GenericResponse<ModeWrapper>> pushOptions() {
        return vellenexService.pushOptions(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ContentResponse> registerPushRecipient(RegisterPushRecipientRequest request) {
        return vellenexService.registerPushRecipient(mLoginPrefs.getSessionToken(), request);
    }

    @Override
    public Call<ListResponse<AlarmPreview>> alarmPreviews(int eventId) {
        return vellenexService.alarmPreviews(mLoginPrefs.getSessionToken(), eventId);
    }

    @Override
    public Call<ContentResponse> removeKeyfob(ZoneWrapper zoneWrapper) {
        return vellenexService.removeKeyfob(mLoginPrefs.getSessionToken(), zoneWrapper);
    }

    @Override
    public Call<ContentResponse> enrollKeyfob(EnrollKeyfobRequest enrollKeyfobRequest) {
        return vellenexService.enrollKeyfob(mLoginPrefs.getSessionToken(), enrollKeyfobRequest);
    }

    @Override
    public Call<ContentResponse> setBypassZone(SetBypassRequest enrollKeyfobRequest) {
        return vellenexService.setBypassZone(mLoginPrefs.getSessionToken(), enrollKeyfobRequest);
    }

    @Override
    public Call<ProcessTokenResponse> setUserCode(int userId, String userCode) {
        Call<GenericResponse<ProcessTokenResponse>> userCodeResponse
                = vellenexService.setUserCode(mLoginPrefs.getSessionToken(), new SetUserCodeRequest(userCode, userId));
        // The mapping unwraps the GenericResponse so callers receive the ProcessTokenResponse
        // directly, or null when the response has no content.
        return CallMapper.map(userCodeResponse, (responseObject) -> {
            GenericResponse response = (GenericResponse) responseObject;
            return (ProcessTokenResponse) response.content;
        });
    }

    @Override
    public Call<ProcessTokenResponse> setDateTime(String time) {
        // The time string is sent exactly as given, with no formatting or validation here; the
        // reply is unwrapped the same way as in setUserCode.
        Call<GenericResponse<ProcessTokenResponse>> dateTimeResponse
                = vellenexService.setDateTime(mLoginPrefs.getSessionToken(), new SetDateTimeRequest(time));
        return CallMapper.map(dateTimeResponse, (responseObject) -> {
            GenericResponse response = (GenericResponse) responseObject;
            return (ProcessTokenResponse) response.content;
        });
    }
}
