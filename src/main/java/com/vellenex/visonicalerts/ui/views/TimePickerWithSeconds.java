/*
 * Builds a horizontal row of three NumberPicker wheels for hours, minutes and seconds, with a
 * colon label between each pair. The constructor adds them in that order. Callers then read or set
 * each wheel directly. The hour wheel's range and formatting can be changed afterwards, while
 * minutes and seconds stay at 0 to 59 with two digits.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Picks a duration as hours, minutes and seconds on three wheels.
 */
public class TimePickerWithSeconds extends LinearLayout {

    /**
     * Zero-pads to two digits, so 7 shows as "07"; Locale.US keeps ASCII digits whatever the
     * device locale is.
     */
    private static final NumberPicker.Formatter TWO_DIGITS = value -> String.format(Locale.US, "%02d", value);

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private final NumberPicker mSecondPicker;

    public TimePickerWithSeconds(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The order of the addPicker and addSeparator calls sets the left-to-right layout
        // hours:minutes:seconds; hours start at 0 to 23.
        mHourPicker = addPicker(23);
        addSeparator();
        mMinutePicker = addPicker(59);
        addSeparator();
        mSecondPicker = addPicker(59);
    }

    /**
     * Creates a wheel from 0 to maxValue with the two-digit formatter and appends it as this
     * layout's next child, so each call places it after the views added before.
     */
    private NumberPicker addPicker(int maxValue) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setFormatter(TWO_DIGITS);
        // Values are picked by scrolling only, so no keyboard opens.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker);
        return picker;
    }

    private void addSeparator() {
        TextView separator = new TextView(getContext());
        separator.setText(":");
        addView(separator);
    }

    /**
     * Hours always count from 0 here; a 24-hour view shows them with two digits, as the minutes
     * and seconds are, and a 12-hour one without padding.
     */
    public void setIs24HourView(boolean is24HourView) {
        mHourPicker.setFormatter(is24HourView ? TWO_DIGITS : null);
    }

    /**
     * Only the top of the hour range changes and the minimum stays 0, so 99 lets the wheel pick
     * durations longer than a day.
     */
    public void setMaxHour(int maxHour) {
        mHourPicker.setMaxValue(maxHour);
    }

    public int getCurrentHour() {
        return mHourPicker.getValue();
    }

    public void setCurrentHour(int hour) {
        mHourPicker.setValue(hour);
    }

    public int getCurrentMinute() {
        return mMinutePicker.getValue();
    }

    public void setCurrentMinute(int minute) {
        mMinutePicker.setValue(minute);
    }

    public int getCurrentSeconds() {
        return mSecondPicker.getValue();
    }

    public void setCurrentSecond(int second) {
        mSecondPicker.setValue(second);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the LinearLayout alone leaves its children usable, so each wheel is set too.
        super.setEnabled(enabled);
        mHourPicker.setEnabled(enabled);
        mMinutePicker.setEnabled(enabled);
        mSecondPicker.setEnabled(enabled);
    }
}
