/*
 * Binds a list of automation devices into recycler rows, choosing one of two row kinds by whether
 * each item is a SmartHomeDeviceContainer. Row text, icon and value controls are read at bind time
 * from injected providers, and the adapter mode decides which controls a row shows. Clicks on
 * value controls, on the edit/delete popup and on the row itself are passed to listeners with the
 * row position and device id. Providers and listeners arrive through setters after construction;
 * the comment, icon and values providers are dereferenced on every bind and must be set before
 * rows are shown.
 */
package com.vellenex.visonicalerts.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.model.adapter.SmartHomeDeviceContainer;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.IconProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.LocationProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.PendingChangesProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.SmartHomeDeviceCommentProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.SmartHomeDeviceValuesProvider;
import com.vellenex.visonicalerts.ui.adapter.viewholder.SmartHomeDeviceViewHolder;
import com.vellenex.visonicalerts.ui.adapters.SimpleSpinnerAdapter;
import com.vellenex.visonicalerts.ui.models.interfaces.HomeDeviceValue;
import com.vellenex.visonicalerts.ui.views.DeviceValueButtonHelper;
import com.vellenex.visonicalerts.ui.views.DeviceValueButtonHelperV3;
import com.vellenex.visonicalerts.ui.views.DeviceValueButtonHelperV4;
import com.vellenex.visonicalerts.utils.UiUtils;
import com.vellenex.visonicalerts.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SmartHomeDeviceAdapter extends SimpleRecyclerAdapter<AutomationDeviceInfoProvider, SmartHomeDeviceViewHolder> {

    private static final String TAG = SmartHomeDeviceAdapter.class.getSimpleName();

    /**
     * View-type keys returned by getItemViewType; onCreateViewHolder and onBindViewHolder test
     * only for SMART_HOME_DEVICE_TYPE and treat any other value as the second kind.
     */
    private static final int SMART_HOME_DEVICE_TYPE = 27;
    private static final int HOME_AUTOMATION_DEVICE_TYPE = 267;
    private static final int BINARY_SWITCH_ICON = R.drawable.binary;
    private static final int MULTILEVEL_ICON = R.drawable.dimmer;
    private static final int UNKNOWN_DEVICE_TYPE_ICON = R.drawable.unknown;
    /**
     * Exact-name table consulted first by getDeviceTypeIconDrawableId; lookups are case-sensitive,
     * so a name that differs only in letter case falls through to the substring checks.
     */
    private static final Map<String, Integer> DEVICE_TYPE_NAME_TO_ICON_LINK = new HashMap<String, Integer>() {{
        put("On/Off Power Switch", BINARY_SWITCH_ICON);
        put("Binary Power Switch", BINARY_SWITCH_ICON);
        put("Multilevel Power Switch", MULTILEVEL_ICON);

        put("", UNKNOWN_DEVICE_TYPE_ICON);
    }};

    /**
     * Mode values for AdapterMode: only ON_OFF shows the on/off button and value container, and
     * only EDIT_DELETE shows the more button.
     */
    public static final String VIEW = "VIEW";
    public static final String ON_OFF = "ON_OFF";
    public static final String EDIT_DELETE = "EDIT_DELETE";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({VIEW, ON_OFF, EDIT_DELETE})
    public @interface AdapterMode {
    }

    /**
     * Defaults to VIEW and is read when holders are created and when they are bound.
     */
    @NonNull
    @AdapterMode
    private String mAdapterMode = VIEW;
    private LocationProvider mLocationProvider;
    private IconProvider mIconProvider;
    private PendingChangesProvider mPendingChagesProvider;
    private SmartHomeDeviceValuesProvider mValuesProvider;
    private SmartHomeDeviceCommentProvider mCommentProvider;
    private DeviceValueButtonHelper.AggregatedClickListener mAggregatedClickListener;
    private OnEditDeleteButtonClickListener mOnEditDeleteButtonClickListener;

    public SmartHomeDeviceAdapter(Context context) {
        super(context);
        // Item ids come from getItemId as the device id, so each device id must appear at most
        // once in the list.
        setHasStableIds(true);
    }

    @Override
    public SmartHomeDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.smart_home_device_layout_item, null);
        SmartHomeDeviceViewHolder holder;
        // The button helper is matched to the value type that onBindViewHolder later feeds: V3 for
        // smart-home values, V4 for HomeAutomationDevice values.
        if (viewType == SMART_HOME_DEVICE_TYPE) {
            holder = new SmartHomeDeviceViewHolder<SmartHomeDeviceValue>(view);
            holder.deviceValueButtonHelper = new DeviceValueButtonHelperV3
                    (holder.deviceLayout, holder.deviceOnOffButton, holder.deviceValueAndPercentContainer, holder.valueTextView, holder.percentTextView);
        } else {
            holder = new SmartHomeDeviceViewHolder<HomeAutomationDevice.Value>(view);
            holder.deviceValueButtonHelper = new DeviceValueButtonHelperV4
                    (holder.deviceLayout, holder.deviceOnOffButton, holder.deviceValueAndPercentContainer, holder.valueTextView, holder.percentTextView);
        }
        // Visibility is set once, from the mode current when the holder is created; binding never
        // resets it, so setAdapterMode affects only holders created afterwards.
        holder.deviceMoreButton.setVisibility(mAdapterMode.equals(EDIT_DELETE) ? View.VISIBLE : View.GONE);
        if (!mAdapterMode.equals(ON_OFF)) {
            holder.deviceOnOffButton.setVisibility(View.GONE);
            holder.deviceValueAndPercentContainer.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        AutomationDeviceInfoProvider item = getItem(position);
        // Any item that is not a SmartHomeDeviceContainer, whatever its class, gets the second
        // view type.
        return (item instanceof SmartHomeDeviceContainer) ? SMART_HOME_DEVICE_TYPE : HOME_AUTOMATION_DEVICE_TYPE;
    }

    @SuppressWarnings("all")
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final SmartHomeDeviceViewHolder holder, final int position) {
        AutomationDeviceInfoProvider item = getItem(position);
        int deviceId = item.getId();
        // With a location provider set, the name comes from the provider's location for the device
        // id; otherwise the item's own location text is used.
        if (mLocationProvider != null) {
            holder.deviceLocation.setText(mLocationProvider.getLocation(deviceId).getName());
        } else {
            holder.deviceLocation.setText(item.getLocation());
        }
        String comment = mCommentProvider.getComment(deviceId);
        // A blank user comment falls back to the item's display name, so a comment of only spaces
        // still shows the display name.
        if (Utils.isBlank(comment)) {
            holder.deviceName.setText(item.getDisplayName(mContext.getResources()));
        } else {
            holder.deviceName.setText(comment);
        }
        holder.deviceAdditionalInfo.setText(mContext.getString(R.string.smart_home_device_additional_info_format, item.getId(),
                item.getDisplayType(mContext.getResources())));
        holder.deviceTypeIcon.setImageResource(mIconProvider.getIconResId(item));

        if (getItemViewType(position) == SMART_HOME_DEVICE_TYPE) {
            SmartHomeDeviceViewHolder<SmartHomeDeviceValue> customViewHolder = holder;
            // Values reach the helper only in ON_OFF mode and only when the provider returns a
            // non-null set; in other modes the value controls are already hidden by
            // onCreateViewHolder.
            if (mValuesProvider.getValues(deviceId) != null && mAdapterMode.equals(ON_OFF)) {
                customViewHolder.deviceValueButtonHelper.setValuesChooseOneToShow(mValuesProvider.getValues(deviceId));
                updateControlsAnimation(holder, deviceId);
            }
        } else {
            if (mValuesProvider.getValuesV4(deviceId) != null && mAdapterMode.equals(ON_OFF)) {
                SmartHomeDeviceViewHolder<HomeAutomationDevice.Value> customViewHolder = holder;
                // V4 rows receive the waiting flag before their values, unlike V3 rows, which
                // receive only the values.
                customViewHolder.deviceValueButtonHelper.setIsWaitingForUpdate(mValuesProvider.isDeviceWaitingForUpdate(deviceId));
                customViewHolder.deviceValueButtonHelper.setValuesChooseOneToShow(mValuesProvider.getValuesV4(deviceId));
                updateControlsAnimation(holder, deviceId);
            }

            // The removal pulse is checked for second-kind rows in every mode, so
            // setPendingChagesProvider must be set before such rows bind.
            updateLayoutAnimation(holder, deviceId);
        }

        // The forwarded call replaces the helper's active button position and id with this row's
        // position and device id, so outer listeners see which device was clicked rather than
        // which button.
        holder.deviceValueButtonHelper.setAggregatedClickListener(new DeviceValueButtonHelper.AggregatedClickListener<HomeDeviceValue>() {
            @Override
            public void onLayoutClicked(View view, String textValue, HomeDeviceValue value, int activeButtonPosition, int activeButtonId) {
                if (mAggregatedClickListener != null) {
                    mAggregatedClickListener.onLayoutClicked(view, textValue, value, position, deviceId);
                }
            }

            @Override
            public void onActionButtonClicked(View view, String textValue, HomeDeviceValue value, int activeButtonPosition, int activeButtonId) {
                if (mAggregatedClickListener != null) {
                    mAggregatedClickListener.onActionButtonClicked(view, textValue, value, position, deviceId);
                }
            }
        });
        // Both callbacks capture the position and device id from this bind and report those values
        // when clicked later.
        View.OnClickListener editButtonClickListener = view -> {
            if (mOnEditDeleteButtonClickListener!= null) {
                mOnEditDeleteButtonClickListener.onEditButtonClicked(view, position, deviceId);
            }
        };
        View.OnClickListener deleteButtonClickListener = view -> {
            if (mOnEditDeleteButtonClickListener != null) {
                mOnEditDeleteButtonClickListener.onDeleteButtonClicked(view, position, deviceId);
            }
        };
        // A fresh popup and adapter are built on every tap, anchored to the more button.
        holder.deviceMoreButton.setOnClickListener(v -> {
            ListPopupWindow listPopupWindow = new android.support.v7.widget.ListPopupWindow(mContext);
            SimpleSpinnerAdapter<String> popupAdapter = new SimpleSpinnerAdapter<>(mContext, new String[]{mContext.getString(R.string.edit),
                    mContext.getString(R.string.delete)});
            // Width is the larger of the measured text width and the minimum dimension; for
            // example content measuring 120 px against a 160 px minimum gives 160 px.
            listPopupWindow.setWidth(Math.max(UiUtils.measureContentWidth(mContext, popupAdapter),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dropdown_popup_min_width)));
            listPopupWindow.setDropDownGravity(Gravity.START);
            listPopupWindow.setAnchorView(holder.deviceMoreButton);
            listPopupWindow.setAdapter(popupAdapter);
            // Index 0 is the edit entry and 1 the delete entry, matching the array order above;
            // the popup is dismissed after either choice.
            listPopupWindow.setOnItemClickListener((parent, view, which, id) -> {
                if (which == 0) {
                    editButtonClickListener.onClick(view);
                } else if (which == 1) {
                    deleteButtonClickListener.onClick(view);
                }
                listPopupWindow.dismiss();
            });
            listPopupWindow.show();
        });

        holder.itemView.setOnClickListener(getItemClickListener(position));
    }

    /**
     * Keeps at most one pulse on the whole row while the device is pending removal; an existing
     * animator is reused on rebind, and it is cancelled and cleared once removal is no longer
     * pending so a recycled holder stops pulsing.
     */
    private void updateLayoutAnimation(final SmartHomeDeviceViewHolder holder, final int deviceId) {
        if (mPendingChagesProvider.isDeviceBeingRemoved(deviceId)) {
            if (holder.pendingLayoutAnimator == null) {
                holder.pendingLayoutAnimator = UiUtils.animateButtonAlpha(holder.itemView);
            }
        } else if (holder.pendingLayoutAnimator != null) {
            holder.pendingLayoutAnimator.cancel();
            holder.pendingLayoutAnimator = null;
        }
    }

    /**
     * Pulses whichever value control is shown while the device waits for an update, cancelling the
     * animator on the other control; when not waiting, both animators are cancelled and cleared.
     */
    protected void updateControlsAnimation(final SmartHomeDeviceViewHolder holder, final int deviceId) {
        if (!mValuesProvider.isDeviceWaitingForUpdate(deviceId)) {
            if (holder.pendingOnOffAnimator != null) {
                holder.pendingOnOffAnimator.cancel();
                holder.pendingOnOffAnimator = null;
            }
            if (holder.pendingValueAndPercentAnimator != null) {
                holder.pendingValueAndPercentAnimator.cancel();
                holder.pendingValueAndPercentAnimator = null;
            }
        } else if (holder.deviceOnOffButton.getVisibility() == View.VISIBLE && holder.pendingOnOffAnimator == null) {
            holder.pendingOnOffAnimator = UiUtils.animateButtonAlpha(holder.deviceOnOffButton);
            if (holder.pendingValueAndPercentAnimator != null) {
                holder.pendingValueAndPercentAnimator.cancel();
                holder.pendingValueAndPercentAnimator = null;
            }
        } else if (holder.deviceValueAndPercentContainer.getVisibility() == View.VISIBLE
                && holder.pendingValueAndPercentAnimator == null) {
            // Reached only when the on/off branch did not apply; the value container then starts
            // pulsing and any on/off pulse is stopped.
            holder.pendingValueAndPercentAnimator = UiUtils.animateButtonAlpha(holder.deviceValueAndPercentContainer);
            if (holder.pendingOnOffAnimator != null) {
                holder.pendingOnOffAnimator.cancel();
                holder.pendingOnOffAnimator = null;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Supplies the stable id enabled in the constructor, taken straight from the item's device
        // id.
        return getItem(position).getId();
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    private static Integer getDeviceTypeIconDrawableId(AutomationDeviceInfoProvider item) {
        // Delegates to the public overload using the item's type string.
        return getDeviceTypeIconDrawableId(item.getType());
    }

    @NonNull
    public static Integer getDeviceTypeIconDrawableId(String deviceType) {
        // Falls back to case-sensitive substring checks with "level" tested before "switch": "Dual
        // level switch" gives the dimmer icon, "wall switch" the binary icon, and "Wall Switch"
        // the unknown icon; a null type misses the table and then throws on contains.
        return DEVICE_TYPE_NAME_TO_ICON_LINK.containsKey(deviceType) ? DEVICE_TYPE_NAME_TO_ICON_LINK.get(deviceType) :
                (deviceType.contains("level") ? R.drawable.dimmer :
                        (deviceType.contains("switch") ? R.drawable.binary : R.drawable.unknown));
    }

    /**
     * Changes only holders created after the call, since visibility is applied in
     * onCreateViewHolder; call it before the list first lays out rows.
     */
    public void setAdapterMode(@NonNull @AdapterMode String viewMode) {
        mAdapterMode = viewMode;
    }

    public void setLocationProvider(LocationProvider locationProvider) {
        mLocationProvider = locationProvider;
    }

    public void setIconProvider(IconProvider iconProvider) {
        mIconProvider = iconProvider;
    }

    public void setPendingChagesProvider(PendingChangesProvider pendingChagesProvider) {
        mPendingChagesProvider = pendingChagesProvider;
    }

    public void setValuesProvider(SmartHomeDeviceValuesProvider valuesProvider) {
        mValuesProvider = valuesProvider;
    }

    public void setCommentProvider(SmartHomeDeviceCommentProvider commentProvider) {
        mCommentProvider = commentProvider;
    }

    public void setAggregatedClickListener(DeviceValueButtonHelper.AggregatedClickListener aggregatedClickListener) {
        mAggregatedClickListener = aggregatedClickListener;
    }

    public void setOnEditDeleteButtonClickListener(OnEditDeleteButtonClickListener onEditDeleteButtonClickListener) {
        mOnEditDeleteButtonClickListener = onEditDeleteButtonClickListener;
    }

    /**
     * Receives edit and delete choices from a row's popup, with the row position and device id
     * captured at that row's last bind.
     */
    public interface OnEditDeleteButtonClickListener {
        void onEditButtonClicked(View view, int itemPosition, int id);
        void onDeleteButtonClicked(View view, int itemPosition, int id);
    }
}
