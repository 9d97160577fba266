/*
 * Realm record pairing a panel name with its host address. Both are @Required, so Realm rejects a
 * null in either when the object is stored.
 */
package com.vellenex.visonicalerts.data.databasemodel;

import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Carries the host address and name of a panel.
 */
public class PanelData extends RealmObject {

    @Required
    private String hostAddress;
    @Required
    private String panelName;

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }
}
