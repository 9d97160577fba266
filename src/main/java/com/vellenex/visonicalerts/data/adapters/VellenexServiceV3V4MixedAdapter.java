/*
 * Routes part of the panel API to version-4 REST endpoints while inheriting every other call from
 * the version-3 adapter. The constructor builds a second Retrofit client on the same OkHttpClient
 * under the "/rest_api/" path, and each override attaches the session token read from mLoginPrefs
 * at call time. Where the V4 request or response shape differs, the override converts the request
 * before sending, or wraps the returned Call through CallMapper.map, so callers still receive the
 * V3-facing types.
 */
package com.vellenex.visonicalerts.data.adapters;

import com.vellenex.visonicalerts.data.model.AllowInstallerResponse;
import com.vellenex.visonicalerts.data.model.AssignPartitionRequest;
import com.vellenex.visonicalerts.data.model.ConnectWiFiRequest;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.EnableWiFiRequest;
import com.vellenex.visonicalerts.data.model.EnrollDeviceRequest;
import com.vellenex.visonicalerts.data.model.EventV4;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.HomeAutomationDeviceSetLocationRequest;
import com.vellenex.visonicalerts.data.model.HomeAutomationDeviceSetValueRequestBoolValue;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.PanelInfo;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequest;
import com.vellenex.visonicalerts.data.model.RegisterPushRecipientRequestV4;
import com.vellenex.visonicalerts.data.model.RemoveDeviceRequest;
import com.vellenex.visonicalerts.data.model.SetDateTimeRequest;
import com.vellenex.visonicalerts.data.model.SetUserCodeRequest;
import com.vellenex.visonicalerts.data.model.StatusResponse;
import com.vellenex.visonicalerts.data.model.WifiStatusResponse;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.data.restmodel.VellenexServiceV4;
import com.vellenex.visonicalerts.ui.models.EventItem;
import com.vellenex.visonicalerts.utils.CallMapper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Methods not overridden here fall through to the V3 adapter, so one object serves a server that
 * needs both interfaces.
 */
public class VellenexServiceV3V4MixedAdapter extends VellenexServiceV3Adapter {
    /**
     * Created once in the constructor and used by every override in this class.
     */
    private final VellenexServiceV4 vellenexServiceV4;

