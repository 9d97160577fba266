/*
 * Shows a summary screen with counts of alarms, troubles and alerts and the most recent arm or
 * disarm event. Troubles, alerts and events each come from a list data manager taken from the
 * parent MainFragment's cache, fed by a small processor that enqueues the matching service call;
 * one callback per manager writes the result into the views. Alarm counts arrive separately
 * through onAlarmsUpdated. Each count source sets its own bit in eventsStatus, and updateUi only
 * hides the loading view once all three bits are set. Callbacks are registered in onCreateView and
 * removed in onDestroyView, while polling and click listeners are active only between onResume and
 * onPause.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.datamanager.DevicesDataManager;
import com.vellenex.visonicalerts.data.datamanager.ListDataManager;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.Alert;
import com.vellenex.visonicalerts.data.model.EventLabel;
import com.vellenex.visonicalerts.data.model.Trouble;
import com.vellenex.visonicalerts.ui.AlarmsUiHelper;
import com.vellenex.visonicalerts.ui.CanShowTimer;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.ApplicationSettingsFragment;
import com.vellenex.visonicalerts.ui.models.EventItem;
import com.vellenex.visonicalerts.utils.DataManagerCache;

import java.text.DateFormat;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Stats fragment
 */

public class StatsFragment extends BaseFunctionalFragment implements AlarmsUiHelper.AlarmsListener, View.OnClickListener, CanShowTimer {

    private static final String TAG = "StatsFragment";
    @BindView(R.id.fragment_stats_troubles_count)
    TextView troublesCountView;
    @BindView(R.id.fragment_stats_alarms_count)
    TextView alarmsCountView;
    @BindView(R.id.fragment_stats_alerts_count)
    TextView alertsCountView;
    @BindView(R.id.fragment_stats_last_event_action)
    ViewGroup lastEventAction;
    @BindView(R.id.fragment_stats_last_event_action_text)
    TextView lastEventActionText;
    @BindView(R.id.fragment_stats_last_event_user)
    TextView lastEventUser;
    @BindView(R.id.fragment_stats_last_event_time)
    TextView lastEventTime;
    @BindView(R.id.fragment_stats_all_is_well_container)
    ViewGroup allIsWellContainer;
    @BindView(R.id.fragment_stats_troubles_count_card)
    GridLayout troublesCountCard;
    @BindView(R.id.fragment_stats_alerts_count_card)
    GridLayout alertsCountCard;
    @BindView(R.id.fragment_stats_alarms_count_card)
    GridLayout alarmsCountCard;
    @BindView(R.id.fragment_stats_stats_container)
    LinearLayout statsContainer;
    @BindView(R.id.fragment_stats_last_event)
    LinearLayout lastEvent;
    @BindView(R.id.fragment_stats_alarms_image)
    ImageView alarmsImage;
    @BindView(R.id.fragment_stats_alerts_image)
    ImageView alertsImage;
    @BindView(R.id.fragment_stats_troubles_image)
    ImageView troublesImage;
    @BindView(R.id.fragment_stats_last_event_loading)
    View lastEventLoading;
    @BindView(R.id.fragment_stats_view_all)
    Button viewAll;
    @BindView(R.id.fragment_stats_stats_loading)
    View statsLoading;
    /**
     * Counts start at -1 before their first load. updateUi reads them only after all three bits in
     * eventsStatus are set, and each bit is set right after its count is stored, so -1 is never
     * compared.
     */
    private int alarmsCount = -1;
    private int troublesCount = -1;
    private int alertsCount = -1;
    private ListDataManager<Trouble> troubleListDataManager;
    private ListDataManager<Alert> alertsListDataManager;
    private ListDataManager<EventItem> eventsListDataManager;
    private TroublesLoadedCallback troublesLoadedCallback;
    private AlertsLoadedCallback alertsLoadedCallback;
    private EventsLoadedCallback eventsLoadedCallback;
    private boolean eventFirstLoad = true;
    /**
     * Bit 0 marks alarms received, bit 1 troubles loaded and bit 2 alerts loaded. Bits are only
     * ever set, never cleared, so once the stats have been shown the loading view stays hidden.
     */
    private final BitSet eventsStatus = new BitSet(3);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stats;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Managers are obtained from the parent fragment's cache rather than created here, so they
        // may already hold data from earlier loads, which the direct callback calls below display.
        DataManagerCache dataManagerCache = getMainFragment().getDataManagerCache();

