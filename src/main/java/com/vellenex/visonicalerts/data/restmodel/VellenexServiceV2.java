/*
 * Declares the 2.0 REST calls of an alarm-panel service as a Retrofit interface: Retrofit builds
 * the implementation, and each method only returns a Call, so no request goes out until the caller
 * executes or enqueues it. Every path is relative and resolves against the base URL given to the
 * Retrofit builder. Every call except login, isPanelExists and getVideoStream carries the caller's
 * token in a Session-Token header, and Retrofit leaves that header out when the token is null.
 * Replies are parsed into a ContentResponse, a GenericResponse around one model, a ListResponse of
 * models, or a raw ResponseBody.
 */
package com.vellenex.visonicalerts.data.restmodel;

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
import com.vellenex.visonicalerts.data.model.ModeWrapper;
import com.vellenex.visonicalerts.data.model.OnDemandVideoStatus;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequest;
import com.vellenex.visonicalerts.data.model.SetBypassRequest;
import com.vellenex.visonicalerts.data.model.SetDateTimeRequest;
import com.vellenex.visonicalerts.data.model.SetUserCodeRequest;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.data.model.Trouble;
import com.vellenex.visonicalerts.data.model.VideoFile;
import com.vellenex.visonicalerts.data.model.VideoFormat;
import com.vellenex.visonicalerts.data.model.VideoFrames;
import com.vellenex.visonicalerts.data.model.WakeUpSms;
import com.vellenex.visonicalerts.data.model.ZoneWrapper;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface VellenexServiceV2 {

    @POST("2.0/disable_siren")
    Call<ContentResponse> disableSiren(@Header("Session-Token") String sessionToken,
                                       @Body DisableSirensModeWrapper disableSirensModeWrapper);

    @POST("2.0/make_video")
    Call<ContentResponse> makeVideo(@Header("Session-Token") String sessionToken, @Body CameraIdWrapper cameraIdWrapper);

    /**
     * Retrofit turns videoFormat into text with its string conversion, which gives the enum's
     * toString() unless a registered converter factory supplies another. A null cameraId or
     * videoFormat drops that query parameter from the URL.
     */
    @GET("2.0/on_demand_video")
    Call<GenericResponse<VideoFile>> onDemandVideo(@Header("Session-Token") String sessionToken,
                                                   @Query("camera_id") String cameraId,
                                                   @Query("video_format") VideoFormat videoFormat);

    @GET("2.0/on_demand_video_frames")
    Call<GenericResponse<VideoFrames>> onDemandVideoFrames(@Header("Session-Token") String sessionToken,
                                                    @Query("camera_id") String cameraId);

    @GET("2.0/on_demand_video_status")
    Call<GenericResponse<OnDemandVideoStatus>> onDemandVideoStatus(@Header("Session-Token") String sessionToken,
                                                                   @Query("camera_id") String cameraId);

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
     * The map goes out as application/x-www-form-urlencoded fields with no Session-Token. Retrofit
     * throws while building the request if the map is null or holds a null key or value.
     */
    @FormUrlEncoded
    @POST("2.0/login")
    Call<ContentResponse> login(@FieldMap Map<String, String> loginData);

    @GET("2.0/is_connected")
    Call<ContentResponse> isConnected(@Header("Session-Token") String sessionToken);

    /**
     * It needs no session token, so it can be called before any login and only sends the name as
     * the panel_web_name query.
     */
    @GET("2.0/is_panel_exists")
    Call<ContentResponse> isPanelExists(@Query("panel_web_name") String panelWebName);

    @POST("2.0/set_bypass_zone")
    Call<ContentResponse> setBypassZone(@Header("Session-Token") String sessionToken, @Body SetBypassRequest setBypassRequest);

    /**
     * Both this call and setDateTime reply with a process token inside a GenericResponse rather
     * than a ContentResponse, so callers read them differently from the arm and keyfob calls.
     */
    @POST("2.0/set_user_code")
    Call<GenericResponse<ProcessTokenResponse>> setUserCode(@Header("Session-Token") String sessionToken,
                                               @Body SetUserCodeRequest setUserCodeRequest);

    @POST("2.0/set_date_time")
    Call<GenericResponse<ProcessTokenResponse>> setDateTime(@Header("Session-Token") String sessionToken,
                                            @Body SetDateTimeRequest setDateTimeRequest);

    @POST("2.0/remove_keyfob")
    Call<ContentResponse> removeKeyfob(@Header("Session-Token") String sessionToken, @Body ZoneWrapper zoneWrapper);

    @POST("2.0/enroll_keyfob")
    Call<ContentResponse> enrollKeyfob(@Header("Session-Token") String sessionToken, @Body EnrollKeyfobRequest enrollKeyfobRequest);

    @GET("2.0/../../{path}")
    @Streaming
    Call<ResponseBody> getVideoStream(@Path(value = "path", encoded = true) String url);

    @GET("2.0/status")
    Call<GenericResponse<Status>> status(@Header("Session-Token") String sessionToken);

    @GET("2.0/events")
    Call<ListResponse<EventV2>> events(@Header("Session-Token") String sessionToken);

    @GET("2.0/alarms")
    Call<ListResponse<Alarm>> alarms(@Header("Session-Token") String sessionToken);

    @GET("2.0/alarm_previews")
    Call<ListResponse<AlarmPreview>> alarmPreviews(@Header("Session-Token") String sessionToken, @Query("event_id") int eventId);

    /**
     * alarmId is sent under the event_id key, the same key alarmPreviews uses for its eventId.
     * Both ints are primitives, so event_id and camera_id are always present, and 0 is sent as 0.
     */
    @GET("2.0/alarm_video")
    Call<GenericResponse<VideoFile>> alarmVideo(@Header("Session-Token") String sessionToken,
                                                @Query("event_id") int alarmId,
                                                @Query("camera_id") int cameraId,
                                                @Query("video_format")VideoFormat videoFormat);

    @GET("2.0/alarm_video_frames")
    Call<GenericResponse<VideoFrames>> alarmVideoFrames(@Header("Session-Token") String sessionToken,
                                                        @Query("event_id") int alarmId,
                                                        @Query("camera_id") int cameraId);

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

}