    public VellenexServiceV3V4MixedAdapter(LoginPrefs loginPrefs, String fullServerAddress, OkHttpClient okHttpClient) {
        super(loginPrefs, fullServerAddress, okHttpClient);

        // Reads this.fullServerAddress only after super(...) has run, and reuses the given
        // OkHttpClient so V4 calls share its configuration and connection pool.
        vellenexServiceV4 = new Retrofit.Builder()
                .baseUrl(this.fullServerAddress + "/rest_api/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VellenexServiceV4.class);
    }

    @Override
    public Call<List<HomeAutomationDevice>> homeAutomationDevices() {
        // The token is fetched on each call, so a token changed in LoginPrefs after construction
        // is picked up without rebuilding the adapter.
        return vellenexServiceV4.homeAutomationDevices(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ContentResponse> registerPushRecipient(RegisterPushRecipientRequest registerPushRecipientRequest) {
        // Converts the V3 request to the V4 shape: mode arrives as a String and is parsed to int,
        // so a non-numeric mode throws NumberFormatException before any request is made; the last
        // argument is a fixed 3.
        final RegisterPushRecipientRequestV4 requestV4 = new RegisterPushRecipientRequestV4(
                registerPushRecipientRequest.getToken(),
                registerPushRecipientRequest.getType(),
                Integer.parseInt(registerPushRecipientRequest.getMode()),
                3
        );

        // The V4 endpoint answers with a bare list, which wrapIntoContentResponse turns into the
        // ContentResponse this method's signature promises.
        Call<List<Object>> registerPushRecipientCallV4
                = vellenexServiceV4.registerPushRecipient(mLoginPrefs.getSessionToken(), requestV4);
        return CallMapper.map(
                registerPushRecipientCallV4,
                VellenexServiceV3Adapter::wrapIntoContentResponse
        );
    }

    @Override
    public Call<ProcessTokenResponse> homeAutomationDeviceSetValue(int deviceId, HomeAutomationDevice.Type deviceType, String valueToSet, Integer time, int endpoint,
                                                               int instance){
        // The value is sent as a boolean: only the exact, case-sensitive string "true" becomes
        // true, so "True" or "1" become false, and a null valueToSet throws NullPointerException.
        final HomeAutomationDeviceSetValueRequestBoolValue request =
                new HomeAutomationDeviceSetValueRequestBoolValue(
                        deviceId,
                        deviceType,
                        valueToSet.equals("true"),
                        time,
                        endpoint,
                        instance);

        return vellenexServiceV4.homeAutomationDeviceSetValue(mLoginPrefs.getSessionToken(), request);
    }

    @Override
    public Call<StatusResponse> status() {
        // Reuses the superclass's handleStatusResponse on the V4 result, so status post-processing
        // is the same for both versions.
        return CallMapper.map(vellenexServiceV4.status(mLoginPrefs.getSessionToken()),
                this::handleStatusResponse);
    }

    @Override
    public Call<PanelInfo> generalPanelInfo() {
        return vellenexServiceV4.generalPanelInfo(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ProcessTokenResponse> enrollDevice(String deviceId, int zone) {
        return vellenexServiceV4.enrollDevice(mLoginPrefs.getSessionToken(), new EnrollDeviceRequest(deviceId, zone));
    }

    @Override
    public Call<ProcessTokenResponse> removeDevice(int zone, RemoveDeviceRequest.RemoveDeviceType removeDeviceType) {
        return vellenexServiceV4.removeDevice(mLoginPrefs.getSessionToken(), new RemoveDeviceRequest(zone, removeDeviceType));
    }

    @Override
    public Call<ResponseBody> homeAutomationDeviceSetLocation(int nodeId, int locationId, String deviceType) {
        // Passes the JSON content type explicitly along with the token, as the Wi-Fi and
        // programming-mode calls below also do.
        return vellenexServiceV4.homeAutomationDeviceSetLocation(
                mLoginPrefs.getSessionToken(),
                "application/json",
                new HomeAutomationDeviceSetLocationRequest(nodeId, locationId, deviceType)
        );
    }

    @Override
    public Call<ListResponse<Device>> allDevices() {
        // wrapIntoListResponse adapts the V4 result into the ListResponse type this method
        // returns.
        return CallMapper.map(vellenexServiceV4.allDevices(mLoginPrefs.getSessionToken()), VellenexServiceV3Adapter::wrapIntoListResponse);
    }

    @Override
    public Call<ListResponse<EventItem>> events() {
        return CallMapper.map(
                vellenexServiceV4.events(mLoginPrefs.getSessionToken()),
                eventsV4 -> {
                    // The envelope is built by hand here instead of through a shared wrapper,
                    // because each EventV4 must first be converted into an EventItem.
                    ListResponse<EventItem> result = new ListResponse<>();
                    // Sized to the source count; an empty V4 list yields a ListResponse whose
                    // content is an empty list, not null.
                    List<EventItem> eventItems = new ArrayList<>(eventsV4.size());
                    for (EventV4 eventV4 : eventsV4) {
                        // Copies the V4 fields one to one; items are appended in iteration order,
                        // so the server's event ordering is kept.
                        final EventItem eventItem = new EventItem(
                                eventV4.description,
                                eventV4.datetime,
                                eventV4.video,
                                eventV4.event,
                                eventV4.label,
                                eventV4.appointment,
                                eventV4.deviceType,
                                eventV4.zone,
                                eventV4.typeId,
                                eventV4.partitions
                        );
                        eventItems.add(eventItem);
                    }
                    result.content = eventItems;

                    return result;
                }
        );
    }

    @Override
    public Call<ProcessTokenResponse> setUserCode(int userId, String pinCode) {
        // SetUserCodeRequest takes the pin first and the user id second, the reverse of this
        // method's parameter order.
        return vellenexServiceV4.setUserCode(
                mLoginPrefs.getSessionToken(),
                new SetUserCodeRequest(pinCode, userId)
        );
    }

    @Override
    public Call<ProcessTokenResponse> setDateTime(String dateTime) {
        return vellenexServiceV4.setDateTime(
                mLoginPrefs.getSessionToken(),
                new SetDateTimeRequest(dateTime)
        );
    }

    @Override
    public Call<ProcessTokenResponse> startGetWifiStatus() {
        // Returns only a process token, not the status itself; the WifiStatusResponse comes from
        // the separate getWiFiStatus call.
        return vellenexServiceV4.startGetWiFiStatus(mLoginPrefs.getSessionToken(), "application/json");
    }

    @Override
    public Call<WifiStatusResponse> getWiFiStatus() {
        return vellenexServiceV4.getWiFiStatus(mLoginPrefs.getSessionToken());
    }

    @Override
    public Call<ProcessTokenResponse> wifiEnable(boolean enable) {
        return vellenexServiceV4.wifiEnable(mLoginPrefs.getSessionToken(), "application/json", new EnableWiFiRequest(enable));
    }

    @Override
    public Call<ProcessTokenResponse> wifiConnect(String ssid, String password) {
        return vellenexServiceV4.wifiConnect(mLoginPrefs.getSessionToken(), "application/json", new ConnectWiFiRequest(ssid, password));
    }

    @Override
    public Call<ProcessTokenResponse> assignPartitions(AssignPartitionRequest assignPartitionRequest) {
        // The request object is forwarded unchanged, unlike the calls above that build their
        // request bodies here.
        return vellenexServiceV4.assignPartitions(mLoginPrefs.getSessionToken(), assignPartitionRequest);
    }

    @Override
    public Call<AllowInstallerResponse> switchToProgrammingMode() {
        return vellenexServiceV4.switchToProgrammingMode(mLoginPrefs.getSessionToken(), "application/json");
    }
}
