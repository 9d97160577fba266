/*
 * IntentService that checks the status of one stored process per request, handling intents one at
 * a time on its worker thread. startCheckProcessStatus packs a process token and an optional
 * ResultReceiver into an intent. onHandleIntent unpacks them, and checkProcessStatus looks up the
 * process, asks the server only when the status is not final, and stores the answer. It then
 * reports to the receiver with code 1 for a final status or 0 otherwise. The nested data manager
 * turns call failures into status strings.
 */
package com.vellenex.visonicalerts.data.processmonitoring;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.vellenex.visonicalerts.data.dao.ActionDAO;
import com.vellenex.visonicalerts.data.dao.ProcessDAO;
import com.vellenex.visonicalerts.data.dao.RealmActionDAO;
import com.vellenex.visonicalerts.data.dao.RealmProcessDAO;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.datamanager.UnsupportedServerException;
import com.vellenex.visonicalerts.data.model.ProcessStatusResponse;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProcessMonitoringService extends IntentService {

    private static final String TAG = "ProcessMonitoring";

    private static final String ACTION_CHECK_PROCESS_STATUS = "com.vellenex.visonicalerts.data.service.action.CHECK_PROCESS_STATUS";

    private static final String EXTRA_PROCESS_TOKEN = "com.vellenex.visonicalerts.data.service.extra.PROCESS_TOKEN";
    private static final String EXTRA_CALLBACK = "com.vellenex.visonicalerts.data.service.extra.CALLBACK";


    /**
     * Built in onCreate, which runs before any intent is handled, so it is never null in
     * checkProcessStatus.
     */
    private ProcessStatusDataManager dataManager;

    private final ProcessDAO processDAO;
    private final ActionDAO actionDAO;

    public ProcessMonitoringService() {
        super("ProcessMonitoringService");
        processDAO = new RealmProcessDAO();
        actionDAO = new RealmActionDAO();
    }

    public static void startCheckProcessStatus(Context context, String processToken, ResultReceiver callback) {
        Intent intent = new Intent(context, ProcessMonitoringService.class);
        intent.setAction(ACTION_CHECK_PROCESS_STATUS);
        intent.putExtra(EXTRA_PROCESS_TOKEN, processToken);
        // Without a callback the extra is left out; getParcelable then returns null and
        // checkProcessStatus sends no result.
        if (callback != null) {
            intent.putExtra(EXTRA_CALLBACK, callback);
        }
        context.startService(intent);
    }

    /**
     * Fire-and-forget variant: the status is stored, but nobody is told.
     */
    public static void startCheckProcessStatus(Context context, String processToken) {
        startCheckProcessStatus(context, processToken, null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and intents with any other action are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK_PROCESS_STATUS.equals(action)) {
                final String processToken = intent.getStringExtra(EXTRA_PROCESS_TOKEN);
                final ResultReceiver callback = intent.getExtras().getParcelable(EXTRA_CALLBACK);
                checkProcessStatus(processToken, callback);
            }
        }
    }

    private void checkProcessStatus(String processToken, ResultReceiver callback) {
        Log.d(TAG, "========== START CHECK PROCESS STATUS ==========");
        Log.d(TAG, String.format("[PMS] Start check process status: %s", processToken));
        com.vellenex.visonicalerts.data.databasemodel.Process process = processDAO.findProcessByToken(processToken);
        // An unknown token ends here, and no callback is sent for it.
        if (process == null) {
            Log.d(TAG, String.format("[PMS] Process token: %s not found. Skip!", processToken));
        } else {
            //querying server only for processes whose status is not final yet
            if (!com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(process.getProcessStatus())) {
                // A server version without the status call gives server_error, a final status,
                // so the callback is still told.
                String processStatus;
                try {
                    processStatus = dataManager.getProcessStatus(processToken);
                } catch (UnsupportedServerException e) {
                    processStatus = com.vellenex.visonicalerts.data.databasemodel.Process.Status.SERVER_ERROR;
                }
                Log.d(TAG, String.format("[PMS] Update process status: %s => %s", processToken, processStatus));
                // Saves whatever string came back, including "network_error" or "server_error", as
                // the process status.
                processDAO.setStatusForProcess(process, processStatus);
            }

            if (callback != null) {
                // ActionManager reads the processToken and processStatus keys from this bundle.
                final Bundle result = new Bundle();
                result.putString("processToken", process.getProcessToken());
                result.putString("processStatus", process.getProcessStatus());
                result.putString("panelId", process.getPanelId());
                Log.d(TAG, String.format("[PMS] Notify callback process status: %s => %s", processToken, result.toString()));
                // The status is read from the process after the update step, so a status that just
                // turned final yields code 1 in this same pass.
                callback.send(com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(process.getProcessStatus()) ? 1 : 0, result);
            }
            Log.d(TAG, String.format("[PMS] Finish check process status: %s", processToken));
            Log.d(TAG, "========== FINISH CHECK PROCESS STATUS ==========");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes the LoginPrefs singleton to BaseDataManager, which builds the service used for
        // status calls.
        dataManager = new ProcessStatusDataManager(this, LoginPrefs.getInstance(this));
    }

    private final static class ProcessStatusDataManager extends BaseDataManager {

        public static final String PMS_ERROR_WHILE_EXECUTING_PROCESS_STATUS_CALL = "[PMS] error while executing processStatus() call";

        public ProcessStatusDataManager(Context context, LoginPrefs loginPrefs) {
            super(context, loginPrefs);
        }

        /**
         * Only UnsupportedServerException escapes from here. A null status gives "server_error",
         * and any IOException or RuntimeException gives "network_error". For example, an empty
         * response list fails at get(0) with IndexOutOfBoundsException, and a null body fails with
         * NullPointerException; both return "network_error".
         */
        public String getProcessStatus(String processToken) {
            String result;
            if (!getVellenexService().isProcessStatusAvailable()) {
                throw new UnsupportedServerException("Can't execute processStatus() REST call on unsupported server version");
            }
            try {
                Call<List<ProcessStatusResponse>> processStatusCall = getVellenexService().processStatus(processToken);
                Response<List<ProcessStatusResponse>> response = processStatusCall.execute();
                // Only the first entry of the response list is used.
                ProcessStatusResponse.ProcessStatus status = response.body().get(0).getStatus();
                if (status == null) {
                    Log.d(TAG, PMS_ERROR_WHILE_EXECUTING_PROCESS_STATUS_CALL);
                    result = "server_error";
                } else {
                    result = status.toString();
                }
            } catch (IOException e) {
                Log.d(TAG, PMS_ERROR_WHILE_EXECUTING_PROCESS_STATUS_CALL, e);
                result = "network_error";
            } catch (RuntimeException e) {
                Log.d(TAG, PMS_ERROR_WHILE_EXECUTING_PROCESS_STATUS_CALL, e);
                result = "network_error";
            }
            return result;
        }
    }
}
