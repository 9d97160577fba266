/*
 * Declares the 3.0 REST API as a Retrofit interface. Each method maps one HTTP endpoint to a Call,
 * and the Call sends nothing until execute() or enqueue() is called. Relative paths are resolved
 * against the Retrofit base URL. Every method except login, isPanelExists and getVideoStream sends
 * the session token in the Session-Token header. Many commands return a ProcessTokenResponse
 * rather than their result, and processStatus takes tokens in its process_tokens query. The
 * interface holds no state, and each method invocation builds a fresh Call.
 */
package com.vellenex.visonicalerts.data.restmodel;

import com.vellenex.visonicalerts.data.model.ActiveUsersInfo;
import com.vellenex.visonicalerts.data.model.AddIpCameraRequest;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.AlarmPreview;
import com.vellenex.visonicalerts.data.model.Alert;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.CameraIdWrapperV3;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.DelIpCameraRequest;
import com.vellenex.visonicalerts.data.model.DeleteModeRequestBody;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DisableSirensModeWrapper;
import com.vellenex.visonicalerts.data.model.EnableDriverRequestBody;
import com.vellenex.visonicalerts.data.model.EnrollKeyfobRequestV3;
import com.vellenex.visonicalerts.data.model.EnrollModeRequestBody;
import com.vellenex.visonicalerts.data.model.EventV3;
import com.vellenex.visonicalerts.data.model.GetNodeInfoRequestBody;
import com.vellenex.visonicalerts.data.model.IpCamera;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.LoginRequest;
import com.vellenex.visonicalerts.data.model.MasterUserInfo;
import com.vellenex.visonicalerts.data.model.ModeWrapper;
import com.vellenex.visonicalerts.data.model.OnDemandVideoStatus;
import com.vellenex.visonicalerts.data.model.PartitionRequest;
import com.vellenex.visonicalerts.data.model.ProcessStatusResponse;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequestV3;
import com.vellenex.visonicalerts.data.model.SessionTokenResponse;
import com.vellenex.visonicalerts.data.model.SetBypassRequestV3;
import com.vellenex.visonicalerts.data.model.SetDateTimeRequest;
import com.vellenex.visonicalerts.data.model.SetDeviceLocationRequestBody;
import com.vellenex.visonicalerts.data.model.SetUserCodeRequest;
import com.vellenex.visonicalerts.data.model.SetValueRequestBody;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.model.StatusResponse;
import com.vellenex.visonicalerts.data.model.Trouble;
import com.vellenex.visonicalerts.data.model.VideoFile;
import com.vellenex.visonicalerts.data.model.VideoFormat;
import com.vellenex.visonicalerts.data.model.VideoFrames;
import com.vellenex.visonicalerts.data.model.WakeUpSms;
import com.vellenex.visonicalerts.data.model.ZoneWrapperV3;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Retrofit interface for API V3.
 */
public interface VellenexServiceV3 {
    // -- Authentication-Controller --

    @GET("3.0/status")
    Call<StatusResponse> status(@Header("Session-Token") String token);

    /**
     * Like every GET here, parameters travel only in headers or the query string, never in a body.
     */
    @GET("3.0/is_master_user")
    Call<MasterUserInfo> isMasterUser(@Header("Session-Token") String token);
    @POST("3.0/login")
    Call<SessionTokenResponse> login(@Body LoginRequest loginRequest);

    // -- Event-Controller --

    @GET("3.0/events")
    Call<List<EventV3>> events(@Header("Session-Token") String token);

    // -- Setup-Controller --

    @GET("3.0/is_connected")
    Call<ContentResponse> isConnected(@Header("Session-Token") String token);

    /**
     * Needs no session token. The panel web name goes in the query, and a null value drops the
     * parameter from the URL rather than sending it empty.
     */
    @GET("3.0/is_panel_exists")
    Call<Boolean> isPanelExists(@Query("panel_web_name") String panelWebName);

    // -- WakeUp-Controller --

