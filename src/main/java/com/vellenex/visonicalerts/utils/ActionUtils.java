/*
 * ActionUtils queues panel commands through an ActionDAO. Each public post method picks a fixed
 * action type and source string and passes it to a private createAction overload together with the
 * caller's panel id and process token. The overloads fill in defaults: a polling rate of 5000 and
 * executeInBackground false unless a caller gives them. isActionInProgress reads the same store
 * back, so callers can check whether an action of a given type is already pending for a panel
 * before posting another.
 */
package com.vellenex.visonicalerts.utils;

import com.vellenex.visonicalerts.data.dao.ActionDAO;
import com.vellenex.visonicalerts.data.dao.RealmActionDAO;

public class ActionUtils {

    /**
     * Siren actions use the six-argument overload so that they get a polling rate of 1000 and
     * executeInBackground true, unlike every other action here.
     */
    public static void postEnableSirenAction(String panelId, String processToken) {
        createAction(panelId, "enable_siren", "panel_state_actions", processToken, 1000, true);
    }

    public static void postDisableSirenAction(String panelId, String processToken) {
        createAction(panelId, "disable_siren", "panel_state_actions", processToken, 1000, true);
    }

    //Z-Wave
    public static void postStartGetNodeListAction(String panelId, String processToken) {
        createAction(panelId, "start_get_node_list", "zwave_category", processToken);
    }

    public static void postStartGetNodeInfoAction(String panelId, String processToken) {
        createAction(panelId, "start_get_node_info", "zwave_category", processToken);
    }

    /**
     * Unlike the other Z-Wave posts, this one passes 1000 instead of the default 5000 but still
     * leaves executeInBackground false.
     */
    public static void postSetNodeValueAction(String panelId, String processToken) {
        createAction(panelId, "set_node_value", "zwave_category", processToken, 1000);
    }

    public static void postStartEnrollModeAction(String panelId, String processToken) {
        createAction(panelId, "start_enroll_mode", "zwave_category", processToken);
    }

    public static void postStartDeleteModeAction(String panelId, String processToken) {
        createAction(panelId, "start_delete_mode", "zwave_category", processToken);
    }

    public static void postSetUserCodeAction(String panelId, String processToken) {
        createAction(panelId, "set_user_code", "panel_setup", processToken);
    }

    public static void postStartEnrollDeviceAction(String panelId, String processToken) {
        createAction(panelId, "enroll_device", "home_automation_device_category", processToken);
    }

    public static void postSetDateTimeAction(String panelId, String processToken) {
        createAction(panelId, "set_date_time", "panel_setup", processToken);
    }

    public static void postStartGetWiFiStatusAction(String panelId, String processToken) {
        createAction(panelId, "start_get_wifi_status", "panel_setup", processToken);
    }

    public static void postEnableWifiAction(String panelId, String processToken) {
        createAction(panelId, "enable_wifi", "panel_setup", processToken);
    }

    public static void postConnectWifiAction(String panelId, String processToken) {
        createAction(panelId, "connect_wifi", "panel_setup", processToken);
    }

    /**
     * Default path for most post methods: it forwards to the five-argument overload with a polling
     * rate of 5000.
     */
    private static void createAction(String panelId, String type, String source, String processToken) {
        createAction(panelId, type, source, processToken, 5000);
    }

    /**
     * A new RealmActionDAO is created on each call, so no DAO instance is shared between posts.
     * executeInBackground is always false on this path.
     */
    private static void createAction(String panelId, String type, String source, String processToken, int pollingRate) {
        ActionDAO actionDAO = new RealmActionDAO();
        actionDAO.createOrUpdateAction(panelId, type, source, processToken, pollingRate, false);
    }

    private static void createAction(String panelId, String type, String source, String processToken, int pollingRate, boolean executeInBackground) {
        ActionDAO actionDAO = new RealmActionDAO();
        actionDAO.createOrUpdateAction(panelId, type, source, processToken, pollingRate, executeInBackground);
    }

    /**
     * Returns true when the DAO counts one or more in-progress actions matching both the type and
     * the panel; a count of 0 gives false.
     */
    public static boolean isActionInProgress(String actionType, String panelId) {
        ActionDAO actionDAO = new RealmActionDAO();
        if (actionDAO.getActionsInProgressCount(actionType, panelId) > 0) {
            return true;
        }
        return false;
    }
}
