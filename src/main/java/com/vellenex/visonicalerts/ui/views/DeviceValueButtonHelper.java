/*
 * Shows one chosen value of a device as plain text, a percentage or an on/off button, and passes
 * taps on the row and on its control to a listener. A caller hands the device's values to
 * setValuesChooseOneToShow. That method asks the subclass's chooseValueAndShowMode for one value
 * and a mode, applies the mode's visibility and click handlers, then writes the text or on/off
 * state. The chosen value and the mode live in fields that the click handlers read at tap time.
 * The waiting flag is read only while the on/off state is rendered, so it must be set before
 * values are passed in.
 */
package com.vellenex.visonicalerts.ui.views;

import android.support.annotation.StringDef;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.models.interfaces.HomeDeviceValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/*
 * Helps to display device value according to its type
 *
 */
public abstract class DeviceValueButtonHelper <T extends HomeDeviceValue> {
    private static final String TAG = "ZWave+" + DeviceValueButtonHelper.class.getSimpleName();

    /**
     * The three display modes, used both as switch labels and as the mode string handed to the
     * listener.
     */
    public static final String VALUE = "VALUE";
    public static final String PERCENTAGE = "PERCENTAGE";
    public static final String ON_OFF = "ON_OFF";

    private ViewGroup mParentLayout;
    private Button mOnOffButton;
    private ViewGroup mValueAndPercentContainer;
    private TextView mValueTextView;
    private TextView mPercentTextView;
    /**
     * The value currently shown; it is read by every click handler when a tap happens, not when
     * the handler is created.
     */
    private T mValue;
    private AggregatedClickListener mAggregatedClickListener;
    /**
     * When true, the on/off state is drawn inverted from the stored value.
     */
    private boolean mIsWaitingForUpdate;

    /**
     * Stays VALUE until a non-null mode is chosen, and a null mode from the subclass leaves the
     * previous mode in place.
     */
    private @ValueShowMode
    String mValueShowMode = VALUE;

    public DeviceValueButtonHelper(
            ViewGroup parentLayout,
            Button onOffButton,
            ViewGroup valueAndPercentContainer,
            TextView valueTextView,
            TextView percentTextView) {
        this.mParentLayout = parentLayout;
        this.mOnOffButton = onOffButton;
        this.mValueAndPercentContainer = valueAndPercentContainer;
        this.mValueTextView = valueTextView;
        this.mPercentTextView = percentTextView;
    }

    public void setValuesChooseOneToShow(List<T> values) {
        // hide layout if no values

        if (values.size() == 0) {
            // In this branch mValue is not cleared, so any click handlers installed earlier still
            // report the previously chosen value.
            Log.d(TAG, "setValuesChooseOneToShow: NO VALUES, hiding everything");
            mValueAndPercentContainer.setVisibility(View.GONE);
            mOnOffButton.setVisibility(View.GONE);
        } else {
            mValue = null;
            // The subclass may return a null value, a null mode, or both when nothing in the list
            // matches its rules.
            Pair<T, String> valueAndShowMode = chooseValueAndShowMode(values);
            mValue = valueAndShowMode.first;
            // The mode is applied before the text is written, so visibility and click handlers for
            // the new mode are in place when the content is filled.
            setValueShowMode(valueAndShowMode.second);
            // hide layout if no matching values in child
            if (mValue == null) {
                Log.d(TAG, "setValuesChooseOneToShow: NO MATCHING VALUES, hiding everything");
                mValueAndPercentContainer.setVisibility(View.GONE);
                mOnOffButton.setVisibility(View.GONE);
            } else {

                // apply appropriate show mode settings
                String valueString = mValue.getValueString();
                // A mode string outside the three constants matches no case, so nothing is
                // written.
                switch (mValueShowMode) {
                    case VALUE:
                        mValueTextView.setText(valueString);
                        // In VALUE mode the container is always drawn selected, whatever the text
                        // is.
                        mValueAndPercentContainer.setSelected(true);
                        break;
                    case PERCENTAGE:
                        // In PERCENTAGE mode the value string must parse as an integer; for
                        // example "0" leaves the container unselected and "40" selects it. A
                        // non-integer string throws NumberFormatException out of this method.
                        mValueTextView.setText(valueString);
                        // set selected state for value container
                        mValueAndPercentContainer.setSelected(Integer.parseInt(valueString) != 0);
                        break;
                    case ON_OFF:
                        // Only the exact string "true" counts as on; null, "false" or any other
                        // text counts as off.
                        boolean valueToShow = (valueString != null && valueString.equals("true"));
                        if (isWaitingForUpdate()) {
                            // While waiting for an update, a stored "true" is drawn as off and a
                            // stored "false" as on.
                            valueToShow = !valueToShow;
                        }
                        mOnOffButton.setSelected(valueToShow);
                        mOnOffButton.setText(valueToShow ? R.string.on : R.string.off);
                        break;
                }
            }
        }
    }