    @GET("3.0/wakeup_sms")
    Call<WakeUpSms> wakeUpSms(@Header("Session-Token") String token);

    // -- Alarms-Controller --

    @GET("3.0/alarms")
    Call<List<Alarm>> alarms(@Header("Session-Token") String token);

    /**
     * Returns the whole list in one response, since this interface offers no paging parameters.
     */
    @GET("3.0/alerts")
    Call<List<Alert>> alerts(@Header("Session-Token") String token);

    /**
     * Decodes into a single ActiveUsersInfo object rather than a list.
     */
    @GET("3.0/active_users_info")
    Call<ActiveUsersInfo> activeUsersInfo(@Header("Session-Token") String token);


    // -- Troubles-Controller --

    @GET("3.0/troubles")
    Call<List<Trouble>> troubles(@Header("Session-Token") String token);

    /**
     * event_id and camera_id are primitive ints, so both are always present in the URL. Retrofit's
     * string conversion, toString() unless a converter factory supplies one, turns the VideoFormat
     * into query text.
     */
    @GET("3.0/alarm_video")
    Call<VideoFile> alarmVideo(@Header("Session-Token") String token, @Query("event_id") int event_id, @Query("camera_id") int camera_id, @Query("video_format") VideoFormat video_format);

    /**
     * The sensor_number argument is sent under the camera_id query key. Unlike in alarmVideo, the
     * camera id is a String here, so a null value omits it.
     */
    @GET("3.0/on_demand_video")
    Call<VideoFile> onDemandVideo(@Header("Session-Token") String token, @Query("camera_id") String sensor_number, @Query("video_format") VideoFormat video_format);

    /**
     * Retrieves a stream of a video by path.
     *
     * @param path the relative path to the content (for example alarm video), resolved two levels above "3.0/".
     * @return video content as stream.
     */
    @Streaming
    @GET("3.0/../../{path}")
    Call<ResponseBody> getVideoStream(@Path(value="path", encoded = true) String path);

    /**
     * Frames counterpart of alarmVideo, keyed by the same event and camera ints but without a
     * video format.
     */
    @GET("3.0/alarm_video_frames")
    Call<VideoFrames> alarmVideoFrames(@Header("Session-Token") String token, @Query("event_id") int event_id, @Query("camera_id") int camera_id);

    /**
     * On-demand counterpart of alarmVideoFrames, which needs no event id, only the String camera
     * id.
     */
    @GET("3.0/on_demand_video_frames")
    Call<VideoFrames> onDemandVideoFrames(@Header("Session-Token") String token, @Query("camera_id") String camera_id);

    /**
     * Keyed by the same String camera_id query as onDemandVideoFrames.
     */
    @GET("3.0/on_demand_video_status")
    Call<OnDemandVideoStatus> onDemandVideoStatus(@Header("Session-Token") String token, @Query("camera_id") String camera_id);

    /**
     * Each arm and disarm call posts a PartitionRequest body and gets back a ContentResponse
     * rather than a process token.
     */
    @POST("3.0/arm_away")
    Call<ContentResponse> armAway(@Header("Session-Token") String token, @Body PartitionRequest partitionRequest);

    /**
     * Same request and reply shape as armAway, and only the path differs.
     */
    @POST("3.0/arm_away_instant")
    Call<ContentResponse> armAwayInstant(@Header("Session-Token") String token, @Body PartitionRequest partitionRequest);

    /**
     * Home variant, whose body and reply types match armAway.
     */
    @POST("3.0/arm_home")
    Call<ContentResponse> armHome(@Header("Session-Token") String token, @Body PartitionRequest partitionRequest);

    /**
     * Instant home variant, with the same PartitionRequest body as the other arm calls.
     */
    @POST("3.0/arm_home_instant")
    Call<ContentResponse> armHomeInstant(@Header("Session-Token") String token, @Body PartitionRequest partitionRequest);

