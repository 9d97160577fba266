/*
 * Persists one Realm record for each requested panel operation: the target panel id, a type
 * string, an int status, a polling rate, a last execution time, a source string, a background
 * flag, and a link to a Process record carrying a token and a status string. The FIELD constants
 * give the stored field names used to build Realm queries. The CATEGORY and TYPE constants are
 * fixed strings kept alongside the model.
 */
package com.vellenex.visonicalerts.data.databasemodel;

import io.realm.RealmObject;

public class Action extends RealmObject {

    /**
     * Each FIELD value must equal the Java field name it refers to, because Realm queries address
     * stored fields by that name. Renaming a field without updating its constant breaks those
     * queries.
     */
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_LAST_EXECUTION_TIME = "lastExecutionTime";
    public static final String FIELD_PANEL_ID = "panelId";
    public static final String FIELD_SOURCE = "source";
    /**
     * This dotted path follows the process link into the linked Process object, so a query on
     * Action can filter by the token stored in its Process.
     */
    public static final String FIELD_PROCESS_TOKEN = "process.processToken";
    public static final String FIELD_PROCESS = "process";
    public static final String FIELD_POLLING_RATE = "pollingRate";
    public static final String FIELD_EXECUTE_IN_BACKGROUND = "executeInBackground";

    public static final String CATEGORY_PANEL_SETUP = "panel_setup";
    public static final String CATEGORY_ZWAVE = "zwave_category";
    public static final String CATEGORY_HOME_AUTOMATION_DEVICE = "home_automation_device_category";
    public static final String CATEGORY_PANEL_STATE = "panel_state_actions";

    /**
     * Realm stores this as a link to a separate Process record, not as copied columns. Its token
     * is reached in queries through FIELD_PROCESS_TOKEN.
     */
    private Process process;
    private boolean executeInBackground;
    private String panelId;
    private String type;
    private long lastExecutionTime;
    private int status;
    private int pollingRate;
    private String source;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public String getPanelId() {
        return panelId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLastExecutionTime() {
        return lastExecutionTime;
    }

    public void setLastExecutionTime(long time) {
        this.lastExecutionTime = time;
    }

    public int getPollingRate() {
        return pollingRate;
    }

    public void setPollingRate(int pollingRate) {
        this.pollingRate = pollingRate;
    }

    public boolean isExecuteInBackground() {
        return executeInBackground;
    }

    public void setExecuteInBackground(boolean executeInBackground) {
        this.executeInBackground = executeInBackground;
    }

    /**
     * setType accepts any String, so nothing in this class limits the type field to the values
     * listed here.
     */
    public static final String TYPE_SET_NODE_VALUE = "set_node_value";
    public static final String TYPE_ENROLL_DEVICE = "enroll_device";
    public static final String TYPE_SET_USER_CODE = "set_user_code";
    public static final String TYPE_DISABLE_SIREN = "disable_siren";
    public static final String TYPE_ENABLE_SIREN = "enable_siren";
    public static final String TYPE_START_GET_WIFI_STATUS = "start_get_wifi_status";
    public static final String TYPE_CONNECT_WIFI = "connect_wifi";
    public static final String TYPE_ENABLE_WIFI = "enable_wifi";
    public static final String TYPE_SET_DATE_TIME = "set_date_time";
    public static final String TYPE_START_GET_NODE_INFO = "start_get_node_info";
    public static final String TYPE_START_GET_NODE_LIST = "start_get_node_list";
    public static final String TYPE_START_ENROLL_MODE = "start_enroll_mode";
    public static final String TYPE_START_DELETE_MODE = "start_delete_mode";
}
