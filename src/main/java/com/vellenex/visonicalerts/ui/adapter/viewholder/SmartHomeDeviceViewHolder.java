/*
 * Holds the views of one smart home device row, found once in the constructor, for binding code to
 * fill. The view fields are final; the value button helper and the three animators are mutable
 * public slots that this class never sets. Code outside it assigns and reads them, so a row can
 * carry its button helper and any running animations across binds.
 */
package com.vellenex.visonicalerts.ui.adapter.viewholder;

import android.animation.Animator;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.models.interfaces.HomeDeviceValue;
import com.vellenex.visonicalerts.ui.views.DeviceValueButtonHelper;

public class SmartHomeDeviceViewHolder<T extends HomeDeviceValue> extends RecyclerView.ViewHolder {

    public final ViewGroup deviceLayout;
    public final ImageView deviceTypeIcon;
    public final TextView deviceLocation;
    public final TextView deviceName;
    public final TextView deviceAdditionalInfo;
    public final View deviceMoreButton;
    public final Button deviceOnOffButton;
    public final ViewGroup deviceValueAndPercentContainer;
    public final TextView valueTextView;
    public final TextView percentTextView;
    public final View divider;
    /**
     * Typed by the row's value type T; null until assigned outside this class.
     */
    public DeviceValueButtonHelper<T> deviceValueButtonHelper;
    /**
     * Each of these animator slots is null when no animation of that kind is stored for the row.
     */
    @Nullable
    public Animator pendingValueAndPercentAnimator;
    @Nullable
    public Animator pendingOnOffAnimator;
    @Nullable
    public Animator pendingLayoutAnimator;

    public SmartHomeDeviceViewHolder(View itemView) {
        super(itemView);
        deviceLayout = (ViewGroup) itemView.findViewById(R.id.device_layout);
        deviceTypeIcon = (ImageView) itemView.findViewById(R.id.device_type_icon);
        // deviceLocation is taken from the view with id device_user.
        deviceLocation = (TextView) itemView.findViewById(R.id.device_user);
        deviceName = (TextView) itemView.findViewById(R.id.device_name);
        deviceAdditionalInfo = (TextView) itemView.findViewById(R.id.device_additional_info);
        deviceMoreButton = itemView.findViewById(R.id.device_more_button);
        deviceOnOffButton = (Button) itemView.findViewById(R.id.device_on_off_button);
        deviceValueAndPercentContainer = (ViewGroup) itemView.findViewById(R.id.device_value_and_percent_container);
        valueTextView = (TextView) itemView.findViewById(R.id.device_value_text);
        percentTextView = (TextView) itemView.findViewById(R.id.device_value_percent_text);
        divider = itemView.findViewById(R.id.divider);
    }

}
