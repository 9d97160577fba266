/*
 * Runs a polling loop on a caller-supplied Handler that picks the stored actions for one panel,
 * marks them as monitored and asks ProcessMonitoringService to check each action's process.
 * Results come back through a ResultReceiver on the same Handler. A positive code marks the action
 * finished and can update the panel's siren state. Every result for a still-valid action goes out
 * as a local broadcast whose category is the action's source. A generation counter lets a new
 * start replace an old loop.
 */
package com.vellenex.visonicalerts.data.processmonitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.vellenex.visonicalerts.data.dao.ActionDAO;
import com.vellenex.visonicalerts.data.dao.PanelStatusDAO;
import com.vellenex.visonicalerts.data.dao.RealmActionDAO;
import com.vellenex.visonicalerts.data.dao.RealmPanelStatusDAO;
import com.vellenex.visonicalerts.data.databasemodel.Action;

import java.util.List;

public class ActionManager {

    public static final String BROADCAST_ACTION_PROCESS_STATUS = "com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS";

    public static final String EXTRA_ACTION_RESULT = "com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT";
    public static final String EXTRA_ACTION_TYPE = "com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE";

    private final ActionDAO actionDAO;

    private final PanelStatusDAO panelStatusDAO;


    /**
     * Static flag shared by every caller: while true, further start requests are ignored.
     */
    private static boolean running = false;
    public static final ActionManager INSTANCE = new ActionManager();
    private static final String TAG = "ProcessMonitoring";
    private String panelId;
    /**
     * Bumped on each start, and each loop's Runnable keeps the value it began with. Example: loop
     * 1 is still draining after a stop, a new start makes the counter 2, and loop 1 sees 1 != 2
     * and stops rescheduling.
     */
    private volatile int loopGeneration = 0;


    private ActionManager() {
        actionDAO = new RealmActionDAO();
        panelStatusDAO = new RealmPanelStatusDAO();
    }


    /**
     * Synchronized with the stop method. A call made while running is ignored even when it names
     * another panel, so the first panel keeps being processed.
     */
    public synchronized void beginActionProcessing(final Context context, final Handler handler, final String panelId) {
        if (!running) {
            running = true;
            final int generation = ++loopGeneration;
            this.panelId = panelId;
            Log.d(TAG, String.format("Starting action processing for panel: %s", panelId));

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // After stopActionProcessingGracefully, the loop keeps going until no
                    // background actions remain for the panel, or until a newer loop is started.
                    // Then it stops rescheduling itself.
                    if (generation == loopGeneration && (running || actionDAO.hasActionsToExecuteInBackground(panelId))) {
                        processActions(context, handler);
                        // Reschedules itself after each pass, using a delay that the DAO computes
                        // for this panel's running actions.
                        handler.postDelayed(this, actionDAO.getMinimalPollingDelayForRunningActions(panelId));
                    }
                }
            });
        }
    }

    private void processActions(Context context, Handler handler) {
        List<Action> actions = actionDAO.findActionsToBeProcessed(panelId);
        for (final Action action : actions) {
            // status 0: action already finished
            if (action.getStatus() == 0) {
                Log.d(TAG, String.format("Action %s already finished with status", action.getType()));
                continue;
            }
            Log.d(TAG, String.format("Post action: %s to ProcessMonitoringService", action.getType()));
            final String processToken = action.getProcess().getProcessToken();
            // status 2: action is being monitored
            actionDAO.setActionStatus(action, 2);
            actionDAO.updateLastExecutionTime(action);
            // The receiver is bound to the same Handler, so the lambda and sendBroadcast run on
            // the Handler's thread. The lambda captures this action, which sendBroadcast then
            // uses.
            ProcessMonitoringService.startCheckProcessStatus(context, processToken, new RunnableResultReceiver(handler, (resultCode, resultData) -> sendBroadcast(context, action, resultCode, resultData)));
        }
    }

    private void sendBroadcast(Context context, Action action, int resultCode, Bundle resultData) {
        // When the action is no longer valid, the result is only logged and no broadcast is sent.
        if (!action.isValid()) {
            Log.d(TAG, String.format("[!!!] Requested action is no longer valid: %s", resultData));
        } else {
            Log.d(TAG, String.format("Process result from callback: %s for action: %s", resultData.toString(), action.getType()));
            Intent eventBroadcastIntent = new Intent(BROADCAST_ACTION_PROCESS_STATUS);
            eventBroadcastIntent.addCategory(action.getSource());
            eventBroadcastIntent.putExtra(EXTRA_ACTION_TYPE, action.getType());
            eventBroadcastIntent.putExtra(EXTRA_ACTION_RESULT, resultData);
            // The service sends 1 for a final process status and 0 otherwise. On 0 the action is
            // kept and the broadcast still reports the interim status.
            if (resultCode > 0) {
                handleFinishedAction(eventBroadcastIntent);
                Log.d(TAG, String.format("Remove finished action: %s", action));
                actionDAO.finishAction(action);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(eventBroadcastIntent);
        }
    }

    private void handleFinishedAction(Intent intent) {
        // Only successful results in the "panel_state_actions" category change panel state, and
        // only the two siren action types do anything.
        if ((BROADCAST_ACTION_PROCESS_STATUS.equals(intent.getAction())) &&
                intent.hasCategory("panel_state_actions")) {
            String processStatus;
            Bundle actionResult = intent.getBundleExtra(EXTRA_ACTION_RESULT);
            String actionType = intent.getStringExtra(EXTRA_ACTION_TYPE);
            processStatus = actionResult.getString("processStatus");
            if ("succeeded".equalsIgnoreCase(processStatus)) {
                Log.d(TAG, String.format("Enable siren event: %s => %s", actionResult.getString("processToken"), processStatus));
                if ("enable_siren".equals(actionType)) {
                    // Uses the panelId of the loop that is currently running, not a panel id read
                    // from the result bundle.
                    panelStatusDAO.setSirenEnabledForPanel(true, panelId);
                }
                if ("disable_siren".equals(actionType)) {
                    panelStatusDAO.setSirenEnabledForPanel(false, panelId);
                }
            }
        }
    }

    /**
     * Lowers the flag only and cancels nothing already posted. The loop keeps draining background
     * actions, as checked in its Runnable.
     */
    public synchronized void stopActionProcessingGracefully() {
        running = false;
        Log.d(TAG, String.format("Action processing for panel: %s is finished", panelId));
    }

    /**
     * Adapts the ResultReceiver callback to ActionListener, so that a lambda can receive the
     * results.
     */
    private static final class RunnableResultReceiver extends ResultReceiver {

        private final ActionListener actionListener;

        public RunnableResultReceiver(Handler handler, ActionListener actionListener) {
            super(handler);
            this.actionListener = actionListener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            actionListener.onResult(resultCode, resultData);
        }
    }

}