    /**
     * @param waitingForUpdate - when waitingForUpdate = true, the device value adapted
     *                         would be invert
     */
    public void setIsWaitingForUpdate(boolean waitingForUpdate) {
        // This only stores the flag. The display changes on the next call to
        // setValuesChooseOneToShow.
        mIsWaitingForUpdate = waitingForUpdate;
    }

    public boolean isWaitingForUpdate() {
        return mIsWaitingForUpdate;
    }

    /**
     * choose 1 desired value from all values of this device, in case they arent matching this
     * interface contract, the returned pair holds a null value
     */
    protected abstract Pair<T, String> chooseValueAndShowMode(List<T> values);

    /**
     * This sets visibility and installs a pair of handlers for the mode: one on the parent layout
     * for onLayoutClicked and one on the mode's control for onActionButtonClicked.
     */
    private void setValueShowMode(@ValueShowMode String valueShowMode) {
        // A null mode returns before anything changes, which keeps the earlier mode, views and
        // handlers.
        if (valueShowMode == null) return;
        this.mValueShowMode = valueShowMode;
        switch (mValueShowMode) {
            case VALUE:
                mValueAndPercentContainer.setVisibility(View.VISIBLE);
                mValueTextView.setVisibility(View.VISIBLE);
                mOnOffButton.setVisibility(View.GONE);
                mPercentTextView.setVisibility(View.GONE);
                // Each handler passes NO_VALUE for both positions and does nothing if no listener
                // has been set yet.
                mParentLayout.setOnClickListener(v -> {
                    if (mAggregatedClickListener != null) {
                        mAggregatedClickListener.onLayoutClicked(
                                v,
                                VALUE,
                                mValue,
                                AggregatedClickListener.NO_VALUE,
                                AggregatedClickListener.NO_VALUE);
                    }
                });
                mValueAndPercentContainer.setOnClickListener(v -> {
                    if (mAggregatedClickListener != null) {
                        mAggregatedClickListener.onActionButtonClicked(
                                v,
                                VALUE,
                                mValue,
                                AggregatedClickListener.NO_VALUE,
                                AggregatedClickListener.NO_VALUE);
                    }
                });
                break;
            case PERCENTAGE:
                mValueAndPercentContainer.setVisibility(View.VISIBLE);
                mValueTextView.setVisibility(View.VISIBLE);
                mPercentTextView.setVisibility(View.VISIBLE);
                mOnOffButton.setVisibility(View.GONE);
                mParentLayout.setOnClickListener(v -> {
                    if (mAggregatedClickListener != null) {
                        mAggregatedClickListener.onLayoutClicked(
                                v,
                                PERCENTAGE,
                                mValue,
                                AggregatedClickListener.NO_VALUE,
                                AggregatedClickListener.NO_VALUE);
                    }
                });
                mValueAndPercentContainer.setOnClickListener(v -> {
                    if (mAggregatedClickListener != null) {
                        mAggregatedClickListener.onActionButtonClicked(
                                v,
                                PERCENTAGE,
                                mValue,
                                AggregatedClickListener.NO_VALUE,
                                AggregatedClickListener.NO_VALUE);
                    }
                });
                break;
            case ON_OFF:
                // ON_OFF hides the whole value container and leaves the two text views' own
                // visibility unchanged.
                mValueAndPercentContainer.setVisibility(View.GONE);
                mOnOffButton.setVisibility(View.VISIBLE);
                mParentLayout.setOnClickListener(v -> {
                    if (mAggregatedClickListener != null) {
                        mAggregatedClickListener.onLayoutClicked(
                                v,
                                ON_OFF,
                                mValue,
                                AggregatedClickListener.NO_VALUE,
                                AggregatedClickListener.NO_VALUE);
                    }
                });
                mOnOffButton.setOnClickListener(v -> {
                    if (mAggregatedClickListener != null) {
                        mAggregatedClickListener.onActionButtonClicked(
                                v,
                                ON_OFF,
                                mValue,
                                AggregatedClickListener.NO_VALUE,
                                AggregatedClickListener.NO_VALUE);
                    }
                });
                break;
        }
    }

    /**
     * The listener may be set before or after values are shown, because the handlers look it up at
     * tap time.
     */
    public void setAggregatedClickListener(AggregatedClickListener<T> aggregatedClickListener) {
        this.mAggregatedClickListener = aggregatedClickListener;
    }

    /**
     * SOURCE retention means the mode check exists only for lint at compile time; nothing checks
     * the strings at run time.
     */
    @StringDef({VALUE, PERCENTAGE, ON_OFF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValueShowMode {
    }

    public interface AggregatedClickListener<T> {
        /**
         * Sentinel passed for both pos and subPos by every call in this class.
         */
        int NO_VALUE = -1;

        void onLayoutClicked(View view, @ValueShowMode String valueShowMode, T value, int pos, int subPos);
        void onActionButtonClicked(View view, @ValueShowMode String valueShowMode, T value, int pos, int subPos);
    }
}
