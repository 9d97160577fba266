/*
 * Declares the 4.0 REST API as a Retrofit interface, and every method sends the session token in
 * the Session-Token header. Several calls (status, setDateTime, setUserCode, allDevices, events)
 * repeat V3 ones under the 4.0 prefix, with status, setDateTime, setUserCode and allDevices
 * sharing their V3 request or response types. Enrolling, removing, partition, set value and most
 * Wi-Fi calls return a ProcessTokenResponse. Some POSTs take an explicit Content-Type header
 * argument, and where a body is present Retrofit uses that header in place of the converter's
 * media type.
 */
package com.vellenex.visonicalerts.data.restmodel;

import com.vellenex.visonicalerts.data.model.AllowInstallerResponse;
import com.vellenex.visonicalerts.data.model.AssignPartitionRequest;
import com.vellenex.visonicalerts.data.model.ConnectWiFiRequest;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.EnableWiFiRequest;
import com.vellenex.visonicalerts.data.model.EnrollDeviceRequest;
import com.vellenex.visonicalerts.data.model.EventV4;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.HomeAutomationDeviceSetLocationRequest;
import com.vellenex.visonicalerts.data.model.HomeAutomationDeviceSetValueRequestBoolValue;
import com.vellenex.visonicalerts.data.model.PanelInfo;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequestV4;
import com.vellenex.visonicalerts.data.model.RemoveDeviceRequest;
import com.vellenex.visonicalerts.data.model.SetDateTimeRequest;
import com.vellenex.visonicalerts.data.model.SetUserCodeRequest;
import com.vellenex.visonicalerts.data.model.StatusResponse;
import com.vellenex.visonicalerts.data.model.WifiStatusResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit interface for API V4.
 */
public interface VellenexServiceV4 {

    /**
     * Same path and StatusResponse as the V3 status call, under the 4.0 prefix.
     */
    @GET("4.0/status")
    Call<StatusResponse> status(@Header("Session-Token") String token);

    /**
     * As in V3, with the V4 variant of the request body.
     */
    @POST("4.0/register_push_recipient")
    Call<List<Object>> registerPushRecipient(@Header("Session-Token") String token, @Body RegisterPushRecipientRequestV4 registerPushRecipientRequest);

    /**
     * Posts the same SetDateTimeRequest as the V3 call and likewise gets back only a process
     * token.
     */
    @POST("4.0/set_date_time")
    Call<ProcessTokenResponse> setDateTime(@Header("Session-Token") String token, @Body SetDateTimeRequest requestBody);

    /**
     * Shares SetUserCodeRequest and the process token reply with V3.
     */
    @POST("4.0/set_user_code")
    Call<ProcessTokenResponse> setUserCode(@Header("Session-Token") String token, @Body SetUserCodeRequest setUserCodeRequest);


    /**
     * Takes no body or query, and the reply decodes into PanelInfo.
     */
    @GET("4.0/general_panel_info")
    Call<PanelInfo> generalPanelInfo(@Header("Session-Token") String token);

    @POST("4.0/allow_switch_to_programming_mode")
    Call<AllowInstallerResponse> switchToProgrammingMode(@Header("Session-Token") String token, @Header("Content-Type") String contentType);

    // -- All-Devices-Controller --
    @GET("4.0/all_devices")
    Call<List<Device>> allDevices(@Header("Session-Token") String token);

    // *********************************************************************************************
    // Smart Home Automation Devices  (Z-wave)
    // *********************************************************************************************

    @GET("4.0/had_list")
    Call<List<HomeAutomationDevice>> homeAutomationDevices(@Header("Session-Token") String sessionToken);

    /**
     * Unlike the V3 smartHomeDeviceSetValue, the body type is
     * HomeAutomationDeviceSetValueRequestBoolValue, and the reply is still a process token.
     */
    @POST("4.0/had_set_value")
    Call<ProcessTokenResponse> homeAutomationDeviceSetValue(@Header("Session-Token") String sessionToken, @Body HomeAutomationDeviceSetValueRequestBoolValue setValueRequestBody);

    /**
     * The contentType argument replaces the media type the body converter would set, and the reply
     * is the raw ResponseBody.
     */
    @POST("4.0/had_set_location")
    Call<ResponseBody> homeAutomationDeviceSetLocation(@Header("Session-Token") String sessionToken, @Header("Content-Type") String contentType, @Body HomeAutomationDeviceSetLocationRequest setDeviceLocationRequestBody);

    // -- Events-Controller --

    @GET("4.0/events")
    Call<List<EventV4>> events(@Header("Session-Token") String token);

    // -- In Out Of Home Devices-Controller --

    @POST("4.0/enroll_device")
    Call<ProcessTokenResponse> enrollDevice(@Header("Session-Token") String sessionToken, @Body EnrollDeviceRequest enrollDeviceRequest);

    /**
     * Removal and enrollment use separate request types, and both return a process token.
     */
    @POST("4.0/remove_device")
    Call<ProcessTokenResponse> removeDevice(@Header("Session-Token") String sessionToken, @Body RemoveDeviceRequest removeDeviceRequest);

    /**
     * Partition assignment also returns a process token rather than the updated assignment.
     */
    @POST("4.0/assign_partitions")
    Call<ProcessTokenResponse> assignPartitions(@Header("Session-Token") String sessionToken, @Body AssignPartitionRequest assignPartitionRequest);

    // -- Wi-Fi --
    @GET("4.0/plink_wifi_status")
    Call<WifiStatusResponse> getWiFiStatus(@Header("Session-Token") String sessionToken);

    /**
     * A POST with no body that returns a process token, while getWiFiStatus reads the status
     * itself as a WifiStatusResponse.
     */
    @POST("4.0/plink_wifi_start_get_status")
    Call<ProcessTokenResponse> startGetWiFiStatus(@Header("Session-Token") String sessionToken, @Header("Content-Type") String contentType);

    /**
     * The parameter named enrollDeviceRequest holds an EnableWiFiRequest, and the explicit
     * Content-Type overrides the converter's media type for it.
     */
    @POST("4.0/plink_wifi_enable")
    Call<ProcessTokenResponse> wifiEnable(@Header("Session-Token") String sessionToken, @Header("Content-Type") String contentType, @Body EnableWiFiRequest enrollDeviceRequest);

    /**
     * Same header and body handling as wifiEnable, with a ConnectWiFiRequest body.
     */
    @POST("4.0/plink_wifi_connect")
    Call<ProcessTokenResponse> wifiConnect(@Header("Session-Token") String sessionToken, @Header("Content-Type") String contentType, @Body ConnectWiFiRequest enrollDeviceRequest);

}
