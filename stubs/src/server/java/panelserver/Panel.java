// Stand-in for the panel server (a server that commands alarm panels): one in-memory panel and the
// REST routes below /rest_api/. Tests may change the package-visible fields to shape the panel.
package panelserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.AlarmType;
import com.vellenex.visonicalerts.data.model.AlertType;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.EventLabel;
import com.vellenex.visonicalerts.data.model.EventV4;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.data.model.StatusResponse;
import com.vellenex.visonicalerts.data.model.TroubleType;
import com.vellenex.visonicalerts.data.model.VideoProcessStatus;
import com.vellenex.visonicalerts.data.model.ZoneSubtype;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Panel {
    static final Set<DeviceType> KEYFOB_TYPES = EnumSet.of(DeviceType.KEYFOB, DeviceType.WIRELESS_COMMANDER,
            DeviceType.TWO_WAY_WIRELESS_KEYPAD, DeviceType.PENDANT, DeviceType.GUARD_KEY);
    private static final long MINUTE = 60_000L;

    public String panelId;
    public String model = "VX-30";
    public List<String> restVersions = new ArrayList<>(Arrays.asList("2.0", "3.0", "4.0"));
    public String userMessage;
    /** User codes by user number; masterUser may see the users and change every code. */
    public final Map<Integer, String> userCodes = new TreeMap<>();
    public int masterUser = 1;
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Wrong codes in a row; the third locks every login out (442) for lockOutSeconds. */
    public int wrongCodes;
    public int lockOutSeconds = 300;
    /** The end of the lock-out, on this machine's clock (ms). */
    public long lockedUntil;
    public boolean connected = true;
    /** Seconds an arming stays in its exit delay. */
    public int exitDelay = 10;
    /** Milliseconds until a process (and a video on demand) is done. */
    public long processDelay = 300;
    public final Map<Partition, Status.State> partitions = new LinkedHashMap<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<EventV4> events = new ArrayList<>();
    public final List<Alarm> alarms = new ArrayList<>();
    public final List<Camera> cameras = new ArrayList<>();
    public final List<Location> locations = new ArrayList<>();
    /** PGM outputs as had_list shows them; all_devices holds a PGM Device for each. */
    public final List<HomeAutomationDevice> pgms = new ArrayList<>();
    public final List<Node> nodes = new ArrayList<>();
    public final Map<String, Integer> pushRecipients = new LinkedHashMap<>();
    /** Process status by token. */
    public final Map<String, String> processes = new HashMap<>();
    /** Push categories offered, NotificationDataManager's *_MASK bits. */
    public int pushMode = 0x7FF;
    public boolean sirenOn;
    public boolean installerAllowed;
    public boolean wifiEnabled = true;
    public String wifiSsid = "HomeNet";
    /** Z-Wave mode as SmartHomeDevicesDataManager reads it: bit 0 on, bit 1 enroll (else delete). */
    public int zwaveMode;
    /** Panel clock minus this machine's clock, in milliseconds. */
    public long clockOffset;
    /** Server paths of the images and videos handed out so far. */
    public final Set<String> media = new HashSet<>();
    private int nextId = 1;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "panel-timer");
        thread.setDaemon(true);
        return thread;
    });

    /** A Z-Wave node; value is null for the controller, "true"/"false" for a switch, 0..99 for a dimmer. */
    public static class Node {
        final int id;
        public String name;
        final String type;
        public int location;
        final boolean dimmer;
        public String value;

        Node(int id, String name, String type, int location, boolean dimmer, String value) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.location = location;
            this.dimmer = dimmer;
            this.value = value;
        }
    }

    /** Answers the request with an HTTP error. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Panel(String panelId, String masterCode, String userCode) {
        this.panelId = panelId;
        userCodes.put(1, masterCode);
        userCodes.put(2, userCode);
        for (Partition partition : Arrays.asList(Partition.P1, Partition.P2, Partition.P3)) {
            partitions.put(partition, Status.State.DISARM);
        }
        String[] names = {"Attic", "Back door", "Basement", "Bathroom", "Bedroom", "Dining room", "Front door",
                "Garage", "Garden", "Hall", "Kitchen", "Living room", "Office"};
        for (int i = 0; i < names.length; i++) {
            locations.add(new Location(i, names[i], false));
        }
        device(1, DeviceType.ZONE, "DELAY_1", "101-0001", "Front door", Partition.P1);
        device(2, DeviceType.ZONE, "INTERIOR", "120-0002", "Living room", Partition.P1);
        device(3, DeviceType.ZONE, "FIRE", "140-0003", "Kitchen", Partition.P2).bypass_availability = false;
        device(4, DeviceType.ZONE, "PERIMETER", "101-0004", "Back door", Partition.P2).alerts =
                new AlertType[]{AlertType.OPENED};
        device(5, DeviceType.ZONE, "PERIMETER", "101-0005", "Garage", Partition.P3).troubles =
                new TroubleType[]{TroubleType.LOW_BATTERY};
        Device hall = device(7, DeviceType.CAMERA, "INTERIOR", "170-0007", "Hall", Partition.P1);
        cameras.add(camera(hall, VideoProcessStatus.SUCCEEDED));
        cameras.add(camera(device(8, DeviceType.CAMERA, "INTERIOR", "170-0008", "Garage", Partition.P3), null));
        device(10, DeviceType.EXPANDER33, null, "110-0010", "Basement", Partition.P1, Partition.P2, Partition.P3);
        Device keyfob = device(1, DeviceType.KEYFOB, null, "300-1234", null, Partition.P1, Partition.P2, Partition.P3);
        keyfob.subtype = ZoneSubtype.BASIC_KEYFOB.name();
        device(1, DeviceType.PGM, null, "050-0001", null);
        pgms.add(had(1, HomeAutomationDevice.Type.PGM, "Garden lights", "false"));
        setPgmLocation(1, 8);
        nodes.add(new Node(1, "Controller", "Static Controller", 0, false, null));
        nodes.add(new Node(21, "Lamp", "Binary Power Switch", 11, false, "false"));
        nodes.add(new Node(22, "Ceiling light", "Multilevel Power Switch", 4, true, "0"));
        event(EventLabel.DISARM, 89, "Disarmed", "User 1", null, null, new ArrayList<>(partitions.keySet()))
                .datetime = time(-180 * MINUTE);
        event(EventLabel.BATTERY, null, "Low battery", "Garage", DeviceType.ZONE, 5, Collections.singletonList(Partition.P3))
                .datetime = time(-120 * MINUTE);
        alarm(hall, AlarmType.ALARM, -60 * MINUTE);
    }

    /** Whether the request is for this panel: it names the panel, or holds one of its sessions or files. */
    synchronized boolean serves(PanelServer.Request r, String namedPanelId) {
        return namedPanelId != null ? panelId.equals(namedPanelId)
                : r.token != null && sessions.containsKey(r.token) || media.contains("/" + r.path.replaceFirst("^/+", ""));
    }

    synchronized PanelServer.Reply answer(PanelServer.Request request) throws Exception {
        try {
            Object body = route(request);
            return body instanceof PanelServer.Reply ? (PanelServer.Reply) body
                    : new PanelServer.Reply(200, body, "application/json");
        } catch (Failure failure) {
            return PanelServer.Reply.error(failure.code, failure.getMessage());
        }
    }

    private Object route(PanelServer.Request r) throws IOException {
        String path = r.path;
        if (!path.equals("version") && !path.startsWith("3.0/") && !path.startsWith("4.0/")) {
            return file(path);
        }
        // 3.0 and 4.0 share their handlers; each call below is reached under the version the app uses
        String name = path.equals("version") ? path : path.substring(4);
        JsonObject b = r.body;
        if (name.equals("version") || name.equals("login") || name.equals("is_panel_exists")) {
            switch (r.method + " " + name) {
                case "GET version":
                    return obj("rest_versions", restVersions, "user_message", userMessage);
                case "GET is_panel_exists":
                    return panelId.equals(r.query("panel_web_name"));
                case "POST login":
                    return login(b);
            }
            throw new Failure(404, "Unknown path " + path);
        }
        Integer sessionUser = r.token == null ? null : sessions.get(r.token);
        if (sessionUser == null) {
            throw new Failure(440, "Session expired");
        }
        final int user = sessionUser;
        if (!connected && r.method.equals("POST") && !name.equals("register_push_recipient")) {
            throw new Failure(400, "Panel is not connected");
        }
        switch (r.method + " " + name) {
            case "GET is_master_user":
                return obj("is_master_user", user == masterUser);
            case "GET active_users_info":
                return obj("total_users_count", userCodes.size());
            case "GET general_panel_info":
                return obj("model", model);
            case "GET status":
                List<PartitionStatus> statuses = new ArrayList<>();
                for (Map.Entry<Partition, Status.State> entry : partitions.entrySet()) {
                    statuses.add(new PartitionStatus(ready(entry.getKey()), entry.getValue(), entry.getKey()));
                }
                return new StatusResponse(connected, exitDelay, statuses);
            case "GET wakeup_sms":
                // The wake-up SMS answer gives the same phone number for every panel in this stub;
                // only the text names the panel.
                return obj("phone", "+15550100", "sms", "WAKEUP " + panelId);
            case "GET events":
                return events;
            case "GET alarms":
                return alarms;
            case "GET alerts":
            case "GET troubles":
                boolean alerts = name.equals("alerts");
                List<JsonObject> list = new ArrayList<>();
                for (Device d : devices) {
                    for (Object kind : alerts ? d.alerts : d.troubles) {
                        list.add(obj("device_type", d.device_type, alerts ? "alert_type" : "trouble_type", kind,
                                "partitions", d.partitions));
                    }
                }
                return list;
            case "GET all_devices":
                return devices;
            case "GET locations":
                return locations;
            case "GET push_options":
                return obj("mode", pushMode);
            case "POST register_push_recipient":
                pushRecipients.put(need(b, "token").getAsString(), need(b, "mode").getAsInt());
                return new ArrayList<>(pushRecipients.keySet());
            case "POST arm_away":
                return arm(b, user, Status.State.EXIT_DELAY_AWAY, Status.State.AWAY, 86, "Armed away");
            case "POST arm_away_instant":
                return arm(b, user, Status.State.EXIT_DELAY_AWAY_INSTANT, Status.State.AWAY_INSTANT, 88, "Armed away instant");
            case "POST arm_home":
                return arm(b, user, Status.State.EXIT_DELAY_HOME, Status.State.HOME, 85, "Armed home");
            case "POST arm_home_instant":
                return arm(b, user, Status.State.EXIT_DELAY_HOME_INSTANT, Status.State.HOME_INSTANT, 87, "Armed home instant");
            case "POST disarm":
                return arm(b, user, null, Status.State.DISARM, 89, "Disarmed");
            case "POST set_bypass_zone": {
                Device zone = find(need(b, "zone").getAsInt(), EnumSet.of(DeviceType.ZONE, DeviceType.CAMERA));
                if (!zone.bypass_availability) {
                    throw new Failure(400, "Zone " + zone.zone + " can't be bypassed");
                }
                zone.bypass = need(b, "set").getAsBoolean();
                deviceEvent(zone.bypass ? "Zone bypassed" : "Zone bypass removed", zone);
                return new ContentResponse("OK");
            }
            case "POST enroll_keyfob": {
                int zone = need(b, "zone").getAsInt();
                String id = need(b, "device_id").getAsString();
                if (!id.matches("30[0156]\\d{4}") || zone < 1 || zone > 32) {
                    throw new Failure(400, "Wrong keyfob id or zone");
                }
                if (devices.stream().anyMatch(d -> d.zone == zone && KEYFOB_TYPES.contains(d.device_type))) {
                    throw new Failure(400, "Zone " + zone + " already has a keyfob");
                }
                Device keyfob = device(zone, DeviceType.KEYFOB, null, id.substring(0, 3) + "-" + id.substring(3), null);
                keyfob.subtype = ZoneSubtype.BASIC_KEYFOB.name();
                keyfob.partitions = new ArrayList<>(partitions.keySet());
                deviceEvent("Keyfob enrolled", keyfob);
                return new ContentResponse("OK");
            }
            case "POST remove_keyfob": {
                Device keyfob = find(need(b, "zone").getAsInt(), KEYFOB_TYPES);
                devices.remove(keyfob);
                deviceEvent("Keyfob removed", keyfob);
                return new ContentResponse("OK");
            }
            case "POST assign_partitions": {
                Device keyfob = find(need(b, "zone").getAsInt(), KEYFOB_TYPES);
                int mask = need(b, "partitions").getAsInt();
                return process(() -> {
                    List<Partition> chosen = new ArrayList<>();
                    for (Partition p : partitions.keySet()) {
                        if ((mask & (1 << (p.getId() - 1))) != 0) {
                            chosen.add(p);
                        }
                    }
                    if (chosen.isEmpty()) {
                        throw new Failure(400, "No partition");
                    }
                    keyfob.partitions = chosen;
                    deviceEvent("Keyfob partitions changed", keyfob);
                });
            }
            case "POST enroll_device": {
                String id = need(b, "device_id").getAsString();
                int zone = need(b, "zone").getAsInt();
                return process(() -> {
                    String deviceId = id.length() == 7 ? id.substring(0, 3) + "-" + id.substring(3) : "";
                    for (Device d : devices) {
                        if (d.device_type == DeviceType.PGM && (d.zone == zone || d.deviceId.equals(deviceId))) {
                            throw new Failure(400, "Zone or port taken");
                        }
                    }
                    if (deviceId.isEmpty() || zone < 1 || zone > 16) {
                        throw new Failure(400, "Wrong device id or zone");
                    }
                    deviceEvent("Output enrolled", device(zone, DeviceType.PGM, null, deviceId, null));
                    pgms.add(had(zone, HomeAutomationDevice.Type.PGM, null, "false"));
                });
            }
            case "POST remove_device": {
                int zone = need(b, "zone").getAsInt();
                DeviceType type = DeviceType.valueOf(need(b, "device_type").getAsString());
                return process(() -> {
                    Device d = find(zone, EnumSet.of(type));
                    devices.remove(d);
                    pgms.removeIf(pgm -> type == DeviceType.PGM && pgm.id == zone);
                    deviceEvent("Device removed", d);
                });
            }
            case "GET had_list":
                // Z-Wave nodes are listed through zwave_get_node_list only
                return pgms;
            case "POST had_set_value": {
                int id = need(b, "id").getAsInt();
                boolean zwave = need(b, "device_type").getAsString().equals("zwave");
                boolean value = need(b, "value").getAsBoolean();
                Integer time = b.has("time") && !b.get("time").isJsonNull() ? b.get("time").getAsInt() : null;
                return process(() -> {
                    setHad(zwave, id, value);
                    if (time != null) {
                        later(time * 1000L, () -> setHad(zwave, id, !value));
                    }
                });
            }
            case "POST had_set_location": {
                int id = need(b, "id").getAsInt();
                int location = location(need(b, "location").getAsInt());
                if (need(b, "device_type").getAsString().equals("zwave")) {
                    node(id).location = location;
                } else {
                    setPgmLocation(id, location);
                }
                return new JsonObject();
            }
            case "GET zwave_get_node_list":
                List<JsonObject> nodeList = new ArrayList<>();
                for (Node n : nodes) {
                    nodeList.add(obj("nodeId", n.id, "locationId", n.location));
                }
                return nodeList;
            case "GET zwave_get_node_values":
                return values(node(queryInt(r, "node_id")));
            case "GET zwave_get_node_info":
                return info(node(queryInt(r, "node_id")));
            case "POST zwave_start_get_node_list":
                return process(() -> { });
            case "POST zwave_start_get_node_info":
                node(need(b, "node_id").getAsInt());
                return process(() -> { });
            case "POST zwave_set_value": {
                Node node = node(need(b, "nodeId").getAsInt());
                String data = b.getAsJsonObject("deviceValue").getAsJsonObject("node").getAsJsonObject("nodeValue")
                        .get("data").getAsString();
                return process(() -> {
                    if (node.value == null || !(node.dimmer ? data.matches("\\d|[1-9]\\d") : data.matches("true|false"))) {
                        throw new Failure(400, "Wrong value");
                    }
                    node.value = data;
                });
            }
            case "POST zwave_set_node_location":
                node(need(b, "node_id").getAsInt()).location = location(need(b, "location_id").getAsInt());
                return new JsonObject();
            case "POST zwave_enroll_mode":
            case "POST zwave_delete_mode":
                int newMode = (name.equals("zwave_enroll_mode") ? 2 : 0) | (need(b, "enable").getAsBoolean() ? 1 : 0);
                return process(() -> {
                    zwaveMode = newMode;
                    // a while later a device's button is pressed: it joins or leaves, and the mode ends
                    later(processDelay * 3, () -> {
                        if (zwaveMode == 3) {
                            nodes.add(new Node(nodes.stream().mapToInt(n -> n.id).max().orElse(1) + 1, "Switch",
                                    "Binary Power Switch", 0, false, "false"));
                        } else if (zwaveMode == 1 && nodes.size() > 1) {
                            nodes.remove(nodes.size() - 1);
                        }
                        zwaveMode &= 2;
                    });
                });
            case "GET cameras":
                return cameras;
            case "POST make_video": {
                Camera camera = camera(need(b, "camera_id").getAsString());
                if (camera.status == VideoProcessStatus.START || camera.status == VideoProcessStatus.HANDLED) {
                    throw new Failure(400, "Video on demand has already started");
                }
                // Video on demand here only moves the camera's status along on timers and records
                // nothing. With the default processDelay of 300 ms, the status is HANDLED after
                // 150 ms and SUCCEEDED after 300 ms, when a video event is also logged.
                camera.status = VideoProcessStatus.START;
                // The frames are written (handled) before the status counts them as done.
                later(processDelay / 2, () -> camera.status = VideoProcessStatus.HANDLED);
                later(processDelay, () -> {
                    camera.status = VideoProcessStatus.SUCCEEDED;
                    camera.timestamp = time(0);
                    event(EventLabel.NONE, null, "Video on demand", camera.location, DeviceType.CAMERA, camera.zone,
                            camera.partitions).video = true;
                });
                return new ContentResponse("OK");
            }
            case "GET on_demand_video_status": {
                Camera camera = camera(r.query("camera_id"));
                return obj("process_id", "vod-" + camera.zone, "audio_frames_count", 0, "image_frames_count",
                        camera.status == VideoProcessStatus.SUCCEEDED ? 3 : 0, "total_expected_frames_count", 3,
                        "process_status", camera.status, "preview_path", camera.preview_path, "error_message", null);
            }
            case "GET on_demand_video_frames": {
                Camera camera = camera(r.query("camera_id"));
                return frames("/media/vod_" + camera.zone, camera.timestamp, camera.location,
                        camera.status == VideoProcessStatus.SUCCEEDED || camera.status == VideoProcessStatus.HANDLED);
            }
            case "GET on_demand_video": {
                Camera camera = camera(r.query("camera_id"));
                return video("/media/vod_" + camera.zone, camera.timestamp, camera.status == VideoProcessStatus.SUCCEEDED);
            }
            case "GET alarm_previews": {
                EventV4 event = videoEvent(queryInt(r, "event_id"));
                List<JsonObject> previews = new ArrayList<>();
                for (Camera camera : cameras) {
                    if (camera.zone == event.zone) {
                        previews.add(obj("camera_id", camera.zone, "location", camera.location, "timestamp", event.datetime,
                                "preview_path", media("/media/alarm_" + event.event + "_" + camera.zone + ".png")));
                    }
                }
                return previews;
            }
            case "GET alarm_video_frames":
            case "GET alarm_video": {
                EventV4 event = videoEvent(queryInt(r, "event_id"));
                Camera camera = camera(r.query("camera_id"));
                if (camera.zone != event.zone) {
                    throw new Failure(404, "No video of camera " + camera.zone);
                }
                String base = "/media/alarm_" + event.event + "_" + camera.zone;
                return name.equals("alarm_video") ? video(base, event.datetime, true)
                        : frames(base, event.datetime, camera.location, true);
            }
            case "POST activate_siren":
            case "POST disable_siren":
                boolean on = name.equals("activate_siren");
                if (!on && !"ALL".equals(need(b, "mode").getAsString())) {
                    throw new Failure(400, "Unknown mode");
                }
                return process(() -> {
                    sirenOn = on;
                    userEvent(EventLabel.NONE, null, on ? "Siren activated" : "Sirens muted", user);
                });
            case "GET process_status":
                List<JsonObject> result = new ArrayList<>();
                for (String token : String.valueOf(r.query("process_tokens")).split(",")) {
                    String status = processes.get(token.trim());
                    result.add(obj("status", status == null ? "unknown" : status));
                }
                return result;
            case "POST set_user_code": {
                int id = need(b, "user_id").getAsInt();
                String code = need(b, "user_code").getAsString();
                return process(() -> {
                    boolean taken = false;
                    for (Map.Entry<Integer, String> entry : userCodes.entrySet()) {
                        taken |= entry.getValue().equals(code) && entry.getKey() != id;
                    }
                    if ((user != masterUser && user != id) || !code.matches("\\d{4}") || code.equals("0000") || taken) {
                        throw new Failure(400, "Code not accepted");
                    }
                    userCodes.put(id, code);
                    userEvent(EventLabel.NONE, null, "User code changed", user);
                });
            }
            case "POST set_date_time": {
                String time = need(b, "time").getAsString();
                return process(() -> {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                    format.setLenient(false);
                    Date date = format.parse(time, new ParsePosition(0));
                    if (date == null || !time.matches("\\d{8}T\\d{6}")) {
                        throw new Failure(400, "Wrong time");
                    }
                    // This stub sets no clock: it stores only the gap to this machine's clock,
                    // which time() adds to each timestamp made afterwards. For example, a time one
                    // hour ahead gives a clockOffset of 3600000, and events logged later read one
                    // hour ahead.
                    clockOffset = date.getTime() - System.currentTimeMillis();
                    userEvent(EventLabel.NONE, null, "Date and time set", user);
                });
            }
            case "POST allow_switch_to_programming_mode":
                installerAllowed |= user == masterUser;
                return obj("result", user == masterUser ? "succeeded" : "forbidden");
            case "POST plink_wifi_start_get_status":
                return process(() -> { });
            case "GET plink_wifi_status":
                return obj("enabled", wifiEnabled, "ssid", wifiSsid);
            case "POST plink_wifi_enable": {
                boolean enable = need(b, "enable").getAsBoolean();
                return process(() -> wifiEnabled = enable);
            }
            case "POST plink_wifi_connect": {
                String ssid = need(b, "ssid").getAsString();
                String password = need(b, "password").getAsString();
                return process(() -> {
                    if (ssid.isEmpty() || password.length() < 8) {
                        throw new Failure(400, "Can't connect");
                    }
                    wifiEnabled = true;
                    wifiSsid = ssid;
                });
            }
            default:
                throw new Failure(404, "Unknown path " + path);
        }
    }

    private Object login(JsonObject b) {
        if (!panelId.equals(need(b, "panel_web_name").getAsString())) {
            throw new Failure(445, "Unknown panel web name");
        }
        if (System.currentTimeMillis() < lockedUntil) {
            throw lockedOut();
        }
        String code = need(b, "user_code").getAsString();
        for (Map.Entry<Integer, String> entry : userCodes.entrySet()) {
            if (entry.getValue().equals(code)) {
                wrongCodes = 0;
                String token = UUID.randomUUID().toString();
                sessions.put(token, entry.getKey());
                return obj("session_token", token);
            }
        }
        if (++wrongCodes >= 3) {
            wrongCodes = 0;
            lockedUntil = System.currentTimeMillis() + lockOutSeconds * 1000L;
            throw lockedOut();
        }
        throw new Failure(444, "Wrong user code");
    }

    /** The lock-out's answer, with the seconds it has left. */
    private Failure lockedOut() {
        long left = lockedUntil - System.currentTimeMillis();
        return new Failure(442, "Login attempts limit reached, try again in " + (left + 999) / 1000 + " s");
    }

    /** Arms (or, with no delay state, disarms) the body's partition, or all for ALL or none. */
    private Object arm(JsonObject b, int user, Status.State delay, Status.State armed, int typeId, String text) {
        Partition named = b.has("partition") && !b.get("partition").isJsonNull()
                ? Partition.valueOf(b.get("partition").getAsString()) : Partition.ALL;
        if (named != Partition.ALL && !partitions.containsKey(named)) {
            throw new Failure(400, "Unknown partition " + named);
        }
        List<Partition> chosen = named == Partition.ALL ? new ArrayList<>(partitions.keySet())
                : Collections.singletonList(named);
        for (Partition p : chosen) {
            partitions.put(p, delay == null || exitDelay <= 0 ? armed : delay);
            if (delay != null) {
                later(exitDelay * 1000L, () -> partitions.replace(p, delay, armed));
            }
        }
        event(delay == null ? EventLabel.DISARM : EventLabel.ARM, typeId, text, "User " + user, null, null, chosen);
        return new ContentResponse("OK");
    }

    /** Not ready while an open zone of the partition is not bypassed. */
    private boolean ready(Partition partition) {
        for (Device d : devices) {
            if (d.device_type == DeviceType.ZONE && !d.bypass && Arrays.asList(d.alerts).contains(AlertType.OPENED)
                    && (d.getPartitions().contains(partition) || d.getPartitions().contains(Partition.ALL))) {
                return false;
            }
        }
        return true;
    }

    /** Runs work after processDelay under a new process token; a Failure makes the process fail. */
    private ProcessTokenResponse process(Runnable work) {
        String token = "process-" + nextId++;
        processes.put(token, "handled");
        later(processDelay, () -> {
            try {
                work.run();
                processes.put(token, "succeeded");
            } catch (RuntimeException e) {
                processes.put(token, "failed");
            }
        });
        return new ProcessTokenResponse(token);
    }

    private void later(long millis, Runnable task) {
        timer.schedule(() -> {
            synchronized (this) {
                task.run();
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    /** An alarm of the device fromNow ms from now, with its event; a camera records a video of it. */
    public synchronized Alarm alarm(Device d, AlarmType type, long fromNow) {
        EventV4 event = event(type == AlarmType.ALARM ? EventLabel.BURGLARY : EventLabel.PANEL_ALARM, null,
                type == AlarmType.ALARM ? "Burglary alarm" : type.name() + " alarm", d.location, d.device_type, d.zone,
                d.partitions);
        event.video = d.device_type == DeviceType.CAMERA;
        event.datetime = time(fromNow);
        d.alarms = new AlarmType[]{type};
        Alarm alarm = new Alarm();
        alarm.evt_id = event.event;
        alarm.zone = d.zone;
        alarm.location = d.location;
        alarm.device_type = d.device_type;
        alarm.zone_type = d.type;
        alarm.alarm_type = type;
        alarm.datetime = event.datetime;
        alarm.has_video = event.video;
        alarm.partitions = d.partitions;
        alarms.add(alarm);
        return alarm;
    }

    private EventV4 event(EventLabel label, Integer typeId, String text, String who, DeviceType type, Integer zone,
                          List<Partition> parts) {
        EventV4 event = new EventV4();
        event.event = nextId++;
        event.label = label;
        // every event has a type id; 0 is the panel's "unknown event" type
        event.typeId = typeId == null ? 0 : typeId;
        event.description = text;
        event.appointment = who;
        event.deviceType = type;
        event.zone = zone;
        event.partitions = parts;
        event.datetime = time(0);
        events.add(event);
        return event;
    }

    private void userEvent(EventLabel label, Integer typeId, String text, int user) {
        event(label, typeId, text, "User " + user, null, null, new ArrayList<>(partitions.keySet()));
    }

    private void deviceEvent(String text, Device d) {
        event(EventLabel.NONE, null, text, d.location, d.device_type, d.zone, d.partitions);
    }

    private Device device(int zone, DeviceType type, String zoneType, String deviceId, String location,
                          Partition... parts) {
        Device d = new Device(zone, type);
        d.type = zoneType;
        d.deviceId = deviceId;
        d.location = location;
        d.bypass_availability = type == DeviceType.ZONE || type == DeviceType.CAMERA;
        d.alarms = new AlarmType[0];
        d.alerts = new AlertType[0];
        d.troubles = new TroubleType[0];
        d.partitions = parts.length == 0 ? null : new ArrayList<>(Arrays.asList(parts));
        devices.add(d);
        return d;
    }

    private Device find(int zone, Set<DeviceType> types) {
        return first(devices, d -> d.zone == zone && types.contains(d.device_type), "No " + types + " at zone " + zone);
    }

    private static <T> T first(List<T> list, Predicate<T> test, String missing) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        throw new Failure(404, missing);
    }

    private Camera camera(Device d, VideoProcessStatus status) {
        Camera camera = new Camera();
        camera.zone = d.zone;
        camera.location = d.location;
        camera.partitions = d.partitions;
        camera.preview_path = media("/media/preview_" + d.zone + ".png");
        camera.status = status;
        camera.timestamp = status == null ? null : time(-30 * MINUTE);
        return camera;
    }

    private Camera camera(String zone) {
        return first(cameras, camera -> String.valueOf(camera.zone).equals(zone), "No camera " + zone);
    }

    private EventV4 videoEvent(int id) {
        return first(events, event -> event.event == id && event.video, "No video event " + id);
    }

    private JsonObject frames(String base, String timestamp, String location, boolean done) {
        List<String> frames = new ArrayList<>();
        for (int i = 1; done && i <= 3; i++) {
            frames.add(media(base + "_" + i + ".png"));
        }
        return obj("timestamp", timestamp, "location", location, "frames", frames);
    }

    private JsonObject video(String base, String timestamp, boolean done) {
        return obj("path", done ? media(base + ".webm") : null, "is_closed", done, "timestamp", timestamp);
    }

    private static HomeAutomationDevice had(int id, HomeAutomationDevice.Type type, String name, String value) {
        HomeAutomationDevice h = new HomeAutomationDevice();
        h.id = id;
        h.type = type;
        h.name = name;
        HomeAutomationDevice.Value v = new HomeAutomationDevice.Value();
        v.type = HomeAutomationDevice.ValueType.BOOL;
        v.data = value;
        h.values = Collections.singletonList(v);
        return h;
    }

    private HomeAutomationDevice pgmOf(int zone) {
        return first(pgms, pgm -> pgm.id == zone, "No output " + zone);
    }

    private void setPgmLocation(int zone, int location) {
        pgmOf(zone).location = location;
        find(zone, EnumSet.of(DeviceType.PGM)).location = locations.get(location).getName();
    }

    private void setHad(boolean zwave, int id, boolean on) {
        if (zwave) {
            Node node = node(id);
            node.value = node.dimmer ? (on ? "99" : "0") : String.valueOf(on);
        } else {
            pgmOf(id).values.get(0).data = String.valueOf(on);
        }
    }

    private Node node(int id) {
        return first(nodes, node -> node.id == id, "No node " + id);
    }

    private int location(int id) {
        if (id < 0 || id >= locations.size()) {
            throw new Failure(400, "No location " + id);
        }
        return id;
    }

    /** SmartHomeDeviceValue list: the switch or dimmer value (none for the controller). */
    private static List<JsonObject> values(Node node) {
        return node.value == null ? Collections.<JsonObject>emptyList() : Collections.singletonList(obj(
                "commandClass", obj("command", obj("id", node.dimmer ? 38 : 37, "version", 1,
                        "name", node.dimmer ? "SWITCH MULTILEVEL" : "SWITCH BINARY")),
                "data", obj("actual", node.value, "range", node.dimmer ? "0-99" : null), "index", 0, "instance", 1));
    }

    /** SmartHomeDevice: complete node info, as isDeviceDataComplete wants it. */
    private static JsonObject info(Node node) {
        JsonObject version = obj("version", 1);
        return obj("id", node.id, "name", node.name, "type", node.type, "deviceDescription", obj("classDescription",
                obj("basic", version, "generic", version, "specific", version)), "product", obj("name", node.type,
                "id", String.format("0x%04x", node.id), "type", "0x0001"), "failed", false);
    }

    /** A server path under /media/ that file() serves from now on. */
    private String media(String path) {
        media.add(path);
        return path;
    }

    /** GET at the host root: previews and frames (PNG) and videos handed out before. */
    private Object file(String path) throws IOException {
        path = "/" + path.replaceFirst("^/+", "");
        if (!media.contains(path)) {
            throw new Failure(404, "No file " + path);
        }
        // Every .webm path is answered with the same few fixed bytes in this stub, not with a
        // video recorded by a camera.
        if (path.endsWith(".webm")) {
            return new PanelServer.Reply(200, new byte[]{0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, 0x42, (byte) 0x82,
                    (byte) 0x84, 'w', 'e', 'b', 'm'}, "video/webm");
        }
        // Every image served here is generated on the spot, not taken by a camera: a 32 by 24 PNG,
        // black except for one white pixel in row 12. The pixel's column is the path length mod
        // 32, so "/media/preview_7.png" (20 characters) lights column 20.
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        image.setRGB(path.length() % 32, 12, 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new PanelServer.Reply(200, out.toByteArray(), "image/png");
    }

    private String time(long fromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + clockOffset + fromNow));
    }

    private static JsonElement need(JsonObject body, String name) {
        JsonElement element = body.get(name);
        if (element == null || element.isJsonNull()) {
            throw new Failure(400, "Missing " + name);
        }
        return element;
    }

    private static int queryInt(PanelServer.Request r, String name) {
        try {
            return r.queryInt(name);
        } catch (NumberFormatException e) {
            throw new Failure(400, "Wrong " + name);
        }
    }

    private static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            object.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value : PanelServer.tree(value));
        }
        return object;
    }
}
