/*
 * Declares the client operations of the service as methods returning Retrofit Call objects. A
 * Call's type argument is the body model a caller receives after execute() or enqueue(), and
 * creating a Call sends nothing until one of those runs. Many commands return a
 * ProcessTokenResponse, and processStatus takes a String token. BaseVellenexServiceAdapter
 * implements every method, the three flags included, by throwing UnsupportedOperationException,
 * and subclasses override selectively.
 */
package com.vellenex.visonicalerts.data.adapters;

import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.data.model.ActiveUsersInfo;
import com.vellenex.visonicalerts.data.model.AddIpCameraRequest;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.AlarmPreview;
import com.vellenex.visonicalerts.data.model.Alert;
import com.vellenex.visonicalerts.data.model.AllowInstallerResponse;
import com.vellenex.visonicalerts.data.model.AssignPartitionRequest;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.CameraIdWrapper;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.DelIpCameraRequest;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DisableSirensModeWrapper;
import com.vellenex.visonicalerts.data.model.EnrollKeyfobRequest;
import com.vellenex.visonicalerts.data.model.GenericResponse;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.IpCamera;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.LoginRequest;
import com.vellenex.visonicalerts.data.model.MasterUserInfo;
import com.vellenex.visonicalerts.data.model.ModeWrapper;
import com.vellenex.visonicalerts.data.model.OnDemandVideoStatus;
import com.vellenex.visonicalerts.data.model.PanelInfo;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.ProcessStatusResponse;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequest;
import com.vellenex.visonicalerts.data.model.RemoveDeviceRequest;
import com.vellenex.visonicalerts.data.model.SetBypassRequest;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.model.StatusResponse;
import com.vellenex.visonicalerts.data.model.Trouble;
import com.vellenex.visonicalerts.data.model.Versions;
import com.vellenex.visonicalerts.data.model.VideoData;
import com.vellenex.visonicalerts.data.model.VideoFile;
import com.vellenex.visonicalerts.data.model.VideoFormat;
import com.vellenex.visonicalerts.data.model.VideoFrames;
import com.vellenex.visonicalerts.data.model.WakeUpSms;
import com.vellenex.visonicalerts.data.model.WifiStatusResponse;
import com.vellenex.visonicalerts.data.model.ZoneWrapper;
import com.vellenex.visonicalerts.ui.models.EventItem;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Implementations decide per method whether an operation exists; the base adapter shows the
 * fallback of throwing UnsupportedOperationException for any method not overridden.
 */
public interface VellenexService {

    /**
     * Returns Versions directly, with no ListResponse or GenericResponse wrapper.
     */
    Call<Versions> version();

    /**
     * Credentials go in a LoginRequest object, and the outcome comes back as a ContentResponse
     * rather than a dedicated type.
     */
    Call<ContentResponse> login(LoginRequest loginRequest);

    /**
     * Despite the is-prefix this returns a Call, not a boolean, so the answer arrives in a
     * ContentResponse body only after the call runs; isConnected below behaves the same.
     */
    Call<ContentResponse> isPanelExists(String panelId);

    /**
     * The queries from allDevices to alarms wrap their elements in ListResponse, unlike the later
     * methods that return a bare List.
     */
    Call<ListResponse<Device>> allDevices();

    Call<ListResponse<Trouble>> troubles();

    Call<ListResponse<Camera>> cameras();

    Call<ListResponse<Alert>> alerts();

    Call<ListResponse<EventItem>> events();

    Call<ListResponse<Alarm>> alarms();

    Call<ContentResponse> isConnected();

    /**
     * The single WakeUpSms value comes inside GenericResponse, the wrapper also used by the video
     * methods.
     */
    Call<GenericResponse<WakeUpSms>> wakeUpSms();

    Call<StatusResponse> status();

    /**
     * The camera id is a String here and in the on-demand methods, but an int in the alarm video
     * methods, which also need an event id.
     */
    Call<VideoData> videoData(String cameraId);

    /**
     * Fetches on demand video status
     */
    Call<GenericResponse<OnDemandVideoStatus>> onDemandVideoStatus(String cameraId);

    /**
     * Fetches on demand video frames information
     */
    Call<GenericResponse<VideoFrames>> onDemandVideoFrames(String cameraId);

    /**
     * Requests a video for the camera
     */
    Call<ContentResponse> makeVideo(CameraIdWrapper cameraId);

    /**
     * Fetches on demand video file in the given format
     */
    Call<GenericResponse<VideoFile>> onDemandVideo(String cameraId,
                                                   VideoFormat videoFormat);

    /**
     * Fetches alarm video data
     */
    Call<VideoData> alarmVideoData(int eventId, int cameraId);

    /**
     * Fetches alarm video frames information
     */
    Call<GenericResponse<VideoFrames>> alarmVideoFrames(int eventId,
                                                        int cameraId);

    /**
     * Fetches alarm video file in the given format
     */
    Call<GenericResponse<VideoFile>> alarmVideo(int eventId, int cameraId, VideoFormat videoFormat);

    /**
     * Disarms the system
     */
    Call<ContentResponse> disarm(@Nullable Partition partition);

    /**
     * partition may be null, as the annotation allows; what a null partition means is left to each
     * implementation.
     */
    Call<ContentResponse> armAway(@Nullable Partition partition);

    /**
     * Arms Away with instant speed - no exit delay
     */
    Call<ContentResponse> armAwayInstant(@Nullable Partition partition);

    /**
     * armHome mirrors armAway, with the same nullable partition and ContentResponse result.
     */
    Call<ContentResponse> armHome(@Nullable Partition partition);

