/*
 * Shows the alarm list pushed in through onAlarmsUpdated. The progress bar and the empty view
 * switch on whether that list is null or empty. onResume asks the parent to push its current list,
 * so the list refreshes each time the screen returns. The toolbar's sirens action and a tap on a
 * row with video both call the parent fragment, then record user activity on MainActivity. The
 * adapter keeps the fragment so it can read the partitions setting while binding and reach the
 * parent on clicks.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.ui.AlarmsUiHelper;
import com.vellenex.visonicalerts.ui.DataBindable;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.adapters.BaseRecyclerViewAdapter;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.util.List;

/**
 * The current alarms, child of AlarmsParentFragment, which forwards the polled alarms. The toolbar
 * opens the siren dialog; a row with video opens the alarm's cameras. Shares the alerts screen
 * layout.
 */
public class AlarmsFragment extends BaseFunctionalFragment implements AlarmsUiHelper.AlarmsListener {

    /**
     * Created in onCreateView. It must exist before the parent forwards a non-null list.
     */
    private AlarmsAdapter mAlarmsAdapter;

    @Override
    protected int getLayoutId() {
        // Reuses the alerts layout for its list and toolbar ids.
        return R.layout.fragment_alerts;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A fresh adapter comes with each new view, so a recreated view starts empty until the
        // next onAlarmsUpdated.
        mAlarmsAdapter = new AlarmsAdapter(this);
        ((RecyclerView) view.findViewById(R.id.list)).setAdapter(mAlarmsAdapter);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.alarms);
        toolbar.setNavigationIcon(mUiUtils.getIconDrawable(R.drawable.ic_alarms));
        // No icon: its dot would not say what it does, the title does.
        toolbar.getMenu().add(R.string.sirens)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // This listener gets every menu item click. Only the sirens item is added, so any click
        // opens the siren popup.
        toolbar.setOnMenuItemClickListener(item -> {
            getAlarmsParentFragment().showEnableSirenPopup();
            ((MainActivity) getActivity()).updateLastActivityTime();
            return true;
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent asks the main screen for the alarms it holds, which come back to onAlarmsUpdated.
        getAlarmsParentFragment().notifyAlarmsListener();
    }

    @Override
    public void onAlarmsUpdated(@Nullable List<Alarm> alarms) {
        // Null means nothing has arrived yet: the spinner shows, the empty view hides, and the
        // adapter keeps its old rows. An empty list hides the spinner, shows the empty view and
        // clears the rows. With three alarms, both views hide.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(alarms == null ? View.VISIBLE : View.GONE);
        }
        if (mEmptyListView != null) {
            mEmptyListView.setVisibility(alarms != null && alarms.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // On null the adapter is left untouched.
        if (alarms != null) {
            mAlarmsAdapter.setData(alarms);
        }
    }

    private AlarmsParentFragment getAlarmsParentFragment() {
        // The cast requires this fragment to be hosted as a child of AlarmsParentFragment. With no
        // parent, the callers get null.
        return (AlarmsParentFragment) getParentFragment();
    }

    /**
     * Left: zone, location and, when enabled, partitions. Right: alarm type, with a camera icon
     * when the alarm has video.
     */
    private static class AlarmsAdapter extends BaseRecyclerViewAdapter<Alarm, AlarmsAdapter.AlarmViewHolder> {
        /**
         * Lets bind ask arePartitionsEnabled on every bind, not once, and reach the parent on
         * clicks.
         */
        private final AlarmsFragment mFragment;

        AlarmsAdapter(AlarmsFragment fragment) {
            mFragment = fragment;
        }

        @Override
        protected AlarmViewHolder getNewViewHolder(ViewGroup parent) {
            // Uses the same left-and-right text row as the troubles list.
            return new AlarmViewHolder(getViewFromLayout(R.layout.left_and_right_text_list_item, parent));
        }

        class AlarmViewHolder extends RecyclerView.ViewHolder implements DataBindable<Alarm> {
            private final TextView leftText;
            private final TextView rightText;

            AlarmViewHolder(View itemView) {
                super(itemView);
                leftText = (TextView) itemView.findViewById(R.id.left_text);
                rightText = (TextView) itemView.findViewById(R.id.right_text);
            }

            @Override
            public void bind(Alarm alarm) {
                // The zone number fills zone_pattern. The location follows after a space only when
                // it is non-empty. For example, zone 5 with location "Door" gives the pattern's
                // text followed by " Door".
                StringBuilder left = new StringBuilder(itemView.getContext().getString(R.string.zone_pattern, String.valueOf(alarm.zone)));
                if (!TextUtils.isEmpty(alarm.location)) {
                    left.append(" ").append(alarm.location);
                }
                // The partitions text is added only while the fragment reports partitions as
                // enabled at bind time.
                if (mFragment.arePartitionsEnabled()) {
                    left.append(" ").append(Partition.buildPartitionsString(alarm.getPartitions(),
                            itemView.getResources(), false, false, false));
                }
                leftText.setText(left);

                // Final so the click lambda can capture it. The text depends on both the alarm
                // type and the zone type.
                final int alarmTypeText = UiUtils.getStringIdForAlarmType(alarm.alarm_type, alarm.zone_type);
                rightText.setText(alarmTypeText);
                // A drawable id of 0 clears the end icon, so a recycled row loses a camera icon it
                // no longer needs.
                rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, alarm.has_video ? R.drawable.ic_videocam_black_24dp : 0, 0);
                // Set or cleared on every bind, so a recycled row never keeps another alarm's click.
                itemView.setOnClickListener(!alarm.has_video ? null : v -> {
                    // Passes the event id and the resource id of the type text, so the video
                    // screen can show the same label.
                    mFragment.getAlarmsParentFragment().showVideoForEvent(alarm.evt_id, alarmTypeText);
                    ((MainActivity) mFragment.getActivity()).updateLastActivityTime();
                });
            }
        }
    }
}
