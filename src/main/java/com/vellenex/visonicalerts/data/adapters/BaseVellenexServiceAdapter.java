/*
 * Implements every VellenexService method by throwing UnsupportedOperationException carrying the
 * shared MESSAGE, so no method here ever builds or returns a Call. A subclass overrides only the
 * operations its API version supports and inherits the throwing stub for the rest. The failure is
 * thrown synchronously at the call site, before any Call exists. Retrofit's enqueue callbacks
 * therefore never see it, and callers must catch it on the calling thread. The three availability
 * flags throw as well, so even probing a capability fails unless the subclass overrides that flag.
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
 * Base implementation in which every call is unsupported.
 */
public class BaseVellenexServiceAdapter implements VellenexService {

    /**
     * Shared text of every exception thrown here. Because it is public, a caller that catches
     * UnsupportedOperationException can compare getMessage() with it to tell an operation missing
     * from this API version apart from other unsupported-operation failures.
     */
    public static final String MESSAGE = "This API is not available for this REST version";
    /**
     * JSON media type string, exposed as a public constant next to MESSAGE.
     */
    public static final String APPLICATION_JSON = "application/json";

    /**
     * Throws instead of returning false, so a capability check on a subclass that leaves this flag
     * alone raises an exception rather than reporting the feature absent; the same holds for the
     * two flags below.
     */
    @Override
    public boolean isIpCamerasAvailable() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public boolean isLocationsAvailable() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public boolean isProcessStatusAvailable() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Even the version query is unsupported by default, so a subclass that does not answer it
     * makes any version probe throw before a request is built.
     */
    @Override
    public Call<Versions> version() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Throws without reading loginRequest, so the request's contents make no difference; the same
     * is true of every argument in this class.
     */
    @Override
    public Call<ContentResponse> login(LoginRequest loginRequest) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> isPanelExists(String panelId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Like the other ListResponse queries down to alarms, this takes no arguments and throws
     * unconditionally, so a subclass must override each one it wants to serve.
     */
    @Override
    public Call<ListResponse<Device>> allDevices() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ListResponse<Trouble>> troubles() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ListResponse<Camera>> cameras() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ListResponse<Alert>> alerts() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ListResponse<EventItem>> events() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ListResponse<Alarm>> alarms() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> isConnected() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<GenericResponse<WakeUpSms>> wakeUpSms() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<StatusResponse> status() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Takes the camera id as a String, while alarmVideoData, alarmVideoFrames and alarmVideo take
     * int event and camera ids, so the two video families use different id types.
     */
    @Override
    public Call<VideoData> videoData(String cameraId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<VideoData> alarmVideoData(int eventId, int cameraId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<GenericResponse<OnDemandVideoStatus>> onDemandVideoStatus(String cameraId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<GenericResponse<VideoFrames>> onDemandVideoFrames(String cameraId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * makeVideo takes its camera id wrapped in a CameraIdWrapper rather than as a bare String like
     * the other on-demand video calls.
     */
    @Override
    public Call<ContentResponse> makeVideo(CameraIdWrapper cameraId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<GenericResponse<VideoFile>> onDemandVideo(String cameraId, VideoFormat videoFormat) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<GenericResponse<VideoFrames>> alarmVideoFrames(int eventId, int cameraId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<GenericResponse<VideoFile>> alarmVideo(int eventId, int cameraId, VideoFormat videoFormat) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> disarm(@Nullable Partition partition) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> armAway(@Nullable Partition partition) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * The Instant variants are separate methods, so a subclass can support armAway while leaving
     * armAwayInstant throwing, and callers must handle that combination.
     */
    @Override
    public Call<ContentResponse> armAwayInstant(@Nullable Partition partition) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> armHome(@Nullable Partition partition) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> armHomeInstant(@Nullable Partition partition) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Declared to return a raw OkHttp ResponseBody rather than a parsed model, so an override
     * hands the stream to the caller, who must close it.
     */
    @Override
    public Call<ResponseBody> getVideoStream(String path) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<GenericResponse<ModeWrapper>> pushOptions() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> registerPushRecipient(RegisterPushRecipientRequest request) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ListResponse<AlarmPreview>> alarmPreviews(int eventId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * removeKeyfob and enrollKeyfob return ContentResponse like the arm methods, whereas the later
     * removeDevice and enrollDevice return ProcessTokenResponse.
     */
    @Override
    public Call<ContentResponse> removeKeyfob(ZoneWrapper zoneWrapper) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> enrollKeyfob(EnrollKeyfobRequest enrollKeyfobRequest) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ContentResponse> setBypassZone(SetBypassRequest setBypassRequest) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Unlike the older list queries, ipCameras and locations return a bare List instead of a
     * ListResponse, so callers of an override get the elements without that wrapper.
     */
    @Override
    public Call<List<IpCamera>> ipCameras() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Add and delete return a raw ResponseBody, so no model type is fixed for their replies.
     */
    @Override
    public Call<ResponseBody> addIpCamera(AddIpCameraRequest addIpCameraRequest) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ResponseBody> delIpCamera(DelIpCameraRequest delIpCameraRequest) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<List<Location>> locations() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<MasterUserInfo> isMasterUser() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ActiveUsersInfo> activeUsersInfo() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Accepts the token as a String and is the only method taking a process token, while many
     * methods above and below return ProcessTokenResponse.
     */
    @Override
    public Call<List<ProcessStatusResponse>> processStatus(String processToken) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Throws without sending anything, so a subclass that omits this override cannot sound a siren
     * through this class.
     */
    @Override
    public Call<ProcessTokenResponse> activateSiren() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> disableSiren(DisableSirensModeWrapper mode) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDevicesStart() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<List<SmartHomeDeviceShortDescription>> smartHomeDevices() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDeviceInfoStart(int deviceId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<SmartHomeDevice> smartHomeDeviceInfo(int deviceId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<List<SmartHomeDeviceValue>> smartHomeDeviceValues(int deviceId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * All six arguments are ignored; the String data travels alongside five int selectors, none of
     * which is range-checked here.
     */
    @Override
    public Call<ProcessTokenResponse> smartHomeDeviceSetValue(int deviceId, int commandId,
                                                              int commandVersion, String data,
                                                              int valueIndex,
                                                              int valueInstance) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDevicesEnrollMode(boolean enable) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> smartHomeDevicesDeleteMode(boolean enable) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ResponseBody> smartHomeDeviceSetLocation(int nodeId, int locationId) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<List<HomeAutomationDevice>> homeAutomationDevices() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * time is a boxed Integer, so callers may pass null, unlike the other int parameters. The base
     * ignores it either way, but an override must allow for null before unboxing, which would
     * otherwise raise NullPointerException.
     */
    @Override
    public Call<ProcessTokenResponse> homeAutomationDeviceSetValue(int deviceId, HomeAutomationDevice.Type deviceType,
                                                                   String valueToSet,
                                                                   Integer time,
                                                                   int endpoint, int instance) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * Returns PanelInfo directly, with no response wrapper.
     */
    @Override
    public Call<PanelInfo> generalPanelInfo() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> enrollDevice(String deviceId, int zone) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> removeDevice(int zone, RemoveDeviceRequest.RemoveDeviceType remove) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * deviceType is a plain String here, although homeAutomationDeviceSetValue takes
     * HomeAutomationDevice.Type; the base checks neither.
     */
    @Override
    public Call<ResponseBody> homeAutomationDeviceSetLocation(int nodeId, int locationId, String deviceType) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> setUserCode(int userId, String userCode) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> setDateTime(String time) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * startGetWifiStatus returns a ProcessTokenResponse and getWiFiStatus a WifiStatusResponse;
     * both throw here until overridden.
     */
    @Override
    public Call<ProcessTokenResponse> startGetWifiStatus() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<WifiStatusResponse> getWiFiStatus() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> wifiEnable(boolean enable) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * The ssid and password strings are never read or stored here.
     */
    @Override
    public Call<ProcessTokenResponse> wifiConnect(String ssid, String password) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public Call<ProcessTokenResponse> assignPartitions(AssignPartitionRequest assignPartitionRequest) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    /**
     * The last stub returns AllowInstallerResponse, a type no other method uses.
     */
    @Override
    public Call<AllowInstallerResponse> switchToProgrammingMode() {
        throw new UnsupportedOperationException(MESSAGE);
    }
}
