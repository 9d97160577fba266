/*
 * setSections sorts the headers and records the position where each will appear in the combined
 * list. Every view callback then scans mSections for the position it was given: a match is a
 * header row, and any other position is converted to a base position by subtracting the headers at
 * or before it. The item count is the base count plus one per section.
 */
package com.vellenex.visonicalerts.ui.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a base adapter and inserts a header row before the first item of each section. Positions
 * given to the base adapter are its own; header rows use view type 0 and the base types are
 * shifted by one.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType adds one to every base type so that a base type 0 cannot be confused with a
     * header.
     */
    private static final int SECTION_TYPE = 0;

    private final LayoutInflater mLayoutInflater;
    @LayoutRes
    private final int mSectionResourceId;
    @IdRes
    private final int mTextResourceId;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Sorted by first position; each holds its position in this (sectioned) list.
     */
    private Section[] mSections = new Section[0];

    @SuppressWarnings("rawtypes")
    public SimpleSectionedRecyclerViewAdapter(Context context, @LayoutRes int sectionResourceId,
                                              @IdRes int textResourceId, RecyclerView.Adapter baseAdapter) {
        mLayoutInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        // Any change in the base list can move rows, so the whole wrapper is refreshed.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Each section's first position counts base items only, without earlier headers.
     */
    public void setSections(Section[] sections) {
        // The clone keeps the caller's array order, but the Section objects are shared, so their
        // sectionedPosition is written on the caller's instances.
        mSections = sections.clone();
        Arrays.sort(mSections, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                // Ascending by firstPosition, so position i in the sorted array has exactly i
                // headers before it.
                return lhs.firstPosition - rhs.firstPosition;
            }
        });
        for (int i = 0; i < mSections.length; i++) {
            // Example: sections at base positions 0 and 3 give headers at 0 and 4, with base items
            // 0 to 2 at 1 to 3 and base item 3 at 5.
            mSections[i].sectionedPosition = mSections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return findSection(position) != null;
    }

    private Section findSection(int position) {
        // Linear scan, so each lookup costs one pass over the sections.
        for (Section section : mSections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /**
     * Counts headers at or before the position and subtracts them. With headers at 0 and 4,
     * position 5 gives offset 2 and base 3, and position 2 gives offset 1 and base 1. It is only
     * meaningful for positions that are not headers.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : mSections) {
            if (section.sectionedPosition > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(mLayoutInflater.inflate(mSectionResourceId, parent, false), mTextResourceId);
        }
        // Subtracting one undoes the shift from getItemViewType, so the base adapter creates
        // holders for its own types.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers are checked first; only other positions are translated and passed to the base
        // adapter.
        Section section = findSection(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.length;
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, @IdRes int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        /**
         * Set by setSections; it reads zero until the section has been passed to it.
         */
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }
}
