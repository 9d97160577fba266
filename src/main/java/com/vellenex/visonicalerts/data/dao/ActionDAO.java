package com.vellenex.visonicalerts.data.dao;

import com.vellenex.visonicalerts.data.databasemodel.Action;

import java.util.List;

/**
 * Stored actions: server processes (by token) that the app polls until they end. Status 1 is
 * waiting, 2 being monitored, 0 finished.
 */
public interface ActionDAO {

    void createOrUpdateAction(String panelId, String type, String source, String processToken,
                              int pollingRate, boolean executeInBackground);

    /** The panel's unfinished actions whose polling interval has passed since their last check. */
    List<Action> findActionsToBeProcessed(String panelId);

    void setActionStatus(Action action, int status);

    void updateLastExecutionTime(Action action);

    /** Removes the action and its process. */
    void finishAction(Action action);

    boolean hasActionsToExecuteInBackground(String panelId);

    /** The smallest polling rate of the panel's unfinished actions, or the default 5000 ms. */
    int getMinimalPollingDelayForRunningActions(String panelId);

    int getActionsInProgressCount(String actionType, String panelId);
}
