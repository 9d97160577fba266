/*
 * Polls the panel's status on a repeating cycle and keeps the latest connection, arming,
 * exit-delay and partition state for the UI. startPolling registers a local broadcast receiver
 * that answers connected-state requests, then schedules PollTask on a Handler. Each run enqueues a
 * status request and reschedules itself: 1 s apart while a timer is ticking, 5 s otherwise.
 * Replies go through processStatus, which broadcasts connection changes, rebuilds the partition
 * list with an added ALL entry, and records partition mode in the DAO and LoginPrefs. When
 * partitioning switches on or off it asks the LogoutHandler to log out. Arm, disarm and
 * programming-mode calls send commands without touching this state.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.dao.PanelStatusDAO;
import com.vellenex.visonicalerts.data.dao.RealmPanelStatusDAO;
import com.vellenex.visonicalerts.data.model.AllowInstallerResponse;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.GenericResponse;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.data.model.StatusResponse;
import com.vellenex.visonicalerts.data.model.WakeUpSms;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.module.functional.util.func.Consumer;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PollStateDataManager extends BaseStatusDataManager {

    private static final String TAG = "PollStateDataManager";

    private static final int POLL_DELAY = 5000;
    /**
     * 5000 / 5 = 1000 ms between polls while the exit timer ticks.
     */
    private static final int ARMED_POLL_DELAY = POLL_DELAY / 5;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * poll ticks run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * A single instance lets removeCallbacks cancel whichever tick is pending.
     */
    PollTask pollTask = new PollTask();

    private List<PartitionStatus> mPartitions;
    /**
     * Aggregate ALL-partition status, rebuilt on every status reply; null until the first reply,
     * which getState accounts for.
     */
    private PartitionStatus mAllPartition;
    private Partition mSinglePartition;
    private boolean mIsTimerTicking;
    private boolean mIsConnected;
    private int mExitDelay;
    private String mWakeUpPhone;
    private String mWakeUpSms;
    /**
     * Set once wake-up data has been fetched and cleared when the panel reconnects, so each
     * disconnected period triggers at most one fetch.
     */
    private boolean mIsWakeUpDataLoaded;

    private BroadcastReceiver busReceiver;
    private LogoutHandler mLogoutHandler;

    private final PanelStatusDAO panelStatusDAO = new RealmPanelStatusDAO();
    /**
     * Set after every poll tick and cleared by wasPolingPerformedAfterLastCheck.
     */
    private boolean polingPerformedAfterLastCheck;

    private final IntentFilter busFilter = new IntentFilter(Broadcast.ACTION_REQUEST_CONNECTED_STATE);

    public PollStateDataManager(Context context, LoginPrefs loginPrefs) {
        super(context, loginPrefs);
        // The broadcasts carry this category, and an intent only matches a filter that lists all
        // of its categories, so the filter needs it as well as the action.
        busFilter.addCategory(Broadcast.CATEGORY_PANEL_STATE);
    }

    public void startPolling() {
        // Replies with the current mIsConnected, so a listener that starts late gets the state
        // without waiting for the next change.
        busReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasCategory(Broadcast.CATEGORY_PANEL_STATE) &&
                        Broadcast.ACTION_REQUEST_CONNECTED_STATE.equals(intent.getAction())) {
                    LocalBroadcastManager.getInstance(context).
                            sendBroadcast(Broadcast.makeConnectedChangedMessage(mIsConnected));
                }
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(busReceiver, busFilter);

        // Removing any pending tick first keeps repeated startPolling calls from running two poll
        // chains.
        mHandler.removeCallbacks(pollTask);
        // This only schedules the first tick, so the first status request goes out after one delay
        // rather than immediately.
        performPoling();
    }

    public void stopPolling() {
        // Status replies already in flight still arrive and are processed after this.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(busReceiver);

        mHandler.removeCallbacks(pollTask);
    }

    public void setLogoutHandler(@NonNull LogoutHandler logoutHandler) {
        mLogoutHandler = logoutHandler;
    }

    public Partition getSinglePartition() {
        return mSinglePartition;
    }

    private class PollTask implements Runnable {
        @Override
        public void run() {
            // The request is only enqueued before the next tick is scheduled, so the cycle never
            // waits for a reply; the delay is chosen from mIsTimerTicking at scheduling time.
            checkConnectionStatus();
            performPoling();
            polingPerformedAfterLastCheck = true;
        }
    }

    private void performPoling() {
        int delay = POLL_DELAY;
        if (mIsTimerTicking) {
            delay = ARMED_POLL_DELAY;
        }

        mHandler.postDelayed(pollTask, delay);
    }

    public void checkConnectionStatus() {
        VellenexService vellenexService = getVellenexService();

        loadStarted();

        if (vellenexService != null) {
            vellenexService.status().enqueue(new BaseCallback<StatusResponse>(this) {
                @Override
                protected void success(StatusResponse data) {

                    List<PartitionStatus> statuses = data.getPartitions();
                    processStatus(statuses, data.isConnected(), UiUtils.getAllPartitionsStatus(statuses),
                            UiUtils.getAllPartitionsReadyStatus(statuses), data.getExitDelay());

                    super.success(data);
                }
            });
        }
    }

    private void processStatus(List<PartitionStatus> partitions, boolean isConnected,
            Status.State partitionState, boolean partitionReadyStatus, int exitDelay) {

        // The ALL entry is rebuilt from the aggregate state and readiness that UiUtils derives
        // from the reply's partitions.
        mAllPartition = new PartitionStatus(partitionReadyStatus, partitionState, Partition.ALL);

        // A broadcast goes out only on a change. Because mIsConnected starts false, the first
        // connected reply broadcasts, while a first disconnected reply sends nothing.
        if (mIsConnected != isConnected) {
            // connection state was changed, let's notify listeners about it
            Intent intent = Broadcast.makeConnectedChangedMessage(isConnected);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        mIsConnected = isConnected;
        mExitDelay = exitDelay;

        // With more than one partition, the list holds them all with the ALL entry appended last;
        // three partitions give four entries.
        if (partitions != null && partitions.size() > 1) {
            ArrayList<PartitionStatus> statuses = new ArrayList<>();
            statuses.addAll(partitions);
            statuses.add(mAllPartition);

            // A previous list of size 1 means the last reply was unpartitioned. setLogoutHandler
            // must have been called before a reply that changes partition mode.
            if (mPartitions != null && mPartitions.size() == 1) {
                Log.d(TAG, "partitioning was just enabled -> logging out");
                mLogoutHandler.logout();
            }

            mPartitions = statuses;

            panelStatusDAO.setPartitionsEnabledForPanel(true, mLoginPrefs.getPanelId());
            mLoginPrefs.setPartitionsEnabled(true);
        } else {
            if (mPartitions != null && mPartitions.size() > 1) {
                Log.d(TAG, "partitioning was just disabled -> logging out");
                mLogoutHandler.logout();
            }

            // Null, zero or one partition all collapse to a list holding only the ALL entry.
            mPartitions = Collections.singletonList(mAllPartition);

            // mSinglePartition changes only when exactly one partition is reported; with null or
            // zero it keeps its previous value.
            if ( partitions != null && partitions.size() == 1) {
                mSinglePartition = partitions.get(0).getPartition();
            }
            panelStatusDAO.setPartitionsEnabledForPanel(false, mLoginPrefs.getPanelId());
            mLoginPrefs.setPartitionsEnabled(false);
        }

        // While disconnected, the wake-up SMS data is fetched once; a connected reply clears the
        // flag so the next disconnection fetches it again.
        if (!isConnected) {
            if (!mIsWakeUpDataLoaded)
                loadWakeUpSmsData();
        } else {
            mIsWakeUpDataLoaded = false;
        }

        // mResult is set synchronously, before the status callback calls the base success.
        mResult = Result.OK;
    }

    public void loadWakeUpSmsData() {
        VellenexService vellenexService = getVellenexService();

        loadStarted();

        vellenexService.wakeUpSms().enqueue(new BaseCallback<GenericResponse<WakeUpSms>>(this) {
            @Override
            public void success(GenericResponse<WakeUpSms> data) {
                // Null content clears both phone and SMS text but still marks the data as loaded,
                // so no retry happens until the panel reconnects.
                boolean hasNoData = data.content == null;
                mIsWakeUpDataLoaded = true;
                mWakeUpPhone = hasNoData ? null : data.content.phone;
                mWakeUpSms = hasNoData ? null : data.content.sms;
                super.success(data);
            }
        });
    }

    public void armAway(final Partition partitionNumber) {
        loadStarted();

        VellenexService vellenexService = getVellenexService();
        // Command replies go only to the base callback; the resulting panel state shows up on a
        // later poll.
        vellenexService.armAway(partitionNumber).enqueue(new BaseCallback<>(this));
    }

    public void armAwayInstant(final Partition partitionNumber) {
        loadStarted();

        VellenexService vellenexService = getVellenexService();
        vellenexService.armAwayInstant(partitionNumber).enqueue(new BaseCallback<>(this));
    }

    public void armHome(final Partition partitionNumber) {
        loadStarted();

        VellenexService vellenexService = getVellenexService();
        vellenexService.armHome(partitionNumber).enqueue(new BaseCallback<>(this));
    }

    public void armHomeInstant(final Partition partitionNumber) {
        loadStarted();

        VellenexService vellenexService = getVellenexService();
        vellenexService.armHomeInstant(partitionNumber).enqueue(new BaseCallback<>(this));
    }

    public void disarm(final Partition partitionNumber) {
        loadStarted();

        VellenexService vellenexService = getVellenexService();
        vellenexService.disarm(partitionNumber).enqueue(new BaseCallback<>(this));
    }

    public void setTimerTicking(boolean isTimerTicking) {
        mIsTimerTicking = isTimerTicking;
    }

    public String getWakeUpPhone() {
        return mWakeUpPhone;
    }

    public String getWakeUpSms() {
        return mWakeUpSms;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public boolean isAllPartitionsReady() {
        // Valid only after a status reply has been processed, since mAllPartition is null before
        // that.
        return mAllPartition.getReadyStatus();
    }

    @Nullable
    public Status.State getState() {
        return mAllPartition == null ? null : mAllPartition.getState();
    }

    @Nullable
    public List<PartitionStatus> getPartitionsStatuses() {
        // A later reply replaces mPartitions rather than changing it, so a view returned here
        // keeps showing the older statuses.
        return mPartitions == null ? null : Collections.unmodifiableList(mPartitions);
    }

    public boolean arePartitionsEnabled() {
        // Answers from the per-panel flag that processStatus stores in the DAO, not from the
        // in-memory list.
        return panelStatusDAO.isPartitionsEnabledForPanel(mLoginPrefs.getPanelId());
    }

    public int getExitDelay() {
        return mExitDelay;
    }


    public boolean wasPolingPerformedAfterLastCheck() {
        // Read-and-clear: returns true only if a poll tick ran since the previous call.
        boolean wasPolingPerformed = polingPerformedAfterLastCheck;
        polingPerformedAfterLastCheck = false;

        return wasPolingPerformed;
    }

    public void switchToProgrammingMode(@NonNull final Consumer<AllowInstallerResponse.Result> onResult) {
        // A plain Retrofit Callback is used here, so loadStarted is not called and mResult is
        // untouched. Any unsuccessful HTTP response or transport error is reported as FAILED.
        getVellenexService().switchToProgrammingMode().enqueue(new Callback<AllowInstallerResponse>() {
            @Override
            public void onResponse(Call<AllowInstallerResponse> call, Response<AllowInstallerResponse> response) {
                if (response.isSuccessful())
                    onResult.accept(response.body().getResult());
                else
                    onResult.accept(AllowInstallerResponse.Result.FAILED);
            }

            @Override
            public void onFailure(Call<AllowInstallerResponse> call, Throwable t) {
                onResult.accept(AllowInstallerResponse.Result.FAILED);
            }
        });
    }


    private static class ArmResponseListener extends BaseCallback<ContentResponse> {
        public ArmResponseListener(BaseStatusDataManager dataManager) {
            super(dataManager);
        }

        @Override
        protected void success(ContentResponse data) {
            super.success(data);
        }

    }

    /**
     * Every action and extra name is prefixed with the category string. The request message is the
     * one answered by the receiver in startPolling, and the connected-changed message carries the
     * boolean under ARG_B_CONNECTED_STATE.
     */
    public static class Broadcast {
            public static final String CATEGORY_PANEL_STATE =
                    "com.vellenex.visonicalerts.data.datamanager.PollStateDataManager.Broadcast";
            public static final String ACTION_CONNECTED_STATE_CHANGED =
                    CATEGORY_PANEL_STATE + ".ACTION_CONNECTED_STATE_CHANGED";
            public static final String ACTION_REQUEST_CONNECTED_STATE =
                    CATEGORY_PANEL_STATE + ".ACTION_REQUEST_CONNECTED_STATE";
            public static final String ARG_B_CONNECTED_STATE =
                    CATEGORY_PANEL_STATE + ".ARG_B_CONNECTED_STATE";

            public static Intent makeConnectedChangedMessage(boolean isConnected) {
                Intent intent = new Intent(ACTION_CONNECTED_STATE_CHANGED);
                intent.addCategory(CATEGORY_PANEL_STATE);
                intent.putExtra(ARG_B_CONNECTED_STATE, isConnected);
                return intent;
            }

            public static Intent makeRequestConnectedMessage() {
                Intent intent = new Intent(ACTION_REQUEST_CONNECTED_STATE);
                intent.addCategory(CATEGORY_PANEL_STATE);

                return intent;
            }
        }

    /**
     * Invoked from processStatus when the panel switches between partitioned and unpartitioned
     * mode.
     */
    public interface LogoutHandler {
        void logout();
    }
}
