/*
 * Declares, besides the 2.0-style calls, 3.0-only operations: master-user and active-user info,
 * locations, IP camera add and removal, siren activation, process status, and a Z-Wave group for
 * node lists, node info, node values, enroll and delete modes, node location and value setting. As
 * in the 2.0 interface, each method returns an unsent Call, and its relative path resolves against
 * the Retrofit base URL. Many 3.0 POSTs answer only with a ProcessTokenResponse, and processStatus
 * takes tokens in one process_tokens query string and returns a list of ProcessStatusResponse. The
 * Z-Wave data itself comes from separate GETs such as the node list, node info and node values
 * calls.
 */
package com.vellenex.visonicalerts.data.restmodel;

import com.vellenex.visonicalerts.data.model.ActiveUsersInfo;
import com.vellenex.visonicalerts.data.model.AddIpCameraRequest;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.AlarmPreview;
import com.vellenex.visonicalerts.data.model.Alert;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.CameraIdWrapper;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.DelIpCameraRequest;
import com.vellenex.visonicalerts.data.model.DeleteModeRequestBody;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DisableSirensModeWrapper;
import com.vellenex.visonicalerts.data.model.EnableDriverRequestBody;
import com.vellenex.visonicalerts.data.model.EnrollKeyfobRequest;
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
import com.vellenex.visonicalerts.data.model.ProcessStatusResponse;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequest;
import com.vellenex.visonicalerts.data.model.SetBypassRequest;
import com.vellenex.visonicalerts.data.model.SetDeviceLocationRequestBody;
import com.vellenex.visonicalerts.data.model.SetValueRequestBody;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.data.model.Trouble;
import com.vellenex.visonicalerts.data.model.VideoFile;
import com.vellenex.visonicalerts.data.model.VideoFormat;
import com.vellenex.visonicalerts.data.model.VideoFrames;
import com.vellenex.visonicalerts.data.model.WakeUpSms;
import com.vellenex.visonicalerts.data.model.ZoneWrapper;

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
 * Same operations as VellenexServiceV2, but some paths are on 3.0. The 3.0 calls return bare models
 * or lists, not GenericResponse or ListResponse wrappers, so their parsing differs from the 2.0
 * calls beside them. Session-Token is on every call except login, isPanelExists and
 * getVideoStream.
 */
public interface VellenexServiceV2V3Mixed {

    /**
     * Uses the 3.0 path and answers with a ProcessTokenResponse, where VellenexServiceV2 uses 2.0
     * and ContentResponse. Callers cannot swap one for the other without changing how they read
     * the result.
     */
    @POST("3.0/disable_siren")
    Call<ProcessTokenResponse> disableSiren(@Header("Session-Token") String sessionToken,
                                       @Body DisableSirensModeWrapper disableSirensModeWrapper);

    @POST("2.0/make_video")
    Call<ContentResponse> makeVideo(@Header("Session-Token") String sessionToken, @Body CameraIdWrapper cameraIdWrapper);

    /**
     * The query key here is cameraId, while VellenexServiceV2 sends camera_id on the same 2.0 path.
     */
    @GET("2.0/on_demand_video")
    Call<GenericResponse<VideoFile>> onDemandVideo(@Header("Session-Token") String sessionToken,
                                                   @Query("cameraId") String cameraId,
                                                   @Query("video_format") VideoFormat videoFormat);

    @GET("2.0/on_demand_video_frames")
    Call<GenericResponse<VideoFrames>> onDemandVideoFrames(@Header("Session-Token") String sessionToken,
                                                           @Query("cameraId") String cameraId);

    @GET("2.0/on_demand_video_status")
    Call<GenericResponse<OnDemandVideoStatus>> onDemandVideoStatus(@Header("Session-Token") String sessionToken,
                                                                   @Query("cameraId") String cameraId);

    @POST("2.0/register_push_recipient")
    Call<ContentResponse> registerPushRecipient(@Header("Session-Token") String sessionToken,
                                                @Body RegisterPushRecipientRequest registerPushRecipientRequest);

    @POST("2.0/arm_home")
    Call<ContentResponse> armHome(@Header("Session-Token") String sessionToken);

    @POST("2.0/arm_away")
    Call<ContentResponse> armAway(@Header("Session-Token") String sessionToken);

