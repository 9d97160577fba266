/*
 * Keeps polled server actions in the default Realm, each linked to a Process row with the same
 * token. createOrUpdateAction puts an action into the waiting state with a last execution time of
 * zero, so the next findActionsToBeProcessed returns it. The poller records each check with
 * updateLastExecutionTime and removes the action with finishAction once its process ends. Every
 * query goes through findRunningActions, which leaves out status 0, so the polling delay, the
 * background flag and the per-type count are all computed over the same set.
 */
package com.vellenex.visonicalerts.data.dao;

import com.vellenex.visonicalerts.data.databasemodel.Action;
import com.vellenex.visonicalerts.data.databasemodel.Process;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

public class RealmActionDAO implements ActionDAO {

    private static final int STATUS_FINISHED = 0;
    private static final int STATUS_WAITING = 1;
    private static final int DEFAULT_POLLING_DELAY = 5000;

    /** An action is keyed by its process token; a known token gets its action reset. */
    @Override
    public void createOrUpdateAction(final String panelId, final String type, final String source,
                                     final String processToken, final int pollingRate,
                                     final boolean executeInBackground) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Matching on the token makes a repeated request with the same token reuse the
            // existing action and process instead of adding a second row.
            Action action = r.where(Action.class).equalTo(Action.FIELD_PROCESS_TOKEN, processToken).findFirst();
            if (action == null) {
                // A new token gets a fresh Process in START state, created first so the new action
                // can link to it at once; an existing action keeps its process and that process's
                // status.
                Process process = r.createObject(Process.class);
                process.setProcessToken(processToken);
                process.setPanelId(panelId);
                process.setProcessStatus(Process.Status.START);
                action = r.createObject(Action.class);
                action.setProcess(process);
            }
            action.setPanelId(panelId);
            action.setType(type);
            action.setSource(source);
            action.setPollingRate(pollingRate);
            action.setExecuteInBackground(executeInBackground);
            action.setStatus(STATUS_WAITING);
            // Zero makes the action due at once: now minus 0 is far above any polling rate, so the
            // next findActionsToBeProcessed includes it.
            action.setLastExecutionTime(0);
        });
        // Closed only after executeTransaction has returned, so the writes are committed first.
        realm.close();
    }

    @Override
    public List<Action> findActionsToBeProcessed(String panelId) {
        long now = System.currentTimeMillis();
        List<Action> actions = new ArrayList<>();
        for (Action action : findRunningActions(panelId)) {
            // Due once a full interval has passed: with a pollingRate of 2000 and a last run at
            // 10000, the action is returned at now 12000 but not at 11999.
            if (now - action.getLastExecutionTime() >= action.getPollingRate()) {
                actions.add(action);
            }
        }
        return actions;
    }

    @Override
    public void setActionStatus(final Action action, final int status) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> action.setStatus(status));
        realm.close();
    }

    @Override
    public void updateLastExecutionTime(final Action action) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> action.setLastExecutionTime(System.currentTimeMillis()));
        realm.close();
    }

    @Override
    public void finishAction(final Action action) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // The process is deleted while the action still links to it; reading the link from an
            // already deleted action would throw.
            if (action.getProcess() != null) {
                action.getProcess().deleteFromRealm();
            }
            action.deleteFromRealm();
        });
        realm.close();
    }

    @Override
    public boolean hasActionsToExecuteInBackground(String panelId) {
        for (Action action : findRunningActions(panelId)) {
            if (action.isExecuteInBackground()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getMinimalPollingDelayForRunningActions(String panelId) {
        // Starting from MAX_VALUE lets the loop find the minimum, and a value still at MAX_VALUE
        // means no running action, so 5000 is returned. Rates 3000 and 1000 give 1000.
        int delay = Integer.MAX_VALUE;
        for (Action action : findRunningActions(panelId)) {
            delay = Math.min(delay, action.getPollingRate());
        }
        return delay == Integer.MAX_VALUE ? DEFAULT_POLLING_DELAY : delay;
    }

    @Override
    public int getActionsInProgressCount(String actionType, String panelId) {
        int count = 0;
        for (Action action : findRunningActions(panelId)) {
            // Calling equals on actionType means a null argument throws, while actions with a null
            // type are simply not counted.
            if (actionType.equals(action.getType())) {
                count++;
            }
        }
        return count;
    }

    private static List<Action> findRunningActions(String panelId) {
        List<Action> actions = new ArrayList<>();
        for (Action action : Realm.getDefaultInstance().where(Action.class).equalTo(Action.FIELD_PANEL_ID, panelId).findAll()) {
            // Any status other than 0, so both waiting (1) and monitored (2), counts as running.
            if (action.getStatus() != STATUS_FINISHED) {
                actions.add(action);
            }
        }
        return actions;
    }
}