    /**
     * Uses the same PartitionRequest body as the arm calls, so one request object shape serves
     * both arming and disarming.
     */
    @POST("3.0/disarm")
    Call<ContentResponse> disarm(@Header("Session-Token") String token, @Body PartitionRequest partitionRequest);

    /**
     * Bypass posts its own V3 request type, and the reply is a ContentResponse like the arm calls.
     */
    @POST("3.0/set_bypass_zone")
    Call<ContentResponse> setBypassZone(@Header("Session-Token") String token, @Body SetBypassRequestV3 setBypassRequest);

    /**
     * The camera id travels in a CameraIdWrapperV3 body, unlike the video GETs that take it as a
     * query value.
     */
    @POST("3.0/make_video")
    Call<ContentResponse> makeVideo(@Header("Session-Token") String token, @Body CameraIdWrapperV3 cameraIdWrapper);

    /**
     * Returns a process token rather than a finished result. The V4 setDateTime posts the same
     * SetDateTimeRequest type.
     */
    @POST("3.0/set_date_time")
    Call<ProcessTokenResponse> setDateTime(@Header("Session-Token") String token, @Body SetDateTimeRequest requestBody);

    @POST("3.0/activate_siren")
    Call<ProcessTokenResponse> activateSiren(@Header("Session-Token") String token, @Header("Content-Type") String contentType);

    /**
     * Unlike activateSiren, this posts a DisableSirensModeWrapper body, and the reply is again a
     * process token.
     */
    @POST("3.0/disable_siren")
    Call<ProcessTokenResponse> disableSiren(@Header("Session-Token") String token, @Body DisableSirensModeWrapper requestBody);

    /**
     * The answer is the list of registered push recipients (their tokens).
     */
    @POST("3.0/register_push_recipient")
    Call<List<String>> registerPushRecipient(@Header("Session-Token") String token, @Body RegisterPushRecipientRequestV3 registerPushRecipientRequest);

    /**
     * Reads push options as a ModeWrapper, while registration itself goes through
     * registerPushRecipient.
     */
    @GET("3.0/push_options")
    Call<ModeWrapper> pushOptions(@Header("Session-Token") String token);

    /**
     * All tokens travel in the single process_tokens query string, so the caller builds that one
     * string. A null value drops the parameter.
     */
    @GET("3.0/process_status")
    Call<List<ProcessStatusResponse>> processStatus(@Header("Session-Token") String token, @Query("process_tokens") String tokenList);

    // -- Camera-Controller --

    @GET("3.0/cameras")
    Call<List<Camera>> cameras(@Header("Session-Token") String token);


    // -- IpCamera-Controller --
    @POST("3.0/add_ip_camera")
    Call<ResponseBody> addIpCamera(@Header("Session-Token") String token, @Body AddIpCameraRequest addIpCameraRequest);

    /**
     * Like addIpCamera, the reply is the raw ResponseBody with no model decoding.
     */
    @POST("3.0/del_ip_camera")
    Call<ResponseBody> delIpCamera(@Header("Session-Token") String token, @Body DelIpCameraRequest delIpCameraRequest);

    /**
     * Lists IP cameras as IpCamera, a type separate from the Camera list returned by cameras.
     */
    @GET("3.0/ip_cameras")
    Call<List<IpCamera>> ipCameras(@Header("Session-Token") String token);

    /**
     * The event id is a primitive int query value, so it is always present in the URL.
     */
    @GET("3.0/alarm_previews")
    Call<List<AlarmPreview>> alarmPreviews(@Header("Session-Token") String sessionToken, @Query("event_id") int event_id);

    // -- Locations-Controller --
    @GET("3.0/locations")
    Call<List<Location>> locations(@Header("Session-Token") String token);

    // -- All-Devices-Controller --
    @GET("3.0/all_devices")
    Call<List<Device>> allDevices(@Header("Session-Token") String token);

