/*
 * Realm record linking an int user id to an alias within one panel. panelId is @Required, while
 * alias may be null.
 */
package com.vellenex.visonicalerts.data.databasemodel;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class UserSettings extends RealmObject {

    public static final String FIELD_ID = "id";
    public static final String FIELD_ALIAS = "alias";
    public static final String FIELD_PANEL_ID = "panelId";

    private int id;
    private String alias;

    @Required
    private String panelId;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public int getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getPanelId() {
        return panelId;
    }
}
