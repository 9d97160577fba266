/*
 * Keeps a fixed-order copy of the locations and the index of the selected one, and offers a
 * single-choice dialog to change it. A choice is committed only when Done is pressed; the subclass
 * is then told which Location was chosen.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DeviceLocationHelper {
    private final Context mContext;
    private final List<Location> mLocations;
    private int mSelectedLocationIndex;
    /**
     * Holds the row tapped while the dialog is open; it is discarded if the dialog closes without
     * Done.
     */
    private int mTemporaryLocationIndex;

    public DeviceLocationHelper(Context context, Collection<Location> locations,
                                int selectedLocationId) {
        mContext = context;
        // The copy fixes the iteration order, so dialog rows and list indexes stay aligned.
        mLocations = new ArrayList<>(locations);
        mSelectedLocationIndex = selectedLocationId;
    }

    public int getSelectedLocationIndex() {
        return mSelectedLocationIndex;
    }

    public void setSelectedLocationIndex(int selectedLocationIndex) {
        mSelectedLocationIndex = selectedLocationIndex;
        // An index outside 0 to size-1 makes List.get throw before the subclass is notified.
        Location selectedLocation = mLocations.get(mSelectedLocationIndex);
        onLocationSelected(selectedLocation);
    }

    public abstract void onLocationSelected(Location selectedLocation);

    public void createLocationSelectionDialog() {
        int locationsCount = mLocations.size();
        String[] locationsArray = new String[locationsCount];
        for (int i = 0; i < locationsCount; i++) {
            locationsArray[i] = mLocations.get(i).getName();
        }
        // Reset to the current selection, so pressing Done without tapping a row keeps it: with
        // selection 2, Done commits 2 again.
        mTemporaryLocationIndex = mSelectedLocationIndex;
        new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(locationsArray, mSelectedLocationIndex, (dialog, which) -> mTemporaryLocationIndex = which)
                .setPositiveButton(R.string.done, (dialog, which) -> setSelectedLocationIndex(mTemporaryLocationIndex))
                .create()
                .show();
    }
}