    @POST("2.0/arm_home_instant")
    Call<ContentResponse> armHomeInstant(@Header("Session-Token") String sessionToken);

    @POST("2.0/arm_away_instant")
    Call<ContentResponse> armAwayInstant(@Header("Session-Token") String sessionToken);

    @POST("2.0/disarm")
    Call<ContentResponse> disarm(@Header("Session-Token") String sessionToken);

    /**
     * LoginRequest is sent as a converter-serialised body on 3.0 instead of the form fields of the
     * 2.0 login, so callers build a LoginRequest rather than a map. A null request makes Retrofit
     * throw, and the reply is still a ContentResponse.
     */
    @POST("3.0/login")
    Call<ContentResponse> login(@Body LoginRequest loginRequest);

    @GET("2.0/is_connected")
    Call<ContentResponse> isConnected(@Header("Session-Token") String sessionToken);

    @GET("2.0/is_panel_exists")
    Call<ContentResponse> isPanelExists(@Query("panel_web_name") String panelWebName);

    @POST("2.0/set_bypass_zone")
    Call<ContentResponse> setBypassZone(@Header("Session-Token") String sessionToken, @Body SetBypassRequest setBypassRequest);

    @POST("2.0/remove_keyfob")
    Call<ContentResponse> removeKeyfob(@Header("Session-Token") String sessionToken, @Body ZoneWrapper zoneWrapper);

    @POST("2.0/enroll_keyfob")
    Call<ContentResponse> enrollKeyfob(@Header("Session-Token") String sessionToken, @Body EnrollKeyfobRequest enrollKeyfobRequest);

    /**
     * It resolves and streams exactly like the 2.0 getVideoStream: the dot segments land one level
     * above the base URL's last directory, and the caller must read and close the unbuffered body.
     */
    @GET("2.0/../../{path}")
    @Streaming
    Call<ResponseBody> getVideoStream(@Path(value = "path", encoded = true) String url);

    @GET("2.0/status")
    Call<GenericResponse<Status>> status(@Header("Session-Token") String sessionToken);

    /**
     * The event type changes as well: this returns EventV3 instead of the EventV2 list that
     * VellenexServiceV2 returns on 2.0.
     */
    @GET("3.0/events")
    Call<List<EventV3>> events(@Header("Session-Token") String sessionToken);

    @GET("2.0/alarms")
    Call<ListResponse<Alarm>> alarms(@Header("Session-Token") String sessionToken);

    @GET("2.0/alarm_previews")
    Call<ListResponse<AlarmPreview>> alarmPreviews(@Header("Session-Token") String sessionToken, @Query("event_id") int eventId);

    /**
     * The alarm key stays event_id while the camera goes out as cameraId, a mixed pair that
     * differs from the event_id and camera_id keys of VellenexServiceV2. Both are primitive ints,
     * so both are always present.
     */
    @GET("2.0/alarm_video")
    Call<GenericResponse<VideoFile>> alarmVideo(@Header("Session-Token") String sessionToken,
                                                @Query("event_id") int alarmId,
                                                @Query("cameraId") int cameraId,
                                                @Query("video_format")VideoFormat videoFormat);

    /**
     * It uses the same event_id and cameraId key pair as alarmVideo.
     */
    @GET("2.0/alarm_video_frames")
    Call<GenericResponse<VideoFrames>> alarmVideoFrames(@Header("Session-Token") String sessionToken,
                                                        @Query("event_id") int alarmId,
                                                        @Query("cameraId") int cameraId);

    @GET("2.0/all_devices")
    Call<ListResponse<Device>> allDevices(@Header("Session-Token") String sessionToken);

    @GET("2.0/troubles")
    Call<ListResponse<Trouble>> troubles(@Header("Session-Token") String sessionToken);

    @GET("2.0/cameras")
    Call<ListResponse<Camera>> cameras(@Header("Session-Token") String sessionToken);

    @GET("2.0/wakeup_sms")
    Call<GenericResponse<WakeUpSms>> wakeUpSms(@Header("Session-Token") String sessionToken);

    @GET("2.0/alerts")
    Call<ListResponse<Alert>> alerts(@Header("Session-Token") String sessionToken);

    @GET("2.0/push_options")
    Call<GenericResponse<ModeWrapper>> pushOptions(@Header("Session-Token") String sessionToken);

    @GET("3.0/is_master_user")
    Call<MasterUserInfo> isMasterUser(@Header("Session-Token") String sessionToken);