    // -- Key Fobs --
    @POST("3.0/enroll_keyfob")
    Call<ContentResponse> enrollKeyfob(@Header("Session-Token") String token, @Body EnrollKeyfobRequestV3 enrollKeyfobRequest);

    /**
     * Identifies the keyfob by a ZoneWrapperV3 body rather than by the enroll request type.
     */
    @POST("3.0/remove_keyfob")
    Call<ContentResponse> removeKeyfob(@Header("Session-Token") String token, @Body ZoneWrapperV3 zoneWrapper);

    /**
     * Returns a process token, and the V4 interface posts the same SetUserCodeRequest.
     */
    @POST("3.0/set_user_code")
    Call<ProcessTokenResponse> setUserCode(@Header("Session-Token") String token, @Body SetUserCodeRequest setUserCodeRequest);

    // --------------------------
    // Smart Home devices methods: (all using header "Session-Token")
    // *********************************************************************************************
    @GET("3.0/zwave_get_node_list")
    Call<List<SmartHomeDeviceShortDescription>> smartHomeDevices(@Header("Session-Token") String sessionToken);

    /**
     * POST partner of smartHomeDevices that returns only a process token, while the node list
     * itself comes from the GET.
     */
    @POST("3.0/zwave_start_get_node_list")
    Call<ProcessTokenResponse> smartHomeDevicesStart(@Header("Session-Token") String sessionToken);

    /**
     * Enroll mode and delete mode each take their own body type, and both return a process token.
     */
    @POST("3.0/zwave_enroll_mode")
    Call<ProcessTokenResponse> smartHomeDevicesEnrollMode(@Header("Session-Token") String sessionToken, @Body EnrollModeRequestBody enrollModeRequestBody);

    /**
     * Mirror of smartHomeDevicesEnrollMode with a DeleteModeRequestBody instead.
     */
    @POST("3.0/zwave_delete_mode")
    Call<ProcessTokenResponse> smartHomeDevicesDeleteMode(@Header("Session-Token") String sessionToken, @Body DeleteModeRequestBody deleteModeRequestBody);

    /**
     * The only smart home call whose reply decodes into a plain String.
     */
    @POST("3.0/zwave_enable_driver")
    Call<String> smartHomeDevicesEnableDriver(@Header("Session-Token") String sessionToken, @Body EnableDriverRequestBody enableDriverRequestBody);

    /**
     * node_id is a primitive int query value. This GET returns the node details directly, while
     * smartHomeDeviceInfoStart posts the node selection in a body.
     */
    @GET("3.0/zwave_get_node_info")
    Call<SmartHomeDevice> smartHomeDeviceInfo(@Header("Session-Token") String sessionToken, @Query("node_id") int nodeId);

    /**
     * The node is selected through the GetNodeInfoRequestBody, not through a query value as in
     * smartHomeDeviceInfo.
     */
    @POST("3.0/zwave_start_get_node_info")
    Call<ProcessTokenResponse> smartHomeDeviceInfoStart(@Header("Session-Token") String sessionToken, @Body GetNodeInfoRequestBody getNodeInfoRequestBody);

    /**
     * Values for one node, selected by the int node_id query and returned as a list.
     */
    @GET("3.0/zwave_get_node_values")
    Call<List<SmartHomeDeviceValue>> smartHomeDeviceValues(@Header("Session-Token") String sessionToken, @Query("node_id") int nodeId);

    /**
     * Writing a value returns a process token rather than the new value.
     */
    @POST("3.0/zwave_set_value")
    Call<ProcessTokenResponse> smartHomeDeviceSetValue(@Header("Session-Token") String sessionToken, @Body SetValueRequestBody setValueRequestBody);

    /**
     * Returns the raw ResponseBody undecoded, unlike the other smart home calls.
     */
    @POST("3.0/zwave_set_node_location")
    Call<ResponseBody> smartHomeDeviceSetLocation(@Header("Session-Token") String sessionToken, @Body SetDeviceLocationRequestBody setDeviceLocationRequestBody);
}
