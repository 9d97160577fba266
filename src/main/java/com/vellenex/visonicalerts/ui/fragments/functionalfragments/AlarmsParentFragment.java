/*
 * Hosts a child container that starts with one alarms list and can swap in a camera view for an
 * event. The camera view goes on the child back stack, so back returns to the list. Siren and
 * alarm-listener requests are forwarded up to the enclosing main fragment. Alarm updates flow down
 * to the list only while both this fragment and the list are visible.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.ui.AlarmsUiHelper;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.EnableSirenDialogFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasFragment;
import com.vellenex.visonicalerts.utils.Callback;
import com.vellenex.visonicalerts.utils.NavigationUtils;

import java.util.List;

public class AlarmsParentFragment extends BaseFunctionalFragment
        implements AlarmsUiHelper.AlarmsListener, AlarmsUiHelper.AlarmsProvider,
        MainActivity.BackButtonListener {
    /**
     * Created once with the fragment and never reassigned, so every view recreation puts the same
     * list instance back and onAlarmsUpdated always targets it.
     */
    private AlarmsFragment mAlarmsFragment = new AlarmsFragment();

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // replace rather than add, so a recreated view does not stack a second copy of the list
        // over the first.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, mAlarmsFragment)
                .commit();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the main fragment resyncs its timer state each time this screen
        // comes back to the foreground.
        getMainFragment().syncTimerState();
    }

    @Override
    public void notifyAlarmsListener() {
        getMainFragment().notifyAlarmsListener();
    }

    public void showVideoForEvent(int eventId, int stringIdForAlarmType) {
        // The back-stack entry lets the child back handling below pop the camera view and restore
        // the alarms list.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, CamerasFragment.createForEvent(eventId, stringIdForAlarmType))
                .addToBackStack(null)
                .commit();
    }

    public void showEnableSirenPopup() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The dialog is committed through the child manager's transaction under the tag
        // "enableSirenDialog".
        EnableSirenDialogFragment.createInstance().show(ft, "enableSirenDialog");
    }

    public void muteSirens() {
        getMainFragment().muteSirens();
    }

    public void muteSirens(Callback<String> callback) {
        ((MainFragment)getParentFragment()).muteSirens(callback);
    }

    public void enableSirens(Callback<String> callback) {
        ((MainFragment)getParentFragment()).enableSirens(callback);
    }

    @Override
    public boolean getDefaultTopPanelVisibility() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_with_subfragments;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Uses the child manager, so the camera entry pushed by showVideoForEvent is what the back
        // handling sees first.
        return NavigationUtils.handleBackButton(getChildFragmentManager());
    }

    @Override
    public void onAlarmsUpdated(@Nullable List<Alarm> alarms) {
        // Updates that arrive while the camera view has replaced the list, or while this fragment
        // is hidden, are dropped, not queued.
        if (isVisible() && mAlarmsFragment.isVisible()) {
            mAlarmsFragment.onAlarmsUpdated(alarms);
        }
    }
}
