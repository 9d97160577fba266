/*
 * Drives the enroll version of the smart home device flow, where the base class's action mode is
 * started and cancelled by switching the data manager's enroll mode on and off. The newly added
 * device is found by comparing the device list taken at attach time with a later poll. At stage
 * three a DeviceDescriptionHelper is built over the inflated stub, using the locations loaded in
 * onAttach, so the user can set the device's location and comment before leaving. From then on the
 * helper's lifecycle follows the fragment's onResume and onPause.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome.DeviceDescriptionHelper;
import com.vellenex.visonicalerts.utils.Callback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EnrollSmartHomeDeviceFragment extends ModifySmartHomeDeviceListFragment {
    private static final String TAG = "ZWave+EnrollFragment";
    private List<Location> mLocations;
    private DeviceDescriptionHelper mDeviceDescriptionHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Locations load asynchronously; mLocations stays null until the success callback copies
        // the result.
        mDataManager.getLocations(new Callback<List<Location>>() {
            @Override
            public void success(List<Location> result) {
                mLocations = new ArrayList<>(result);
            }

            @Override
            public void failed(String errorMessage) {
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, "failed to load locations", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void startActionModeServiceCall() {
        mDataManager.smartHomeDevicesEnrollMode(true);
    }

    @Override
    protected void cancelActionServiceCall() {
        mDataManager.smartHomeDevicesEnrollMode(false);
    }

    @Override
    protected int getStartActionModeButtonLabel(){
        return R.string.start_enroll_mode;
    }

    @Override
    protected int getActionStageOneFirstText() {
        return R.string.enroll_stage1_help_text_click_button_to_enroll;
    }

    @Override
    protected int getActionStageOneSecondText() {
        return R.string.enroll_stage1_help_text_enabling_enroll_mode;
    }

    @Override
    protected int getStageTwoText() {
        return R.string.enroll_stage2_help_text_turn_on_device_click_its_button;
    }

    @Override
    protected int getStageThreeText() {
        return R.string.enroll_stage3_device_has_been_successfully_enrolled;
    }

    @Override
    protected void modifyImageForStageThree() {
        mImageView.setVisibility(View.GONE);
    }

    @Override
    protected void onEventBusEventReceived(Bundle extras, String processStatus, String actionType, String processToken) {
        // Only start_enroll_mode events matter here; final statuses go to the data manager, and
        // intermediate ones are only logged.
        if ("start_enroll_mode".equals(actionType)) {
            if (com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(processStatus)) {
                mDataManager.onModeChangeProcessUpdate(extras);
            } else {
                Log.d(TAG, String.format("non-final status update: %s:%s/%s", actionType, processStatus, processToken));
            }
        }
    }

    @Nullable
    @Override
    protected SmartHomeDeviceShortDescription findActiveDevice(Collection<SmartHomeDeviceShortDescription> devicesAtAttachTime, Collection<SmartHomeDeviceShortDescription> devicesAtPollTime) {
        SmartHomeDeviceShortDescription activeDevice = null;
        // Returns the first polled device missing from the attach-time list, compared by its
        // equals; attach {A, B} and poll {A, B, C} yields C, and a poll with no new device yields
        // null.
        for (SmartHomeDeviceShortDescription smartHomeDeviceShort : devicesAtPollTime) {
            if (!devicesAtAttachTime.contains(smartHomeDeviceShort)) {
                activeDevice = smartHomeDeviceShort;
                break;
            }
        }
        return activeDevice;
    }

    @Override
    protected void moveToStageThree() {
        super.moveToStageThree();

        // Stage three repurposes the action button so it saves the location and comment, then
        // closes the screen.
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceDescriptionHelper.setDeviceLocation();
                mDeviceDescriptionHelper.setDeviceComment();
                onBackButtonPressed();
            }

        });
        // The stub is inflated before the helper is built, so the view handed to the helper
        // already contains the inflated views.
        mViewStub.inflate();
        View view = getView();
        if (view == null) throw new NullPointerException("WAAAAAT?");
        mDeviceDescriptionHelper = new DeviceDescriptionHelper(view, mLocations, mActiveDeviceShort);
        mDeviceDescriptionHelper.onResume();
        mDeviceDescriptionHelper.loadFullDeviceDescription();
    }

    @Override
    protected int getActionModeStartCode(){
        return 3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper exists only after stage three, hence the null checks here and in onPause.
        if (mDeviceDescriptionHelper != null){
            mDeviceDescriptionHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDeviceDescriptionHelper != null){
            mDeviceDescriptionHelper.onPause();
        }
    }
}
