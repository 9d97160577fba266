/*
 * Specialises the smart-home device modification flow for deleting a device. It toggles delete
 * mode through the data manager, supplies the delete-specific button label, help texts and done
 * image for each stage, and forwards final "start_delete_mode" process updates. The deleted device
 * is found by comparing the device list captured at attach time with the one seen on a later poll.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;

import java.util.Collection;
import java.util.Iterator;

public class DeleteSmartHomeDeviceFragment extends ModifySmartHomeDeviceListFragment {

    private static final String TAG = "Zwave+DeleteFragment";


    /**
     * Passing true enables delete mode; cancelActionServiceCall sends false for the same mode.
     */
    @Override
    protected void startActionModeServiceCall() {
        mDataManager.smartHomeDevicesDeleteMode(true);
    }

    @Override
    protected void cancelActionServiceCall() {
        mDataManager.smartHomeDevicesDeleteMode(false);
    }

    @Override
    protected int getStartActionModeButtonLabel() {
        return R.string.start_delete_mode;
    }

    @Override
    protected int getActionStageOneFirstText() {
        return R.string.delete_stage1_help_text_click_button_to_delete;
    }

    @Override
    protected int getActionStageOneSecondText() {
        return R.string.delete_stage1_help_text_enabling_delete_mode;
    }

    @Override
    protected int getStageTwoText() {
        return R.string.delete_stage2_help_text_turn_on_device_click_its_button;
    }

    @Override
    protected int getStageThreeText() {
        return R.string.delete_stage3_device_has_been_successfully_deleted;
    }

    /**
     * Stage three swaps in the done image to show that the deletion completed.
     */
    @Override
    protected void modifyImageForStageThree() {
        mImageView.setImageResource(R.drawable.done);
    }

    /**
     * Events of any other type are ignored. Only a final status is handed to the data manager;
     * intermediate statuses are just logged with their type, status and token.
     */
    @Override
    protected void onEventBusEventReceived(Bundle sanitizedData, String status, String type, String token) {
        if ("start_delete_mode".equals(type)) {
            if (com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(status)) {
                mDataManager.onModeChangeProcessUpdate(sanitizedData);
            } else {
                Log.d(TAG, String.format("non-final status update: %s:%s/%s", type, status, token));
            }
        }
    }

    /**
     * Returns the first attach-time device that is not contained in the poll-time collection,
     * which is the device that disappeared. With attach {A,B,C} and poll {A,C}, B is returned.
     * Returns null if nothing is missing, including when the attach-time collection is empty.
     */
    @Nullable
    @Override
    protected SmartHomeDeviceShortDescription findActiveDevice(Collection<SmartHomeDeviceShortDescription> atAttachTime, Collection<SmartHomeDeviceShortDescription> atPollTime) {
        Iterator<SmartHomeDeviceShortDescription> iterator = atAttachTime.iterator();
        while (iterator.hasNext()) {
            SmartHomeDeviceShortDescription aDevAtAttachTime = iterator.next();
            if (!atPollTime.contains(aDevAtAttachTime)) {
                return aDevAtAttachTime;
            }
        }
        return null;
    }

    @Override
    protected int getActionModeStartCode() {
        return 1;
    }
}
