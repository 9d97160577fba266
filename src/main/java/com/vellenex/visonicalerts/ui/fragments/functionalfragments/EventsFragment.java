/*
 * Shows the event list from the EventsDataManager held in the parent's DataManagerCache, grouped
 * under day headers, with a filter drawer of event label groups. onAttach builds the filter groups
 * and both adapters, restores or sets the active filter and registers for loading callbacks, and
 * onCreateView then connects those adapters to the views. Polling runs only between onResume and
 * onPause, and each finished load reaches dataFinishedLoading, which pushes the list into
 * EventsAdapter. A filter change goes through applyFilter to the data manager. The filter
 * selection survives a detach through mCachedActiveItems, and the arm/disarm flag must arrive
 * through setArgs before attaching.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.EventsDataManager;
import com.vellenex.visonicalerts.data.model.EventLabel;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.DataBindable;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.adapters.FilterAdapter;
import com.vellenex.visonicalerts.ui.fragments.BaseFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.models.EventItem;
import com.vellenex.visonicalerts.ui.models.EventItemIconProviderV2;
import com.vellenex.visonicalerts.ui.models.EventItemIconProviderV3;
import com.vellenex.visonicalerts.utils.DataManagerCache;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment showing the events list with filters.
 */
public class EventsFragment extends BaseFragment implements DataLoadingSubject.DataLoadingCallbacks {

    private static final String TAG = "EventsFragment";
    /**
     * Bundle key read in onAttach: when true, the list starts with the arm/disarm filter selected.
     * The key is removed after reading, so it applies to a single attach.
     */
    public static final String ARGS_ARM_DISARM_ENABLED = "arm_disarm_enabled";

