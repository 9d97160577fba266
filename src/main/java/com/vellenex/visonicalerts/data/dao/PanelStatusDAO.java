package com.vellenex.visonicalerts.data.dao;

import com.vellenex.visonicalerts.data.databasemodel.PanelStatus;

import java.util.Date;
import java.util.List;

import io.realm.Realm;

/**
 * The panels known to the app. "id" is the database id (getId()), "panelId" the panel's web name.
 */
public interface PanelStatusDAO {

    /** Adds a panel inside a transaction the caller already runs on realm. */
    void initPanel(Realm realm, String panelId, String panelAlias);

    void initPanel(String panelId, String panelAlias);

    PanelStatus getById(String id);

    void updatePanelStatus(String id, String panelId, String panelAlias);

    void removePanel(String id);

    void setLastLogin(String id, Date lastLogin);

    List<PanelStatus> findAllKnownPanels();

    /** Whether a panel other than the one with database id dbPanelId (null: any) has panelId. */
    boolean isPanelWithIdExists(String dbPanelId, String panelId);

    /** Whether a panel other than the one with database id dbPanelId (null: any) has this alias. */
    boolean isPanelWithNameExists(String dbPanelId, String panelAlias);

    void setPartitionsEnabledForPanel(boolean enabled, String panelId);

    boolean isPartitionsEnabledForPanel(String panelId);

    void setSirenEnabledForPanel(boolean enabled, String panelId);
}