    /**
     * Arms home with instant speed - no exit delay
     */
    Call<ContentResponse> armHomeInstant(@Nullable Partition partition);

    /**
     * The reply is a raw OkHttp ResponseBody, not a parsed model; the caller owns it and must
     * close it after reading the stream.
     */
    Call<ResponseBody> getVideoStream(String path);

    /**
     * Push options
     */
    Call<GenericResponse<ModeWrapper>> pushOptions();

    /**
     * Registers push recipient
     */
    Call<ContentResponse> registerPushRecipient(RegisterPushRecipientRequest request);

    /**
     * Fetches alarm previews
     */
    Call<ListResponse<AlarmPreview>> alarmPreviews(int eventId);

    /**
     * The keyfob calls take a ZoneWrapper or an EnrollKeyfobRequest and answer with
     * ContentResponse, unlike enrollDevice and removeDevice, which return a ProcessTokenResponse.
     */
    Call<ContentResponse> removeKeyfob(ZoneWrapper zoneWrapper);

    Call<ContentResponse> enrollKeyfob(EnrollKeyfobRequest request);

    Call<ContentResponse> setBypassZone(SetBypassRequest setBypassRequest);

    /**
     * Returns a bare List with no ListResponse wrapper, as do locations, processStatus and the
     * smart-home and home-automation lists.
     */
    Call<List<IpCamera>> ipCameras();

    /**
     * Add and delete return a raw ResponseBody, so their replies have no fixed model and the
     * caller must close the body.
     */
    Call<ResponseBody> addIpCamera(AddIpCameraRequest request);

    Call<ResponseBody> delIpCamera(DelIpCameraRequest request);

    Call<List<Location>> locations();

    Call<MasterUserInfo> isMasterUser();

    Call<ActiveUsersInfo> activeUsersInfo();

    /**
     * The only method that takes a process token; the ProcessTokenResponse methods return such
     * responses, and the reply here is a List of ProcessStatusResponse.
     */
    Call<List<ProcessStatusResponse>> processStatus(
            String processToken);

    Call<ProcessTokenResponse> activateSiren();

    Call<ProcessTokenResponse> disableSiren(DisableSirensModeWrapper mode);

    Call<ProcessTokenResponse> smartHomeDevicesStart();

    Call<List<SmartHomeDeviceShortDescription>> smartHomeDevices();

    Call<ProcessTokenResponse> smartHomeDeviceInfoStart(int deviceId);

    Call<SmartHomeDevice> smartHomeDeviceInfo(int deviceId);

    Call<List<SmartHomeDeviceValue>> smartHomeDeviceValues(int deviceId);

    /**
     * Six positional parameters, five of them int, so swapped arguments still compile; keep
     * deviceId, commandId, commandVersion, valueIndex and valueInstance in this order at every
     * call.
     */
    Call<ProcessTokenResponse> smartHomeDeviceSetValue(int deviceId,
                                                       int commandId,
                                                       int commandVersion,
                                                       String data,
                                                       int valueIndex,
                                                       int valueInstance);

    Call<ProcessTokenResponse> smartHomeDevicesEnrollMode(boolean enable);

    Call<ProcessTokenResponse> smartHomeDevicesDeleteMode(boolean enable);

    Call<ResponseBody> smartHomeDeviceSetLocation(int nodeId,
                                                  int locationId);

    Call<List<HomeAutomationDevice>> homeAutomationDevices();

    /**
     * time is a boxed Integer and may be null, unlike the int endpoint and instance; an
     * implementation must check it before unboxing.
     */
    Call<ProcessTokenResponse> homeAutomationDeviceSetValue(int deviceId,
                                                            HomeAutomationDevice.Type deviceType,
                                                            String valueToSet,
                                                            Integer time,
                                                            int endpoint,
                                                            int instance);

    Call<PanelInfo> generalPanelInfo();

    Call<ProcessTokenResponse> enrollDevice(String deviceId,
                                            int zone);

    Call<ProcessTokenResponse> removeDevice(int zone,
                                            RemoveDeviceRequest.RemoveDeviceType remove);

    /**
     * deviceType is a String here but a HomeAutomationDevice.Type in homeAutomationDeviceSetValue,
     * so a caller holding the enum must turn it into a String for this call.
     */
    Call<ResponseBody> homeAutomationDeviceSetLocation(int nodeId,
                                                       int locationId,
                                                       String deviceType);

    Call<ProcessTokenResponse> setUserCode(int userId,
                                           String userCode);

    /**
     * The time is passed as a String; this interface does not fix its format.
     */
    Call<ProcessTokenResponse> setDateTime(String time);

    Call<ProcessTokenResponse> startGetWifiStatus();

    Call<WifiStatusResponse> getWiFiStatus();

    Call<ProcessTokenResponse> wifiEnable(boolean enable);

    /**
     * Both ssid and password are plain Strings passed straight to the implementation.
     */
    Call<ProcessTokenResponse> wifiConnect(String ssid,
                                           String password);

    Call<ProcessTokenResponse> assignPartitions(AssignPartitionRequest request);

    /**
     * Returns AllowInstallerResponse, a type no other method here uses, rather than a process
     * token.
     */
    Call<AllowInstallerResponse> switchToProgrammingMode();

    /**
     * The three flags return plain booleans, not Calls, so answering them sends no request.
     * BaseVellenexServiceAdapter throws from all three, so every implementation must override them.
     */
    boolean isIpCamerasAvailable();

    boolean isLocationsAvailable();

    boolean isProcessStatusAvailable();
}