    @GET("3.0/active_users_info")
    Call<ActiveUsersInfo> activeUsersInfo(@Header("Session-Token") String sessionToken);

    @GET("3.0/locations")
    Call<List<Location>> locations(@Header("Session-Token") String sessionToken);

    @GET("3.0/ip_cameras")
    Call<List<IpCamera>> ipCameras(@Header("Session-Token") String sessionToken);

    @POST("3.0/activate_siren")
    Call<ProcessTokenResponse> activateSiren(@Header("Session-Token") String sessionToken, @Header("Content-Type") String json);

    /**
     * All tokens travel as one query value, so a caller tracking several ProcessTokenResponse
     * results must combine them into this single string. A null string omits process_tokens
     * entirely.
     */
    @GET("3.0/process_status")
    Call<List<ProcessStatusResponse>> processStatus(@Header("Session-Token") String sessionToken, @Query("process_tokens") String processTokens);

    @POST("3.0/add_ip_camera")
    Call<ResponseBody> addIpCamera(@Header("Session-Token") String sessionToken, @Body AddIpCameraRequest addIpCameraRequest);

    @POST("3.0/del_ip_camera")
    Call<ResponseBody> delIpCamera(@Header("Session-Token") String sessionToken, @Body DelIpCameraRequest delIpCameraRequest);

    /**
     * It reads one node by its numeric node_id, and because the int is a primitive it can never be
     * omitted. smartHomeDeviceInfoStart differs: it posts a GetNodeInfoRequestBody and gets only a
     * process token back.
     */
    @GET("3.0/zwave_get_node_info")
    Call<SmartHomeDevice> smartHomeDeviceInfo(@Header("Session-Token") String sessionToken, @Query("node_id") int nodeId);

    /**
     * It returns the bare short-description list, while smartHomeDevicesStart is a separate POST
     * that yields only a ProcessTokenResponse.
     */
    @GET("3.0/zwave_get_node_list")
    Call<List<SmartHomeDeviceShortDescription>> smartHomeDevices(@Header("Session-Token") String sessionToken);

    /**
     * Call<String> needs a converter factory on the Retrofit instance that can turn the response
     * into a String. If none accepts that type, Retrofit throws when this method is first called.
     */
    @POST("3.0/zwave_enable_driver")
    Call<String> smartHomeDevicesEnableDriver(@Header("Session-Token") String sessionToken, @Body EnableDriverRequestBody enableDriverRequestBody);

    @POST("3.0/zwave_start_get_node_list")
    Call<ProcessTokenResponse> smartHomeDevicesStart(@Header("Session-Token") String sessionToken);

    /**
     * Enroll mode and delete mode each post their own request body and get back only a process
     * token, not the node data.
     */
    @POST("3.0/zwave_enroll_mode")
    Call<ProcessTokenResponse> smartHomeDevicesEnrollMode(@Header("Session-Token") String sessionToken, @Body EnrollModeRequestBody enrollModeRequestBody);

    @POST("3.0/zwave_delete_mode")
    Call<ProcessTokenResponse> smartHomeDevicesDeleteMode(@Header("Session-Token") String sessionToken, @Body DeleteModeRequestBody deleteModeRequestBody);

    @POST("3.0/zwave_start_get_node_info")
    Call<ProcessTokenResponse> smartHomeDeviceInfoStart(@Header("Session-Token") String sessionToken, @Body GetNodeInfoRequestBody getNodeInfoRequestBody);

    @POST("3.0/zwave_set_node_location")
    Call<ResponseBody> smartHomeDeviceSetLocation(@Header("Session-Token") String sessionToken, @Body SetDeviceLocationRequestBody requestBody);

    /**
     * Node values come back as a bare list keyed by the same int node_id as smartHomeDeviceInfo.
     * Writes go through smartHomeDeviceSetValue, which returns a process token instead of the new
     * value.
     */
    @GET("3.0/zwave_get_node_values")
    Call<List<SmartHomeDeviceValue>> smartHomeDeviceValues(@Header("Session-Token") String sessionToken, @Query("node_id") int nodeId);

    @POST("3.0/zwave_set_value")
    Call<ProcessTokenResponse> smartHomeDeviceSetValue(@Header("Session-Token") String sessionToken, @Body SetValueRequestBody requestBody);

}
