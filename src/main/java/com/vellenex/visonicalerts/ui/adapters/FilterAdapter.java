/*
 * Filter rows are built in code as CheckedTextViews whose check marks mirror mActiveItems. A click
 * goes through onFilterClicked, which updates the active set, redraws the checks, recomputes
 * mSelectedValues, notifies the listeners and then restarts the activity's idle timer.
 * setActiveItems restores a saved selection without notifying, so callers that want listeners told
 * must call dispatchFiltersChanged themselves.
 */
package com.vellenex.visonicalerts.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.vellenex.visonicalerts.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checkable filter rows for a filter drawer. "All" is exclusive: picking it clears the others,
 * picking another filter toggles that one and clears "all", and an empty choice falls back to
 * "all". Listeners get the union of the active filters' values, and whether a video filter is
 * among them.
 */
public class FilterAdapter<T> extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private final MainActivity mActivity;
    /**
     * Row positions index this list directly; it is kept as given, not copied.
     */
    private final List<Filter<? extends Set<T>>> mFilters;
    /**
     * The same Set instance goes to every listener on each dispatch and is cleared first, so a
     * listener that keeps it sees later changes.
     */
    private final Set<T> mSelectedValues;
    private final Filter<? extends Set<T>> mAllFilter;
    /**
     * Membership relies on Filter.equals and hashCode, so an equal filter from elsewhere counts as
     * active.
     */
    private final Set<Filter<? extends Set<T>>> mActiveItems = new HashSet<>();
    private final List<FiltersChangedListener<T>> mListeners = new ArrayList<>();

    /**
     * selectedValues is the set this adapter fills with the active values and hands to
     * listeners.
     */
    public FilterAdapter(MainActivity activity, List<Filter<? extends Set<T>>> filters, Set<T> selectedValues,
                         Filter<? extends Set<T>> initiallyActive, Filter<? extends Set<T>> allFilter) {
        mActivity = activity;
        mFilters = filters;
        mSelectedValues = selectedValues;
        mAllFilter = allFilter;
        // Listeners are not told about this initial choice until dispatchFiltersChanged is called.
        mActiveItems.add(initiallyActive);
    }

    public void addFilterChangedListener(FiltersChangedListener<T> listener) {
        mListeners.add(listener);
    }

    public void clearFilterChangedListener() {
        mListeners.clear();
    }

    /**
     * A copy of the active filters.
     */
    public Set<Filter<? extends Set<T>>> getActiveItems() {
        return new HashSet<>(mActiveItems);
    }

    /**
     * Marks these filters active without telling the listeners; null keeps the current ones.
     */
    public void setActiveItems(Set<Filter<? extends Set<T>>> activeItems) {
        if (activeItems != null) {
            mActiveItems.clear();
            mActiveItems.addAll(activeItems);
            notifyDataSetChanged();
        }
    }

    public void dispatchFiltersChanged() {
        // Union of the active filters' contents. For example, active filters holding {1,2} and
        // {2,3} give {1,2,3}, and hasVideo becomes true if any active filter is a video filter.
        mSelectedValues.clear();
        boolean hasVideo = false;
        for (Filter<? extends Set<T>> filter : mActiveItems) {
            mSelectedValues.addAll(filter.getContent());
            hasVideo |= filter.isVideo();
        }
        // Iterating a copy lets a listener add or remove listeners during the callback without a
        // ConcurrentModificationException.
        for (FiltersChangedListener<T> listener : new ArrayList<>(mListeners)) {
            listener.onFiltersChanged(mSelectedValues, hasVideo);
        }
    }

    private void onFilterClicked(Filter<? extends Set<T>> filter) {
        // Trace: with {all} active, clicking A gives {A}; clicking A again empties the set, which
        // falls back to {all}; with {A,B} active, clicking all gives {all}.
        if (filter.equals(mAllFilter)) {
            mActiveItems.clear();
            mActiveItems.add(mAllFilter);
        } else {
            mActiveItems.remove(mAllFilter);
            // remove returns false when the filter was not active, so one call both tests and
            // toggles it off.
            if (!mActiveItems.remove(filter)) {
                mActiveItems.add(filter);
            }
            if (mActiveItems.isEmpty()) {
                mActiveItems.add(mAllFilter);
            }
        }
        // Check marks are redrawn before listeners run, and the idle timer is restarted last.
        notifyDataSetChanged();
        dispatchFiltersChanged();
        mActivity.updateLastActivityTime();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        CheckedTextView view = new CheckedTextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16 dp converted to pixels for this display, for example 32 px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Indexes 0 and 1 below follow the order of this array; the array is recycled once both
        // drawables are read.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{
                android.R.attr.listChoiceIndicatorMultiple, android.R.attr.selectableItemBackground});
        view.setCheckMarkDrawable(attributes.getDrawable(0));
        view.setBackground(attributes.getDrawable(1));
        attributes.recycle();
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        final Filter<? extends Set<T>> filter = mFilters.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText(filter.getTitle());
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(filter.getIconResId(), 0, 0, 0);
        // contains uses Filter.equals, so a new but equal filter still shows as checked.
        view.setChecked(mActiveItems.contains(filter));
        // The click listener is set again on each bind so a recycled view acts on the filter of
        // its current row.
        view.setOnClickListener(v -> onFilterClicked(filter));
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterViewHolder(CheckedTextView itemView) {
            super(itemView);
        }
    }

    /**
     * One row: icon, title and the values it selects. A video filter selects events that have
     * video. Equal by value, so a filter kept from an earlier adapter matches its new twin.
     */
    public static class Filter<C extends Set<?>> {
        @DrawableRes
        private final int mIconResId;
        private final String mTitle;
        private final C mContent;
        private final boolean mIsVideo;

        public Filter(@DrawableRes int iconResId, String title, C content) {
            this(iconResId, title, content, false);
        }

        public Filter(@DrawableRes int iconResId, String title, C content, boolean isVideo) {
            mIconResId = iconResId;
            mTitle = title;
            mContent = content;
            mIsVideo = isVideo;
        }

        @DrawableRes
        public int getIconResId() {
            return mIconResId;
        }

        public String getTitle() {
            return mTitle;
        }

        public C getContent() {
            return mContent;
        }

        public boolean isVideo() {
            return mIsVideo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Filter)) {
                return false;
            }
            Filter<?> other = (Filter<?>) o;
            // All four fields must match; content sets are compared with Set.equals, so order does
            // not matter.
            return mIconResId == other.mIconResId && mIsVideo == other.mIsVideo
                    && mTitle.equals(other.mTitle) && mContent.equals(other.mContent);
        }

        @Override
        public int hashCode() {
            // mIsVideo is left out of the hash; this still agrees with equals because equal
            // filters always hash the same.
            return (31 * mIconResId + mTitle.hashCode()) * 31 + mContent.hashCode();
        }
    }

    public interface FiltersChangedListener<T> {
        /**
         * filters is the adapter's shared selection set, refilled on every dispatch.
         */
        void onFiltersChanged(Set<T> filters, boolean hasVideo);
    }
}
