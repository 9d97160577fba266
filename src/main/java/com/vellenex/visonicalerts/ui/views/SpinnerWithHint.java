/*
 * Shows a clickable two-line field that displays hint text in the hint colour until an item is
 * chosen, then shows the chosen item's title and subtitle in the normal text colour. Colours, hint
 * strings and text sizes come from styled attributes read once in init. setItems installs a click
 * handler that builds a ListPopupWindow anchored to this view on each click. The selection index
 * is shared state in which Integer.MIN_VALUE means nothing is selected, and each change to it goes
 * through updateTextsAccordingToSelection to refresh both labels. Subclasses can override
 * createAdapter, getItemTitle and getItemSubtitle to change how items are rendered.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.adapters.SimpleSpinnerAdapter;

import java.util.List;

public class SpinnerWithHint<T> extends FrameLayout {

    private TextView mTitle;
    private TextView mSubtitle;
    private ListPopupWindow mListPopupWindow;
    private List<T> mItems;
    /**
     * Integer.MIN_VALUE is the no-selection sentinel; any other value is used directly as an index
     * into mItems.
     */
    private int mSelectionIndex = Integer.MIN_VALUE;
    private int mTextColor;
    private int mHintColor;
    private String mHintTitle;
    private String mHintSubtitle;
    private AdapterView.OnItemClickListener mListener;

    public SpinnerWithHint(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpinnerWithHint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpinnerWithHint(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.SpinnerWithHint);

        Resources resources = context.getResources();

        // Each value is read by its position in the styleable array; colours and sizes fall back
        // to app resources, while the hint strings stay null when absent.
        mTextColor = typedAttrs.getColor(3,
                resources.getColor(R.color.mainTextColor));
        mHintColor = typedAttrs.getColor(2,
                resources.getColor(R.color.textColorHint));
        mHintTitle = typedAttrs.getString(0);
        mHintSubtitle = typedAttrs.getString(1);

        int defTextSize = resources.getDimensionPixelSize(R.dimen.default_text_size_for_spinner_with_hint);

        int titleTextSize = typedAttrs.getDimensionPixelSize(
                4, defTextSize);
        int subTitleTextSize = typedAttrs.getDimensionPixelSize(
                5, defTextSize);

        // Recycled before inflation because every needed value has already been copied into fields
        // or locals.
        typedAttrs.recycle();

        View root = inflate(context, R.layout.spinner_with_hint, this);

        mTitle    = (TextView) root.findViewById(R.id.spinner_dropdown_title);
        mSubtitle = (TextView) root.findViewById(R.id.spinner_dropdown_subtitle);

        mTitle.setTextColor(mHintColor);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        mSubtitle.setTextColor(mHintColor);
        mSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);

        mTitle.setText(mHintTitle);
        mSubtitle.setText(mHintSubtitle);
    }

    public void setItems(final List<T> items)
    {
        clear();

        mItems = items;

        // A fresh popup and adapter are built on every click from the items captured here.
        setOnClickListener(view -> {
            mListPopupWindow = new ListPopupWindow(getContext());
            mListPopupWindow.setAdapter(createAdapter(items));
            mListPopupWindow.setAnchorView(this);
            mListPopupWindow.setModal(true);

            mListPopupWindow.setOnItemClickListener((parent, clickedView, position, id) -> {
                // The restore-on-dismiss listener is removed first, so dismissing after a pick
                // keeps the new selection instead of reinstating the old one.
                mListPopupWindow.setOnDismissListener(null);
                mSelectionIndex = position;
                updateTextsAccordingToSelection();
                if (mListener != null) {
                    mListener.onItemClick(parent, clickedView, position, id);
                }
                mListPopupWindow.dismiss();
            });

            // While the popup is open, an existing selection is hidden behind the hint, and
            // closing without a pick lets the dismiss listener restore it; for example, with
            // selection 2, tapping outside shows item 2 again.
            if (mSelectionIndex != Integer.MIN_VALUE) {
                int lastSelectedIndex = mSelectionIndex;
                mSelectionIndex = Integer.MIN_VALUE;
                updateTextsAccordingToSelection();

                mListPopupWindow.setOnDismissListener(() -> {
                    mSelectionIndex = lastSelectedIndex;
                    updateTextsAccordingToSelection();
                });
            }
            mListPopupWindow.show();
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTitle.setTextColor(enabled ? mTextColor : mHintColor);
        mSubtitle.setTextColor(enabled ? mTextColor : mHintColor);
    }

    private void clear()
    {
        // Dismissing must come before the index reset, because the popup's dismiss listener may
        // restore an old index, which the next line then overwrites.
        if (mListPopupWindow != null && mListPopupWindow.isShowing())
            mListPopupWindow.dismiss();

        mSelectionIndex = Integer.MIN_VALUE;
        mItems = null;

        setOnClickListener(null);
        updateTextsAccordingToSelection();
    }

    public void setSelection(int selectionIndex)
    {
        // There is no range check: setItems must have been called and the index must fit that
        // list, or the label refresh throws when it fetches the item.
        mSelectionIndex = selectionIndex;
        updateTextsAccordingToSelection();
    }

    private void updateTextsAccordingToSelection()
    {
        if (mSelectionIndex == Integer.MIN_VALUE) {
            mTitle.setTextColor(mHintColor);
            mSubtitle.setTextColor(mHintColor);

            mTitle.setText(mHintTitle);
            mSubtitle.setText(mHintSubtitle);
        } else {
            mTitle.setTextColor(mTextColor);
            mSubtitle.setTextColor(mTextColor);

            T selectedItem = getSelectedItem();
            mTitle.setText(getItemTitle(selectedItem));
            mSubtitle.setText(getItemSubtitle(getSelectedItem()));
        }
    }

    public Pair<Integer, T> getSelection()
    {
        // Returns null when nothing is selected; otherwise returns the index paired with its item.
        return mSelectionIndex == Integer.MIN_VALUE
                ? null
                : new Pair<>(mSelectionIndex, getSelectedItem());
    }

    private T getSelectedItem()
    {
        return mItems.get(mSelectionIndex);
    }

    @NonNull
    protected ArrayAdapter<T> createAdapter(final List<T> items) {
        // Popup rows take their titles from this view's getItemTitle, so one override changes both
        // the list and the collapsed label.
        return new SimpleSpinnerAdapter<T>(getContext(), items) {
            @Override
            protected String getItemTitle(T item) {
                  return SpinnerWithHint.this.getItemTitle(item);
            }
        };
    }

    protected String getItemTitle(final T item)
    {
        return item.toString();
    }

    @Nullable
    protected String getItemSubtitle(T item) {
        // No subtitle by default, which leaves the subtitle label empty once an item is chosen.
        return null;
    }

    public void setOnItemClickedListener(AdapterView.OnItemClickListener l)
    {
        mListener = l;
    }
}
