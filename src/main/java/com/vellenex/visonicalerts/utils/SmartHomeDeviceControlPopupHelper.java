/*
 * Fills in a smart home device control popup: it sets the icon, name and location in a supplied
 * view, inflates a chosen control layout into its ViewStub, and wires the Done text to dismiss the
 * dialog. The view must be given through the constructor or setView before any other call, since
 * each one looks up a child by id on mView.
 */
package com.vellenex.visonicalerts.utils;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;

public class SmartHomeDeviceControlPopupHelper {

    /**
     * Layout ids meant to be passed to initInflateArea.
     */
    public static final int CIRCLED_PICKER_AREA_LAYOUT = R.layout.circled_picker_area_layout;
    public static final int ON_OFF_SWITCH_AREA_LAYOUT = R.layout.on_off_switch_area_layout;

    private AlertDialog mDialog;
    private View mView;

    public SmartHomeDeviceControlPopupHelper() {
    }

    public SmartHomeDeviceControlPopupHelper(View view) {
        this();
        mView = view;
    }

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    public View getView() {
        return mView;
    }


    public void setView(View view) {
        mView = view;
    }

    public void setDeviceIcon(int res) {
        getDeviceIconImageView().setImageResource(res);
    }

    public void setDeviceLocation(String deviceLocation) {
        getDeviceLocationTextView().setText(deviceLocation);
    }

    public void setDeviceName(String deviceName) {
        getDeviceNameTextView().setText(deviceName);
    }

    /**
     * A ViewStub inflates only once and then leaves the hierarchy, so call this once per view.
     */
    public void initInflateArea(int layoutRes) {
        final ViewStub deviceManipArea = getInflateArea();
        deviceManipArea.setLayoutResource(layoutRes);
        deviceManipArea.inflate();
    }

    public void initDoneAction() {
        getDoneView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is read when the click happens, so setDialog may come after
                // initDoneAction as long as it comes before the user taps Done.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Children are looked up on every call, not cached, so after setView all helpers act on the
     * new view.
     */
    private View getDoneView() {
        return mView.findViewById(R.id.done_text);
    }

    private ImageView getDeviceIconImageView() {
        return (ImageView) mView.findViewById(R.id.smart_home_device_control_popup_device_type_icon);
    }

    private TextView getDeviceLocationTextView() {
        return (TextView) mView.findViewById(R.id.smart_home_device_control_popup_device_location);
    }

    private TextView getDeviceNameTextView() {
        return (TextView) mView.findViewById(R.id.smart_home_device_control_popup_device_name);
    }

    private ViewStub getInflateArea() {
        return (ViewStub) mView.findViewById(R.id.smart_home_device_control_popup_view_stub);
    }

}
