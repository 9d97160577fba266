/*
 * Hosts an EventsFragment in its child container and swaps in a CamerasFragment for an event's
 * video. Back presses pop the child back stack to return to the list. Args given through setArgs
 * are passed to the child before the child is committed.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.VideoLoadingDataManager;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasFragment;

public class EventsParentFragment extends BaseFunctionalFragment implements MainActivity.BackButtonListener {

    private Bundle mArgs;
    /**
     * One child instance per parent, reused each time the view is recreated.
     */
    private EventsFragment mEventsFragment = new EventsFragment();
    private VideoLoadingDataManager mDataManager;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDataManager = getDataManagerCache().getVideoLoadingDataManager();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Passed before the commit so the child's onAttach can read the arm/disarm flag.
        if (mArgs != null) {
            mEventsFragment.setArgs(mArgs);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, mEventsFragment)
                .commit();

        return view;
    }

    /**
     * Added to the back stack so onBackButtonPressed can return to the list.
     */
    public void showVideoForEvent(int eventId, int stringIdForAlarmType) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, CamerasFragment.createForEvent(eventId, stringIdForAlarmType))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_with_subfragments;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns true only when it popped an entry; otherwise the back press is left to the
        // caller.
        boolean result = false;
        if (getChildFragmentManager().getBackStackEntryCount() >= 1) {
            result = true;
            getChildFragmentManager().popBackStack();
        }
        return result;
    }

    public void setArgs(Bundle bundle) {
        mArgs = bundle;
    }
}