        ListDataManager.ServiceCallProcessor<Trouble> troubleServiceCallProcessor = new TroubleServiceCallProcessor();
        troubleListDataManager = dataManagerCache.getListDataManager(troubleServiceCallProcessor);
        troublesLoadedCallback = new TroublesLoadedCallback();
        troubleListDataManager.addCallbacks(troublesLoadedCallback);
        // Calling the callback directly renders whatever the manager already holds; while getData
        // is still null, the callback's guard makes this a no-op until a real load finishes.
        troublesLoadedCallback.dataFinishedLoading();

        ListDataManager.ServiceCallProcessor<Alert> alertServiceCallProcessor = new AlertServiceCallProcessor();
        alertsListDataManager = dataManagerCache.getListDataManager(alertServiceCallProcessor);
        alertsLoadedCallback = new AlertsLoadedCallback();
        alertsListDataManager.addCallbacks(alertsLoadedCallback);
        alertsLoadedCallback.dataFinishedLoading();

        ListDataManager.ServiceCallProcessor<EventItem> eventServiceCallProcessor = new EventServiceCallProcessor();
        eventsListDataManager = dataManagerCache.getListDataManager(eventServiceCallProcessor);
        eventsLoadedCallback = new EventsLoadedCallback();
        eventsListDataManager.addCallbacks(eventsLoadedCallback);
        eventsLoadedCallback.dataFinishedLoading();

