/*
 * Stores panels as PanelStatus rows in the default Realm, each with a random UUID as its database
 * id and separate panel id and alias fields. Lookups by database id go through getById, and the
 * update, remove and last-login writers do nothing when it finds no row. The partition and siren
 * setters change every row sharing a panel id, while the partition reader uses only the first such
 * row. The existence checks skip the row being edited, so a panel keeping its own name or id
 * passes.
 */
package com.vellenex.visonicalerts.data.dao;

import com.vellenex.visonicalerts.data.databasemodel.PanelStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;

public class RealmPanelStatusDAO implements PanelStatusDAO {

    @Override
    public void initPanel(Realm realm, String panelId, String panelAlias) {
        // The UUID is passed as the primary key at creation, so two rows may share a panel id or
        // alias; uniqueness rests on the existsOther checks callers make.
        PanelStatus panelStatus = realm.createObject(PanelStatus.class, UUID.randomUUID().toString());
        panelStatus.setPanelId(panelId);
        panelStatus.setPanelAlias(panelAlias);
    }

    @Override
    public void initPanel(final String panelId, final String panelAlias) {
        // Wraps the realm-taking overload in its own transaction, because Realm's createObject
        // throws outside one.
        Realm.getDefaultInstance().executeTransaction(r -> initPanel(r, panelId, panelAlias));
    }

    @Override
    public PanelStatus getById(String id) {
        return Realm.getDefaultInstance().where(PanelStatus.class).equalTo(PanelStatus.FIELD_ID, id).findFirst();
    }

    @Override
    public void updatePanelStatus(String id, final String panelId, final String panelAlias) {
        // Fetched before the transaction starts; the lambda writes to this managed object
        // directly, so no second query is needed.
        final PanelStatus panelStatus = getById(id);
        if (panelStatus != null) {
            Realm.getDefaultInstance().executeTransaction(r -> {
                panelStatus.setPanelId(panelId);
                panelStatus.setPanelAlias(panelAlias);
            });
        }
    }

    @Override
    public void removePanel(String id) {
        final PanelStatus panelStatus = getById(id);
        if (panelStatus != null) {
            Realm.getDefaultInstance().executeTransaction(r -> panelStatus.deleteFromRealm());
        }
    }

    @Override
    public void setLastLogin(String id, final Date lastLogin) {
        final PanelStatus panelStatus = getById(id);
        if (panelStatus != null) {
            Realm.getDefaultInstance().executeTransaction(r -> panelStatus.setLastLogin(lastLogin));
        }
    }

    @Override
    public List<PanelStatus> findAllKnownPanels() {
        // A copy: callers take the current panel out of the list.
        return new ArrayList<>(Realm.getDefaultInstance().where(PanelStatus.class).findAll());
    }

    @Override
    public boolean isPanelWithIdExists(String dbPanelId, String panelId) {
        return existsOther(PanelStatus.FIELD_PANEL_ID, panelId, dbPanelId);
    }

    @Override
    public boolean isPanelWithNameExists(String dbPanelId, String panelAlias) {
        return existsOther(PanelStatus.FIELD_PANEL_ALIAS, panelAlias, dbPanelId);
    }

    @Override
    public void setPartitionsEnabledForPanel(final boolean enabled, String panelId) {
        final List<PanelStatus> panels = findByPanelId(panelId);
        Realm.getDefaultInstance().executeTransaction(r -> {
            for (PanelStatus panelStatus : panels) {
                panelStatus.setPartitionsEnabled(enabled);
            }
        });
    }

    @Override
    public boolean isPartitionsEnabledForPanel(String panelId) {
        List<PanelStatus> panels = findByPanelId(panelId);
        // With no panel for the id the answer is false; with several rows, only the first row's
        // flag counts.
        return !panels.isEmpty() && panels.get(0).isPartitionsEnabled();
    }

    @Override
    public void setSirenEnabledForPanel(final boolean enabled, String panelId) {
        final List<PanelStatus> panels = findByPanelId(panelId);
        Realm.getDefaultInstance().executeTransaction(r -> {
            for (PanelStatus panelStatus : panels) {
                panelStatus.setSirenEnabled(enabled);
            }
        });
    }

    /**
     * Returns live query results; the setters change fields that are not part of the filter, so
     * the set stays the same while they loop over it.
     */
    private static List<PanelStatus> findByPanelId(String panelId) {
        return Realm.getDefaultInstance().where(PanelStatus.class).equalTo(PanelStatus.FIELD_PANEL_ID, panelId).findAll();
    }

    private static boolean existsOther(String field, String value, String dbPanelId) {
        for (PanelStatus panelStatus : Realm.getDefaultInstance().where(PanelStatus.class).equalTo(field, value).findAll()) {
            // A null dbPanelId matches no row id, so every row with the value counts. With rows A
            // and B both having alias Home, editing A finds B and returns true, and a new panel
            // (null) finds A.
            if (!panelStatus.getId().equals(dbPanelId)) {
                return true;
            }
        }
        return false;
    }
}