    private EventsDataManager mDataManager;
    @BindView(R.id.drawer) DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.list) RecyclerView mRecyclerView;
    @BindView(R.id.filters) RecyclerView mFiltersMenu;
    @BindView(R.id.circular_progress_bar) ProgressBar mProgressBar;

    private EventsAdapter mEventsAdapter;
    private FilterAdapter<EventLabel> mFilterAdapter;
    private SharedPreferences mSharedPreferences;

    private Bundle mArgs;
    /**
     * Label count of the All filter, that is every EventLabel value except ONLINE and OFFLINE. A
     * selection of this size is shown with the plain filter icon.
     */
    private int mMaxFilters;
    /**
     * Selection saved in onDetach and restored on the next onAttach. Null means nothing was saved,
     * so onAttach pushes the default labels to the data manager itself.
     */
    private Set<FilterAdapter.Filter<? extends Set<EventLabel>>> mCachedActiveItems;
    private boolean armDisarmEnabled;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Context appContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        List<FilterAdapter.Filter<? extends Set<EventLabel>>> filters = new ArrayList<>();
        EnumSet<EventLabel> eventLabels = EnumSet.allOf(EventLabel.class);

        // ONLINE and OFFLINE are left out of All, and no other filter built here contains them, so
        // those labels can never be selected.
        eventLabels.remove(EventLabel.ONLINE);
        eventLabels.remove(EventLabel.OFFLINE);

        FilterAdapter.Filter<Set<EventLabel>> filterAll = new FilterAdapter.Filter<>(R.drawable.ic_all,
                getString(R.string.all), eventLabels);
        FilterAdapter.Filter<EnumSet<EventLabel>> filterArmDisarm = new FilterAdapter.Filter<>(R.drawable.ic_arm_disarm,
                getString(R.string.arm_disarm), EnumSet.of(EventLabel.ARM, EventLabel.DISARM));
        filters.add(filterAll);
        filters.add(filterArmDisarm);
        filters.add(new FilterAdapter.Filter<>(R.drawable.ic_burglary_alarms,
                getString(R.string.burglary_alarms), EnumSet.of(EventLabel.BURGLARY)));
        // Video events carry no labels. This is the only filter built with the four-argument
        // constructor, which takes an extra true.
        filters.add(new FilterAdapter.Filter<Set<EventLabel>>(R.drawable.ic_cameras,
                getString(R.string.video_events), Collections.<EventLabel>emptySet(), true));
        filters.add(new FilterAdapter.Filter<>(R.drawable.ic_panel_alarms,
                getString(R.string.panel_alarms), EnumSet.of(EventLabel.PANEL_ALARM)));
        filters.add(new FilterAdapter.Filter<>(R.drawable.ic_low_battery,
                getString(R.string.low_battery_ac_fail), EnumSet.of(EventLabel.BATTERY, EventLabel.AC_FAIL)));

        // Reset on every attach. Because the argument is removed once read, a later attach without
        // new args falls back to false.
        armDisarmEnabled = false;
        if (mArgs != null) {
            armDisarmEnabled = mArgs.getBoolean(ARGS_ARM_DISARM_ENABLED, false);
            mArgs.remove(ARGS_ARM_DISARM_ENABLED);
        }
        // The default item passed is the arm/disarm filter when the argument asked for it,
        // otherwise All. filterAll is also passed as the last argument.
        mFilterAdapter = new FilterAdapter<>(((MainActivity) getActivity()), filters, new HashSet<EventLabel>(),
                armDisarmEnabled ? filterArmDisarm : filterAll, filterAll);
        // Example: if EventLabel had 10 values, All holds 8 labels and mMaxFilters is 8.
        mMaxFilters = filterAll.getContent().size();

        // The data manager comes from the shared cache and is looked up only once per fragment
        // instance. The fragment listens to it while attached; onDetach stops that.
        if (mDataManager == null) {
            mDataManager = getDataManagerCache().getEventsDataManager();
        }
        mDataManager.addCallbacks(this);

        // Every change pushes the chosen labels and the video flag through applyFilter, then swaps
        // the toolbar icon. Selecting only Burglary gives a set of size 1, not mMaxFilters, so the
        // icon becomes filter_on.
        mFilterAdapter.addFilterChangedListener(new FilterAdapter.FiltersChangedListener<EventLabel>() {
            @Override
            public void onFiltersChanged(Set<EventLabel> changedFilters, boolean hasVideo) {
                applyFilter(changedFilters, hasVideo);
                mToolbar.getMenu().findItem(R.id.menu_filter)
                        .setIcon(changedFilters.size() == mMaxFilters ? R.drawable.filter :
                                R.drawable.filter_on);
            }
        });
        // Restores the saved selection. On a first attach nothing is saved, so the default labels
        // are set on the data manager without calling performFiltering. The cache is then cleared
        // so it is used only once.
        mFilterAdapter.setActiveItems(mCachedActiveItems);
        if (mCachedActiveItems == null) {
            Set<EventLabel> filterToApply = armDisarmEnabled ? filterArmDisarm.getContent() : filterAll.getContent();
            mDataManager.setFilters(filterToApply);
        }
        mCachedActiveItems = null;

        // The adapter reads getActivity() and mLoginPrefs in its constructor, so it must be
        // created while the fragment is attached.
        mEventsAdapter = new EventsAdapter(this);

        // Icons come from the V3 provider when the login prefs report REST v3 support, otherwise
        // from V2. The provider must be set before any row binds.
        if (mLoginPrefs.isRestV3Supported()) {
            mEventsAdapter.setIconProvider(new EventItemIconProviderV3());
        } else {
            mEventsAdapter.setIconProvider(new EventItemIconProviderV2());
        }

        mEventsAdapter.setPartitionsEnabled(arePartitionsEnabled());
        // When arm/disarm was requested, the filter is applied at once and its item is marked
        // active. This overrides the selection restored just above.
        if (armDisarmEnabled) {
            HashSet<EventLabel> activeFilters = new HashSet<EventLabel>() {{
                add(EventLabel.ARM);
                add(EventLabel.DISARM);
            }};
            applyFilter(activeFilters, false);
            HashSet<FilterAdapter.Filter<? extends Set<EventLabel>>> activeItems = new HashSet<>();
            activeItems.add(filterArmDisarm);
            mFilterAdapter.setActiveItems(activeItems);
        }
    }

    /**
     * The labels and the video flag are both set before performFiltering, so the filtering sees
     * both. Unless the "advanced_filter" preference is on, the end drawer closes after a choice.
     * The null check is needed because onAttach, which runs before onCreateView, also calls this
     * method.
     */
    private void applyFilter(Set<EventLabel> changedFilters, boolean hasVideo) {
        mDataManager.setFilters(changedFilters);
        mDataManager.setHasVideo(hasVideo);
        mDataManager.performFiltering();
        boolean advancedFiltering = mSharedPreferences.getBoolean("advanced_filter", false);
        if (!advancedFiltering && mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_events;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The @BindView fields are used right after this call, so they must already be set when
        // super.onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mFiltersMenu.setAdapter(mFilterAdapter);

        mToolbar.inflateMenu(R.menu.filter_menu);
        // Only the filter item opens the end drawer and reports the click as handled. Other items
        // return false.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;
                if (item.getItemId() == R.id.menu_filter) {
                    result = true;
                    mDrawerLayout.openDrawer(Gravity.END);
                }
                return result;
            }
        });
        mToolbar.setNavigationIcon(mUiUtils.getIconDrawable(R.drawable.ic_events));
        mRecyclerView.setAdapter(mEventsAdapter);

        // Every scroll counts as user activity for MainActivity.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ((MainActivity) getActivity()).updateLastActivityTime();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling stops in onPause, so data refreshes only while the fragment is resumed. The
        // spinner state is checked again because data may have arrived while the fragment was
        // paused.
        mDataManager.startPolling();
        syncProgressState();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataManager.stopPolling();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops callbacks while detached and saves the filter selection for the next onAttach.
        mDataManager.removeCallbacks(this);
        mCachedActiveItems = mFilterAdapter.getActiveItems();
    }

    @Override
    public void dataStartedLoading() { }

    @Override
    public void dataFinishedLoading() {
        // A null result keeps the previously shown list. Errors are still passed to handleError
        // after the spinner update.
        if (mDataManager.getData() != null) {
            mEventsAdapter.setData(mDataManager.getData());
        }
        syncProgressState();
        mUiUtils.handleError(mDataManager.getResult());
    }

    private void syncProgressState() {
        // mDataManager is null before the first attach, and hidden fragments are skipped. The
        // spinner shows only while no list exists at all; an empty list counts as data and hides
        // it.
        if (mDataManager != null && isVisible()) {
            mProgressBar.setVisibility(mDataManager.getData() == null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must be called before onAttach to have any effect. EventsParentFragment calls it before
     * committing this fragment.
     */
    public void setArgs(Bundle args) {
        mArgs = args;
    }

    @Override
    protected final MainFragment getMainFragment() {
        // The parent is either the MainFragment itself or a BaseFunctionalFragment that resolves
        // it. Any other parent type fails the cast.
        return getParentFragment() instanceof MainFragment ? (MainFragment) getParentFragment()
                : ((BaseFunctionalFragment) getParentFragment()).getMainFragment();
    }

    protected final DataManagerCache getDataManagerCache() {
        return getMainFragment().getDataManagerCache();
    }

    /**
     * Turns the event list into one mixed list of Date headers and EventItems, in reverse of the
     * input order. Each row's view type comes from the runtime class of its element.
     */
    private static class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int DATE_TYPE = 0;
        public static final int EVENT_TYPE = 1;

        /**
         * Holds Date and EventItem objects only. Any other type makes getItemViewType throw.
         */
        private List<Object> mData;
        private final Fragment mFragment;
        private final Context mContext;
        private final LoginPrefs mLoginPrefs;
        private EventItemIconProvider iconProvider;
        private boolean mPartitionsEnabled;

        public EventsAdapter(EventsFragment fragment) {
            mFragment = fragment;
            mContext = mFragment.getActivity();
            mLoginPrefs = fragment.mLoginPrefs;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case DATE_TYPE:
                    holder = new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.date_title_list_item, parent, false));
                    break;
                case EVENT_TYPE:
                    holder = new EventsViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.events_list_item, parent, false));
                    break;
                default:
                    throw new RuntimeException("Unexpected viewType");
            }
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case DATE_TYPE:
                    DateViewHolder dateViewHolder = (DateViewHolder) holder;
                    dateViewHolder.bind((Date) mData.get(position));
                    // The header at position 0 hides its decor line.
                    dateViewHolder.setDecorVisibility(position != 0);
                    break;
                case EVENT_TYPE:
                    EventsViewHolder eventViewHolder = (EventsViewHolder) holder;
                    eventViewHolder.bind((EventItem) mData.get(position));
                    // Example: for [Tue, C, Mon, B, A], C at position 1 hides its top line and A
                    // hides its bottom line. Events after a later header keep both lines.
                    eventViewHolder.setDecorVisibility(position != 1, position != mData.size() - 1);
                    break;
            }
        }

        @Override
        public final int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = mData.get(position);
            int result;
            if (item instanceof EventItem) {
                result = EVENT_TYPE;
            } else if (item instanceof Date) {
                result = DATE_TYPE;
            } else {
                throw new RuntimeException("Unexpected type of object in list previousItem=" + item);
            }
            return result;
        }

        /**
         * data must not be null; an empty list gives an empty display. Trace: for input [A Mon, B
         * Mon, C Tue], mData starts as [Tue, C]. At i=1, B and C fall on different days, so B's
         * date and then B are added. At i=2, A and B share a day, so only A is added. The result
         * is [Tue, C, Mon, B, A].
         */
        public final void setData(List<EventItem> data) {
            int count = data.size();
            if (data.size() <= 0) {
                mData = Collections.emptyList();
            } else {
                mData = new ArrayList<>();
                mData.add(data.get(count - 1).getDate());
                mData.add(data.get(count - 1));
                for (int i = 1; i < count; ++i) {
                    EventItem previousItem = data.get(count - 1 - i);
                    EventItem item = data.get(count - i);
                    if (!isInSameDay(previousItem.getDate(), item.getDate())) {
                        mData.add(previousItem.getDate());
                    }
                    mData.add(previousItem);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Shared by every comparison. isInSameDay overwrites both calendars on each call.
         */
        private static final Calendar CALENDAR_1 = Calendar.getInstance();
        private static final Calendar CALENDAR_2 = Calendar.getInstance();

        /**
         * Two dates count as the same day when their year and day of year match in the calendars'
         * default time zone.
         */
        private static boolean isInSameDay(Date date1, Date date2) {
            CALENDAR_1.setTime(date1);
            CALENDAR_2.setTime(date2);
            return CALENDAR_1.get(Calendar.YEAR) == CALENDAR_2.get(Calendar.YEAR) &&
                    CALENDAR_1.get(Calendar.DAY_OF_YEAR) == CALENDAR_2.get(Calendar.DAY_OF_YEAR);
        }

        public void setIconProvider(EventItemIconProvider iconProvider) {
            this.iconProvider = iconProvider;
        }

        public void setPartitionsEnabled(boolean partitionsEnabled) {
            this.mPartitionsEnabled = partitionsEnabled;
        }

        /**
         * An inner class, so it reads the adapter's context, login prefs, icon provider and
         * partitions flag.
         */
        public class EventsViewHolder extends RecyclerView.ViewHolder implements DataBindable<EventItem>, Decoratable {

            private final TextView titleText;
            private final TextView detailsText;
            private final View videoIndicator;
            private final View decorLineTop;
            private final View decorLineBottom;
            private final ImageView icon;

            public EventsViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.event_title);
                detailsText = (TextView) itemView.findViewById(R.id.event_details);
                videoIndicator = itemView.findViewById(R.id.video_indicator);
                decorLineTop = itemView.findViewById(R.id.vertical_decor_line_top_part);
                decorLineBottom = itemView.findViewById(R.id.vertical_decor_line_bottom_part);
                icon = ((ImageView) itemView.findViewById(R.id.event_icon));
            }

            @Override
            public void bind(final EventItem event) {
                titleText.setText(event.getTitle(mContext));
                // Without partitions, the details line is the formatted time and subtitle. With
                // partitions, a space and the partition string parsed as HTML are appended.
                if (!mPartitionsEnabled) {
                    detailsText.setText(mContext.getString(R.string.event_details_text_format,
                            event.getTime(), event.getSubtitle(mContext, mLoginPrefs)));
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.event_details_text_format,
                            event.getTime(), event.getSubtitle(mContext, mLoginPrefs))).append(" ");
                    CharSequence builderCharSequence = Partition.buildPartitionsString(event.getPartitions(), mContext.getResources(),
                            true, false, false);
                    builder.append(Html.fromHtml(builderCharSequence.toString()));
                    detailsText.setText(builder);
                }
                videoIndicator.setVisibility(event.hasVideo() ? View.VISIBLE : View.GONE);
                // The click opens the event's video in the parent, which must be an
                // EventsParentFragment. Rows without video get a null listener, which clears one
                // left from the holder's earlier row.
                View.OnClickListener videoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EventsParentFragment parentFragment = (EventsParentFragment) mFragment.getParentFragment();
                        parentFragment.showVideoForEvent(event.getEventId(), R.string.events);
                        ((MainActivity) mContext).updateLastActivityTime();
                    }
                };
                itemView.setOnClickListener(event.hasVideo() ? videoClickListener : null);

                icon.setImageResource(iconProvider.getIconResId(event));
            }

            @Override
            public void setDecorVisibility(boolean... mustBeVisible) {
                decorLineTop.setVisibility(mustBeVisible[0] ? View.VISIBLE : View.INVISIBLE);
                decorLineBottom.setVisibility(mustBeVisible[1] ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public class DateViewHolder extends RecyclerView.ViewHolder implements DataBindable<Date>, Decoratable {

            /**
             * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, three days.
             */
            public static final long TRANSITION_RESOLUTION = 3 /*days*/ * 24 /*hours*/ * 60 /*minutes*/ * 60 /*seconds*/ * 1000 /*milliseconds*/;

            private TextView text;
            private View decorLine;
            private final DateFormat dateFormat;

            public DateViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.title_text);
                decorLine = itemView.findViewById(R.id.title_decor_line);
                dateFormat = android.text.format.DateFormat.getMediumDateFormat(mContext);
            }

            @Override
            public void bind(Date date) {
                long currentTime = System.currentTimeMillis();
                String result;
                if (Math.abs(currentTime - date.getTime()) < TRANSITION_RESOLUTION) {
                    if (DateUtils.isToday(date.getTime())) {
                        result = mContext.getString(R.string.today);
                    } else {
                        StringBuilder temp = new StringBuilder(DateUtils.getRelativeTimeSpanString(date.getTime(), /* relative time */
                                currentTime, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
                        // Upper-cases only the first character of the relative string.
                        temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
                        result = temp.toString();
                    }
                    // Keeps the text before the first comma, or the whole string if there is none.
                    text.setText(result.split(",")[0]);
                } else {
                    text.setText(dateFormat.format(date));
                }
            }

            @Override
            public void setDecorVisibility(boolean... mustBeVisible) {
                decorLine.setVisibility(mustBeVisible[0] ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }

    /**
     * Each holder reads its own number of flags: event rows take two, date headers take one.
     */
    public interface Decoratable {

        void setDecorVisibility(boolean... mustBeVisible);
    }

    /**
     * Maps an event to a drawable resource id. onAttach picks the V2 or V3 implementation.
     */
    public interface EventItemIconProvider {
        int getIconResId(EventItem eventItem);

    }
}
