/*
 * Tracks each partition's arming state for the top panel. It combines the poll data manager's
 * latest partition statuses with states the user requested locally ("activating") and with
 * exit-delay countdown start times. The constructor registers for load callbacks. Each successful
 * load refreshes the status cache and, once the panel reports a requested state, clears that
 * request and restarts its timer from the reported state. UI code calls setActivatingState when
 * the user asks for a change, then queries blinking, highlighted and timer values. Both paths end
 * in MainFragment.syncTimerState so the fragment redraws. Every map is keyed by Partition, and
 * Partition.ALL is handled specially.
 */
package com.vellenex.visonicalerts.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.PollStateDataManager;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ActivePartitionManager implements DataLoadingSubject.DataLoadingCallbacks {

    private static final String TAG = "ActivePartitionManager";

    private final PollStateDataManager mDataManager;
    private final TopPanelManager mTopPanelManager;
    private final MainFragment mMainFragment;

    /**
     * Latest status per partition from the last successful load. Entries are replaced but never
     * removed, so a partition stays cached even when a later load omits it.
     */
    private final Map<Partition, PartitionStatus> mNumberToPartition = new HashMap<>();
    /**
     * Wall-clock millis at which each partition's exit-delay countdown began; entry delay removes
     * the entry.
     */
    private final Map<Partition, Long> mTimersStartTimes = new HashMap<>();
    /**
     * State the user requested per partition that the panel has not yet reported; it becomes null
     * once the request is satisfied.
     */
    private final Map<Partition, Status.State> mActivatingStates = new HashMap<>();
    /**
     * State each partition had when a request was made, null after the request completes;
     * getHighlightedState uses it to choose between the old and the new state.
     */
    private final Map<Partition, Status.State> mPreviousStates = new HashMap<>();

    public ActivePartitionManager(PollStateDataManager dataManager, TopPanelManager topPanelManager, MainFragment mainFragment) {
        mDataManager = dataManager;
        mTopPanelManager = topPanelManager;
        mMainFragment = mainFragment;

        // Because of this registration the cache fills only after the first load completes, so
        // queries made before then see an empty map.
        mDataManager.addCallbacks(this);
    }

    //region DataLoadingCallbacks methods
    @Override
    public void dataStartedLoading() {
    }

    @Override
    public void dataFinishedLoading() {
        if ((mDataManager.getResult() == BaseStatusDataManager.Result.OK)
                && (mDataManager.getPartitionsStatuses() != null)) {
            for (PartitionStatus partitionStatus : mDataManager.getPartitionsStatuses()) {
                Partition partitionNumber = partitionStatus.getPartition();
                mNumberToPartition.put(partitionStatus.getPartition(), partitionStatus);

                // A request counts as done when the panel reports exactly the requested state
                // while a previous state is recorded, or when panelEquals matches the two. Either
                // case clears the request and restarts the timer from the newly cached state.
                Status.State activatingState = mActivatingStates.get(partitionNumber);
                boolean wasActivating = getPreviousState(partitionNumber) != null
                        && partitionStatus.getState() == activatingState;
                boolean activatingHandled = Status.State.panelEquals(activatingState, partitionStatus.getState());
                if (wasActivating || activatingHandled) {
                    setActivatingState(partitionNumber, null, true);
                }
            }
            // Runs once per load after all partitions are updated, in addition to the sync that
            // each cleared request triggers.
            mMainFragment.syncTimerState();
        }
    }
    //endregion

    /**
     * When true, timer must be shown on top panel
     */
    public boolean shouldShowTimer() {
        boolean result = false;
        Partition activePartitionNumber = mTopPanelManager.getActivePartitionNumber();
        if (activePartitionNumber != null) {
            // For ALL, the timer shows if any partition from the latest poll needs it. With no
            // active partition the result stays false.
            if (activePartitionNumber == Partition.ALL && mDataManager.getPartitionsStatuses() != null) {
                for (PartitionStatus partitionStatus : mDataManager.getPartitionsStatuses()) {
                    if (shouldShowTimerForPartition(partitionStatus.getPartition())) {
                        result = true;
                        break;
                    }
                }
            } else {
                result = shouldShowTimerForPartition(activePartitionNumber);
            }
        }

        return result;
    }

    public boolean isDelayedAlarmAvailable() {
        return isDelayedAlarmAvailable(Partition.ALL);
    }

    public boolean shouldShowDropdown(Partition partitionNumber) {
        return isDelayedAlarmAvailable(partitionNumber);
    }

    /**
     * Keys come from getPartition(), so with four cached entries the result is true only for ALL,
     * and the lookup needs the partition to be cached. With one entry, the data manager's single
     * partition decides. Any other count gives false.
     */
    private boolean isDelayedAlarmAvailable(Partition partitionNumber) {
        boolean result = false;
        int partitionsSize = mNumberToPartition.size();
        if (partitionsSize == 4) {
            result = mNumberToPartition.get(partitionNumber).getPartition() == Partition.ALL;
        } else if (partitionsSize == 1) {
            result = mDataManager.getSinglePartition() == Partition.ALL;
        }
        return result;
    }

    /**
     * When true, timer has to be shown on top panel if ticking
     *
     * @param partitionNumber partition number
     */
    private boolean shouldShowTimerForPartition(Partition partitionNumber) {
        boolean result;
        // getBlinkingState never returns ENTRY_DELAY, so entry delay falls to the else branch and
        // shows the timer. Otherwise the timer shows while the panel reports the blinking state
        // and either a local countdown is running or the state has its own timer.
        Status.State blinkingState = getBlinkingState(partitionNumber);
        if (blinkingState != null) {
            Status.State serverState = mNumberToPartition.get(partitionNumber).getState();
            result = serverState == blinkingState
                    && (isTimerTicking(partitionNumber) || serverState.hasTimer());
        } else {
            result = getCurrentState(partitionNumber) == Status.State.ENTRY_DELAY;
        }
        return result;
    }

    public boolean isTimerTicking(Partition partitionNumber) {
        return getTimerTime(partitionNumber) > 0;
    }

    /**
     * Counts down from getExitDelay() by whole elapsed seconds, since delta / 1000 is integer
     * division. With an exit delay of 30 and a start 12,700 ms ago, the result is 30 - 12 = 18.
     * With no start recorded, elapsed time runs from the epoch, so the result is far below zero
     * and isTimerTicking is false.
     */
    public int getTimerTime(Partition partitionNumber) {
        Long startTimeObject = mTimersStartTimes.get(partitionNumber);
        long startTime = startTimeObject != null ? startTimeObject : 0;
        long delta = System.currentTimeMillis() - startTime;
        return mDataManager.getExitDelay() - Math.round(delta / 1000);
    }

    public void setActivatingState(Partition partitionNumber, Status.State activatingState, boolean startTimer) {
        // A request for ALL discards every pending per-partition request and previous state, so
        // none of them outlive it.
        if (partitionNumber == Partition.ALL && activatingState != null) {
            mPreviousStates.clear();
            mActivatingStates.clear();
        }

        if (startTimer) {
            // The timer restarts from the cached state before the new request is stored.
            timerStarted(partitionNumber, getCurrentState(partitionNumber));
        }

        mActivatingStates.put(partitionNumber, activatingState);

        if (activatingState == null) {
            mPreviousStates.put(partitionNumber, null);
        } else {
            // A non-null request needs the partition to be cached. It remembers the partition's
            // current state as the one to fall back to while the change is pending.
            PartitionStatus partition = mNumberToPartition.get(partitionNumber);
            mPreviousStates.put(partition.getPartition(), partition.getState());
        }

        mMainFragment.syncTimerState();
    }

    /**
     * returns what must blink now in top panel (timer or state)
     */
    @Nullable
    public Status.State getBlinkingState(@NonNull Partition partitionNumber) {
        Status.State result;
        // Nothing blinks while disconnected or before the first load. Entry delay never blinks
        // here. A reported state with its own timer blinks itself; otherwise the pending requested
        // state blinks, which may be null.
        if (mDataManager.isConnected() && !mNumberToPartition.isEmpty()) {
            Status.State serverState = mNumberToPartition.get(partitionNumber).getState();
            if (serverState == Status.State.ENTRY_DELAY) {
                result = null;
            } else if (serverState.hasTimer()) {
                result = serverState;
            } else {
                result = mActivatingStates.get(partitionNumber);
            }
        } else {
            result = null;
        }
        return result;
    }

    public Status.State getPreviousState(Partition partitionNumber) {
        return mPreviousStates.get(partitionNumber);
    }

    public Status.State getHighlightedState(Partition partitionNumber) {
        Status.State result = null;
        // With more than one cached entry, the ALL entry is never highlighted; with exactly one
        // entry it can be.
        if (mNumberToPartition.get(partitionNumber) != null &&
                (mNumberToPartition.size() <= 1
                        || mNumberToPartition.get(partitionNumber).getPartition() != Partition.ALL)) {

            Status.State currentState = mNumberToPartition.get(partitionNumber).getState();
            if (currentState != Status.State.ENTRY_DELAY) {
                // While the reported state hasTimer() and a previous state is recorded, the
                // previous state stays highlighted; otherwise the reported state is normalized.
                // For example, if EXIT_DELAY_AWAY has a timer and DISARM is recorded, DISARM is
                // returned; with nothing recorded the result is AWAY.
                result = getPreviousState(partitionNumber);

                if (!(currentState.hasTimer() && result != null)) {
                    result = normalizeState(currentState);
                }
            }
        }
        return result;
    }

    public static Status.State normalizeState(Status.State state) {
        // Maps each delay state to the state it leads to and leaves all other states unchanged.
        // The state must be non-null, because a switch on null throws NullPointerException.
        switch (state) {
            case EXIT_DELAY_AWAY:
                state = Status.State.AWAY;
                break;
            case EXIT_DELAY_HOME:
                state = Status.State.HOME;
                break;
            case ENTRY_DELAY:
                state = Status.State.DISARM;
                break;
        }
        return state;
    }

    public Status.State getCurrentState(Partition partitionNumber) {
        Status.State state = null;

        // Returns null before the first load or for a partition that is not cached; a miss with a
        // single cached entry is also logged for debugging.
        if (mNumberToPartition.isEmpty()) {
            state = null;
        } else {
            PartitionStatus partitionStatus = mNumberToPartition.get(partitionNumber);
            if (partitionStatus == null
                    && mNumberToPartition.size() == 1
                    && (mNumberToPartition.get(0) == null || mNumberToPartition.get(0).getPartition() == Partition.ALL)) {
                Log.d(TAG, "just enabled partitions?");
                Log.d(TAG, "partitionNumber==" + partitionNumber);
                Log.d(TAG, "mNumberToPartition==" + mNumberToPartition);
            } else if (partitionStatus != null) {
                state = partitionStatus.getState();
            }
        }
        return state;
    }

    public Status.State getActivatingState(Partition partitionNumber) {
        return mActivatingStates.get(partitionNumber);
    }

    private void timerStarted(Partition partition, Status.State status) {
        // The keys are copied because removing ALL from keySet() directly would delete the cached
        // ALL status. Each real partition then gets its own countdown, based on the given status.
        if (partition == Partition.ALL && mNumberToPartition.size() > 1) {
            Collection<Partition> partitions = new LinkedHashSet<>(mNumberToPartition.keySet());
            partitions.remove(Partition.ALL);
            for (Partition iteratedPartition : partitions) {
                refreshTimerTime(iteratedPartition, status);
            }
        } else {
            refreshTimerTime(partition, status);
        }
    }

    private void refreshTimerTime(Partition partitionNumber, Status.State status) {
        // Exit delays stamp the current time, entry delay drops the countdown, and other states
        // leave any existing start untouched. The status must be non-null for the switch.
        switch (status) {
            case EXIT_DELAY_AWAY:
            case EXIT_DELAY_HOME:
                mTimersStartTimes.put(partitionNumber, System.currentTimeMillis());
                break;
            case ENTRY_DELAY:
                mTimersStartTimes.remove(partitionNumber);
                break;
        }
    }

    public boolean isPartitionReady(Partition partitionNumber) {
        // False before the first load; after that the partition must be cached, and its ready flag
        // is unboxed.
        return mNumberToPartition.isEmpty() ? false : mNumberToPartition.get(partitionNumber).getReadyStatus().booleanValue();
    }
}