        // Load devices once, polling stops after the first load finishes
        final DevicesDataManager devicesDataManager = new DevicesDataManager(getContext(), mLoginPrefs);
        devicesDataManager.addCallbacks(new DataLoadingSubject.DataLoadingCallbacks() {
            @Override
            public void dataStartedLoading() {

            }

            @Override
            public void dataFinishedLoading() {
                devicesDataManager.stopPolling();
            }
        });
        devicesDataManager.startPolling();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        getMainFragment().syncTimerState();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AlarmsUiHelper.AlarmsProvider) getParentFragment()).notifyAlarmsListener();
        // Polling runs only while the fragment is resumed, because onPause stops all three
        // managers; results arrive through the callbacks registered in onCreateView.
        alertsListDataManager.startPolling();
        troubleListDataManager.startPolling();
        eventsListDataManager.startPolling();
        // Click listeners are set here and cleared in onPause, so a tap while the fragment is
        // paused triggers no navigation.
        troublesCountCard.setOnClickListener(this);
        alertsCountCard.setOnClickListener(this);
        alarmsCountCard.setOnClickListener(this);
        viewAll.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        alertsListDataManager.stopPolling();
        troubleListDataManager.stopPolling();
        eventsListDataManager.stopPolling();
        troublesCountCard.setOnClickListener(null);
        alertsCountCard.setOnClickListener(null);
        alarmsCountCard.setOnClickListener(null);
        viewAll.setOnClickListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks are detached so loads finishing after the view is gone no longer reach this
        // fragment; the managers themselves came from the parent's cache and are not released
        // here.
        troubleListDataManager.removeCallbacks(troublesLoadedCallback);
        alertsListDataManager.removeCallbacks(alertsLoadedCallback);
        eventsListDataManager.removeCallbacks(eventsLoadedCallback);
    }

    @Override
    public boolean getDefaultTopPanelVisibility() {
        return true;
    }

    @Override
    public void onAlarmsUpdated(List<Alarm> alarms) {
        // A null list counts as zero alarms. For example, three alarms give a red marker and the
        // text 3, while none gives a grey marker and 0.
        alarmsCount = alarms != null ? alarms.size() : 0;
        alarmsImage.setImageResource(alarmsCount == 0 ? R.drawable.grey_solid : R.drawable.red_solid);
        alarmsCountView.setText(String.valueOf(alarmsCount));

        // Bit 0 is set even for zero alarms, because it records that the alarm count is known, not
        // that alarms exist.
        eventsStatus.set(0);
        updateUi();
    }

    private void updateUi() {
        // Nothing changes until all three counts are known, so a partial result never shows the
        // all-is-well state. With alarms 0, troubles 0 and alerts 2 the stats container is shown;
        // with all three at 0 the all-is-well container is shown.
        if (eventsStatus.get(0) && eventsStatus.get(1) && eventsStatus.get(2)) {
            statsLoading.setVisibility(View.GONE);
            if (alarmsCount == 0 && alertsCount == 0 && troublesCount == 0) {
                allIsWellContainer.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the stats container's space in the layout, whereas the
                // all-is-well container becomes GONE and takes no space when stats show.
                statsContainer.setVisibility(View.INVISIBLE);
            } else {
                statsContainer.setVisibility(View.VISIBLE);
                allIsWellContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        MainFragment parentFragment = getMainFragment();
        // Each card opens its matching section through the parent fragment; View all also passes
        // an arm_disarm_enabled flag to the events section.
        switch (viewId) {
            case R.id.fragment_stats_troubles_count_card:
                parentFragment.performActionFromId(R.id.troublesButton);
                break;
            case R.id.fragment_stats_alerts_count_card:
                parentFragment.performActionFromId(R.id.alertsButton);
                break;
            case R.id.fragment_stats_alarms_count_card:
                parentFragment.performActionFromId(R.id.alarmsButton);
                break;
            case R.id.fragment_stats_view_all:
                Bundle args = new Bundle(1);
                args.putBoolean("arm_disarm_enabled", true);
                parentFragment.performActionFromId(R.id.eventsButton, args);
                break;
            default:
                // Only the three cards and the View all button receive this listener in onResume,
                // so other ids are not expected here.
                throw new RuntimeException("Can't handle click for this view id: " + viewId);
        }

        ((MainActivity) getActivity()).updateLastActivityTime();
    }

    /**
     * The model class goes to the base constructor. When asked for a service call, the processor
     * enqueues troubles() with the manager's callback, so the result is delivered asynchronously
     * to that callback.
     */
    private static class TroubleServiceCallProcessor extends ListDataManager.ServiceCallProcessor<Trouble> {
        public TroubleServiceCallProcessor() {
            super(Trouble.class);
        }

        @Override
        public void onServiceCall(VellenexService service, ListDataManager.SimpleListCallback<Trouble> callback) {
            service.troubles().enqueue(callback);
        }
    }

    /**
     * Same shape as the trouble processor, but it enqueues the alerts() call for Alert items.
     */
    private static class AlertServiceCallProcessor extends ListDataManager.ServiceCallProcessor<Alert> {
        public AlertServiceCallProcessor() {
            super(Alert.class);
        }

        @Override
        public void onServiceCall(VellenexService service, ListDataManager.SimpleListCallback<Alert> callback) {
            service.alerts().enqueue(callback);
        }
    }

    /**
     * Same shape again, enqueuing the events() call for EventItem items that the events callback
     * scans for arm and disarm entries.
     */
    private static class EventServiceCallProcessor extends ListDataManager.ServiceCallProcessor<EventItem> {
        public EventServiceCallProcessor() {
            super(EventItem.class);
        }

        @Override
        public void onServiceCall(VellenexService service, ListDataManager.SimpleListCallback<EventItem> callback) {
            service.events().enqueue(callback);
        }
    }

    private class TroublesLoadedCallback implements DataLoadingSubject.DataLoadingCallbacks {

        @Override
        public void dataStartedLoading() {

        }

        @Override
        public void dataFinishedLoading() {
            // Skips when nothing has loaded yet or the fragment is no longer attached, so views of
            // a detached fragment are left alone; bit 1 is set only after a real list arrives.
            if (troubleListDataManager.getData() != null && isAdded()) {
                troublesCount = troubleListDataManager.getData().size();
                // An empty list shows a grey marker and any trouble shows an orange one; the text
                // is the list size.
                troublesImage.setImageResource(troublesCount == 0 ? R.drawable.grey_solid : R.drawable.orange_solid);
                troublesCountView.setText(String.valueOf(troublesCount));

                eventsStatus.set(1);
                updateUi();
            }
        }
    }

    private class AlertsLoadedCallback implements DataLoadingSubject.DataLoadingCallbacks {
        @Override
        public void dataStartedLoading() {

        }

        @Override
        public void dataFinishedLoading() {
            // Uses the same guard as the troubles callback; alerts use a yellow marker for a
            // non-zero count and set bit 2.
            if (alertsListDataManager.getData() != null && isAdded()) {
                alertsCount = alertsListDataManager.getData().size();
                alertsImage.setImageResource(alertsCount == 0 ? R.drawable.grey_solid : R.drawable.yellow_solid);
                alertsCountView.setText(String.valueOf(alertsCount));

                eventsStatus.set(2);
                updateUi();
            }
        }
    }

    private class EventsLoadedCallback implements DataLoadingSubject.DataLoadingCallbacks {

        private final Pattern digits = Pattern.compile("\\d+");
        private final DateFormat timeFormat;

        /**
         * The time format is fixed at construction with the app's active locale, so this callback
         * must be created while the fragment has an activity, and a later locale change does not
         * affect it.
         */
        public EventsLoadedCallback() {
            Locale locale = ApplicationSettingsFragment.Localization.getActiveLocale(getActivity());
            timeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        }

        @Override
        public void dataStartedLoading() {

        }

        @Override
        public void dataFinishedLoading() {
            List<EventItem> eventItems = eventsListDataManager.getData();
            // A null list leaves the loading indicator in place. Once any list arrives, even an
            // empty one, the last-event panel replaces it.
            if (eventItems != null && isAdded()) {
                lastEvent.setVisibility(View.VISIBLE);
                lastEventLoading.setVisibility(View.GONE);
                // Search from the end of the list for an arm/disarm event
                EventItem eventItem;
                // size holds the last index: five items scan indexes 4 down to 0, while an empty
                // list gives -1, skips the loop and goes straight to the fallback text.
                int size = eventItems.size() - 1;
                for (int i = size; i >= 0; i--) {
                    eventItem = eventItems.get(i);
                    if (eventItem.getLabel() == EventLabel.ARM || eventItem.getLabel() == EventLabel.DISARM) {
                        lastEventActionText.setText(eventItem.getTitle(getContext()));
                        // The user line is written only when isArmOrDisarm is true; otherwise it
                        // keeps whatever text it had before.
                        if (eventItem.isArmOrDisarm()) {
                            lastEventUser.setText(eventItem.getSubtitle(getContext(), mLoginPrefs));
                        }
                        lastEventTime.setText(timeFormat.format(eventItem.getDate()));

                        // Returning on the first match keeps the fallback lines below from
                        // overwriting the values just set.
                        return;
                    }
                }
                // With no arm or disarm event in the list, a fixed message is shown, the action
                // view is marked selected, and the user and time lines are cleared.
                lastEventActionText.setText(R.string.no_arm_disarm_events_available);
                lastEventAction.setSelected(true);
                lastEventUser.setText(null);
                lastEventTime.setText(null);
            }
        }
    }
}
