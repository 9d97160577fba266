/*
 * Shows countdown timers for alarm partitions and refreshes them once a second while the fragment
 * is resumed. A runnable that posts itself again on the fragment's handler calls
 * notifyTimerChanged on each tick. onResume starts that loop and onPause removes every pending
 * post. notifyTimerChanged reads the active partition from the main fragment's top panel and reads
 * timer values and states from the main fragment's ActivePartitionManager. For the all-partitions
 * view with REST v3 support it builds one multi-line text of the partitions with timers; otherwise
 * it shows a single title and timer for the active partition.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.Status.State;
import com.vellenex.visonicalerts.ui.ActivePartitionManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TimerFragment extends BaseFunctionalFragment
{
    private static final String TAG = "TimerFragment";

    private TextView timerText;
    private Handler handler = new Handler();

    /**
     * Posts itself again before updating the views, which gives a steady one-second tick until
     * onPause removes it.
     */
    private Runnable timerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            handler.postDelayed(timerRunnable, 1000);
            notifyTimerChanged();
        }
    };
    private TextView title;
    private TextView multipartTimerText;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_timer;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        timerText = (TextView) view.findViewById(R.id.timer_text);
        title = (TextView) view.findViewById(R.id.title);
        multipartTimerText = (TextView) view.findViewById(R.id.multipart_timers_text);

        // Fills the views at once so they don't stay empty until the first tick a second later.
        notifyTimerChanged();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        handler.postDelayed(timerRunnable, 1000);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A null token removes every pending callback and message of this handler, which stops the
        // tick loop started in onResume.
        handler.removeCallbacksAndMessages(null);
    }

    public int getTimerTime(Partition partitionNumber)
    {
        return getActivePartitionManager().getTimerTime(partitionNumber);
    }

    @Override
    public boolean getDefaultTopPanelVisibility()
    {
        return true;
    }

    /**
     * Splits whole seconds into zero-padded minutes and seconds, so 125 gives 02:05. Minutes are
     * not folded into hours, so 3725 gives 62:05. Zero or a negative value gives an empty string.
     * The fixed UK locale keeps the digits the same whatever the device locale.
     */
    private static String formatTime(int time)
    {
        if(time <= 0)
        {
            return "";
        }
        else
        {
            final int minutes = time / 60;
            final int seconds = time % 60;
            return String.format(Locale.UK, "%02d:%02d", minutes, seconds);
        }
    }

    public void notifyTimerChanged()
    {
        final Partition activePartitionNumber = getMainFragment().getTopPanelManager().getActivePartitionNumber();

        // The combined text is used only when all partitions are active and the login supports
        // REST v3; every other case takes the single-partition branch.
        if (activePartitionNumber == Partition.ALL && mLoginPrefs.isRestV3Supported()) {

            StringBuilder sb = new StringBuilder();
            List<PartitionStatus> partitionsStatuses = getMainFragment().getStateDataManager().getPartitionsStatuses();

            Iterator<PartitionStatus> iterator = partitionsStatuses.iterator();
            // The first status is appended before the loop without a hasTimer check, while the
            // loop skips any ALL entries. The next() call here needs the list to be non-empty.
            PartitionStatus allPartitionStatus = iterator.next();
            appendPartitionStatusText(sb, allPartitionStatus);
            // length holds the number of characters the last append produced, so a newline
            // separator is added only after an entry that actually wrote text.
            int length = sb.length();
            while(iterator.hasNext())
            {
                PartitionStatus seperatePartitionStatus = iterator.next();
                if (seperatePartitionStatus.getPartition() != Partition.ALL)
                {
                    if (seperatePartitionStatus.getState().hasTimer())
                    {
                        if (length > 0) {
                            sb.append("\n");
                        }
                        // Starting from minus the current length and adding the new length gives
                        // the characters just appended. For example, sb at 16 sets length to -16,
                        // and after the append sb at 34 gives 18.
                        length = -sb.length();
                        appendPartitionStatusText(sb, seperatePartitionStatus);
                        length += sb.length();
                    }
                }
            }
            multipartTimerText.setText(sb.toString());
            multipartTimerText.setVisibility(View.VISIBLE);


            title.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        } else {

            timerText.setText(getTimerText(activePartitionNumber));

            // A blinking state takes priority for the title and entry delay is the fallback; in
            // any other state the title keeps the text it had before.
            final State blinkingState = getActivePartitionManager().getBlinkingState(activePartitionNumber);
            if(blinkingState != null)
            {
                title.setText(blinkingState.getStringId());
            }
            else if(getActivePartitionManager().getCurrentState(activePartitionNumber) == State.ENTRY_DELAY)
            {
                title.setText(State.ENTRY_DELAY.getStringId());
            }

            multipartTimerText.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes "short title: state time" for one partition, leaving out the prefix for ALL. It
     * writes only when the partition has a blinking state or is in entry delay, and the blinking
     * state's text wins. Otherwise nothing is appended, which the caller's length tracking depends
     * on.
     */
    private void appendPartitionStatusText(StringBuilder sb, PartitionStatus partitionStatus)
    {
        Partition partition = partitionStatus.getPartition();
        final State blinkingState = getActivePartitionManager().getBlinkingState(partition);
        final State currentState = getActivePartitionManager().getCurrentState(partition);

        if (blinkingState != null || currentState == State.ENTRY_DELAY) {
            if (partition != Partition.ALL) {
                sb.append(getString(partition.getShortTitle())).append(": ");
            }
            sb.append(getString((blinkingState != null) ? blinkingState.getStringId() : currentState.getStringId()))
                    .append(" ").append(getTimerText(partition));
        }
    }

    private String getTimerText(Partition partitionNumber)
    {
        // Empty when the timer is zero or below, the same rule formatTime applies.
        return getTimerTime(partitionNumber) > 0 ? formatTime(getTimerTime(partitionNumber)) : "";
    }

    private ActivePartitionManager getActivePartitionManager()
    {
        return getMainFragment().getActivePartitionManager();
    }
}
