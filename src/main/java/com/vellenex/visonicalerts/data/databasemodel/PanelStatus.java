/*
 * Realm record of per-panel state, stored under a unique string id and tied to its panel by
 * panelId and panelAlias. It holds the host name, the siren and partitions flags and the last
 * login time. The FIELD constants name its stored fields for queries.
 */
package com.vellenex.visonicalerts.data.databasemodel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class PanelStatus extends RealmObject {

    public static final String FIELD_ID = "id";
    public static final String FIELD_PANEL_ALIAS = "panelAlias";
    public static final String FIELD_HOST_NAME = "hostName";
    /**
     * Query names follow the Java fields, not the accessors. These two therefore keep the "is"
     * prefix even though the setters are setSirenEnabled and setPartitionsEnabled.
     */
    public static final String FIELD_IS_SIREN_ENABLED = "isSirenEnabled";
    public static final String FIELD_LAST_LOGIN = "lastLogin";
    public static final String FIELD_IS_PARTITIONS_ENABLED = "isPartitionsEnabled";
    public static final String FIELD_PANEL_ID = "panelId";

    /**
     * Id of the stored panel status.
     * */
    @PrimaryKey
    @Required
    private String id;

    @Required
    private String panelAlias;

    private String hostName;
    private boolean isSirenEnabled;
    private Date lastLogin;
    private boolean isPartitionsEnabled;

    @Required
    private String panelId;

    public String getPanelId() {
        return panelId;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public boolean isSirenEnabled() {
        return isSirenEnabled;
    }

    public void setSirenEnabled(boolean sirenEnabled) {
        isSirenEnabled = sirenEnabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPanelAlias() {
        return panelAlias;
    }

    public void setPanelAlias(String panelAlias) {
        this.panelAlias = panelAlias;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public boolean isPartitionsEnabled() {
        return isPartitionsEnabled;
    }

    public void setPartitionsEnabled(boolean partitionsEnabled) {
        isPartitionsEnabled = partitionsEnabled;
    }

}
