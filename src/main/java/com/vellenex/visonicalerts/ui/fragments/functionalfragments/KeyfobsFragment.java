/*
 * Lists keyfob-like devices from the shared devices data manager, which is filtered to a fixed set
 * of device types and zone subtypes. The list adapter allows deleting any keyfob. Its edit menu
 * item, and the floating button, open an enroll/edit fragment in the parent fragment's child
 * container, with this fragment set as its target. The zones of added and deleted keyfobs are
 * copied out of the adapter when the view is destroyed or state is saved, and pushed back into the
 * new adapter when the view is created again.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.DevicesDataManager;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.ZoneSubtype;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.adapters.DevicesAdapter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Keyfobs fragment
 */

public class KeyfobsFragment extends BaseListFunctionalFragment<Device> {

    private static final String TAG = "KeyfobsFragment";

    /**
     * 1000 * 60 * 3 = 180000 milliseconds, which is three minutes.
     */
    public static final int DELAY_TIME = 1000 * 60 * 3;
    public static final String ADDED_KEYFOBS = "added_keyfobs";
    public static final String DELETED_KEYFOBS = "deleted_keyfobs";

    /**
     * Passed to the data manager's type filter in onViewCreated.
     */
    public static final EnumSet<DeviceType> KEYFOB_TYPES = EnumSet.of(DeviceType.KEYFOB,
            DeviceType.WIRELESS_COMMANDER, DeviceType.TWO_WAY_WIRELESS_KEYPAD,
            DeviceType.PENDANT, DeviceType.GUARD_KEY);
    public static final EnumSet<ZoneSubtype> KEYFOB_SUBTYPES = EnumSet.of(
            ZoneSubtype.BASIC_KEYFOB, ZoneSubtype.KEYFOB_ARM_LED, ZoneSubtype.DSC_KEYFOB_1,
            ZoneSubtype.DSC_KEYFOB_2);
    private static final String ENROLL_KEYFOB_FRAGMENT = "ENROLL_KEYFOB_FRAGMENT";
    private static final String EDIT_KEYFOB_FRAGMENT = "EDIT_KEYFOB_FRAGMENT";


    public static final int MAX_ZONES = 32;
    /**
     * Request code given with setTargetFragment, so the enroll/edit fragment can identify this
     * fragment as its target.
     */
    private static final int KEYFOB_FRAGMENT = 9827142;

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private DevicesAdapter mKeyfobsAdapter;
    private Handler mHandler = new Handler();
    /**
     * These two fields are non-null only between onDestroyView or onSaveInstanceState and the next
     * onViewCreated. They carry the adapter's zone lists across a view rebuild when the fragment
     * instance itself is kept.
     */
    private ArrayList<Integer> addedKeyfobs;
    private ArrayList<Integer> deletedKeyfobs;
    /**
     * Filled by enrollKeyfob. Enrolling the same id again overwrites its zone.
     */
    private HashMap<String, Integer> addedKeyfobsIds = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keyfobs;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mKeyfobsAdapter = new DevicesAdapter((DevicesDataManager) getDataManagerInstance(), this,
                mHandler) {

            @Override
            protected boolean isDeleteAvailable(boolean keyfob, boolean isBypassed) {
                // A keyfob can be deleted whatever its bypass state. Other devices fall back to
                // the base rule.
                return keyfob || super.isDeleteAvailable(keyfob, isBypassed);
            }

            @Override
            protected boolean shouldShowKeyfobMenu() {
                return true;
            }

            @Override
            protected int getDeviceMenuResId(final Device device) {
                // The menu without partition entries is used when partitions are hidden.
                return mShowPartitions ? R.menu.keyfob_item_menu :
                        R.menu.keyfob_item_menu_no_partitions;
            }

            @Override
            protected boolean handleMenuItemClick(View bell, View.OnClickListener deleteClick,
                                                  MenuItem menuItem,
                                                  Device device) {
                switch (menuItem.getItemId()) {
                    case R.id.edit:
                        Fragment fragment = new EnrollEditKeyfobFragment();
                        Bundle bundle = new Bundle();
                        // The edit arguments carry the device id, its zone and, when partitions
                        // are enabled, its partitions. Without these arguments the same fragment
                        // is opened for enrolling.
                        bundle.putString("KEYFOB_TO_EDIT_ID",
                                device.deviceId);
                        bundle.putInt("KEYFOB_TO_EDIT_ZONE_ID", device.zone);
                        if (KeyfobsFragment.this.arePartitionsEnabled()) {
                            bundle.putParcelableArrayList("KEYFOB_TO_EDIT_PARTITIONS",
                                    new ArrayList<>(device.getPartitions()));
                        }
                        fragment.setTargetFragment(KeyfobsFragment.this, KEYFOB_FRAGMENT);
                        fragment.setArguments(bundle);
                        // The fragment is added on top in the parent's container rather than
                        // replacing anything, and it is committed without the back stack.
                        KeyfobsFragment.this.getParentFragment().getChildFragmentManager().beginTransaction()
                                .add(R.id.fragmentContainer, fragment, ENROLL_KEYFOB_FRAGMENT)
                                .commit();
                        ((MainActivity) KeyfobsFragment.this.getActivity()).updateLastActivityTime();
                        // Returning true marks the click as handled, so the base handling never
                        // runs for edit.
                        return true;
                    default:
                        return super.handleMenuItemClick(bell, deleteClick, menuItem, device);
                }
            }
        };
        mKeyfobsAdapter.setHasFooter(true);
        mRecyclerView.setAdapter(mKeyfobsAdapter);

        View floatingActionButton = view.findViewById(R.id.floating_action_button);
        // This opens the same fragment with no arguments, so it starts a new enrollment.
        floatingActionButton.setOnClickListener(v -> {
            Fragment fragment = new EnrollEditKeyfobFragment();
            fragment.setTargetFragment(KeyfobsFragment.this, KEYFOB_FRAGMENT);
            getParentFragment().getChildFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment, ENROLL_KEYFOB_FRAGMENT).commit();
            ((MainActivity) getActivity()).updateLastActivityTime();
        });

        mToolbar.setNavigationIcon(mUiUtils.getIconDrawable(R.drawable.ic_keyfobs));

        // The in-memory lists take priority over the bundle because they are fresher after a plain
        // view rebuild. They are cleared right away so that a later rebuild will use the saved
        // state instead of stale values.
        if (addedKeyfobs != null && deletedKeyfobs != null) {
            mKeyfobsAdapter.setAddedKeyfobZones(addedKeyfobs);
            mKeyfobsAdapter.setDeletedKeyfobZones(deletedKeyfobs);
            addedKeyfobs = null;
            deletedKeyfobs = null;
        } else if (savedInstanceState != null) {
            // Each list is restored on its own, so a bundle holding only one of them still
            // restores that one.
            ArrayList<Integer> addedKeyfobs = savedInstanceState.getIntegerArrayList
                    (ADDED_KEYFOBS);
            if (addedKeyfobs != null) {
                mKeyfobsAdapter.setAddedKeyfobZones(addedKeyfobs);
            }
            ArrayList<Integer> deletedKeyfobs =
                    savedInstanceState.getIntegerArrayList
                            (DELETED_KEYFOBS);
            if (deletedKeyfobs != null) {
                mKeyfobsAdapter.setDeletedKeyfobZones(deletedKeyfobs);
            }
        }

        // The filters must be set before performFiltering. The filtered results reach the list
        // through dataFinishedLoading.
        DevicesDataManager manager = (DevicesDataManager) getDataManagerInstance();
        manager.setFilters(KEYFOB_TYPES);
        manager.setSubtypesFilters(KEYFOB_SUBTYPES);
        manager.performFiltering();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The set of zones is copied into ArrayLists because putIntegerArrayList requires that
        // type. The copies are also kept in the fields for the next onViewCreated.
        addedKeyfobs = new ArrayList<>();
        addedKeyfobs.addAll(mKeyfobsAdapter.getAddedKeyfobZones());
        outState.putIntegerArrayList(ADDED_KEYFOBS, addedKeyfobs);
        deletedKeyfobs = new ArrayList<>();
        deletedKeyfobs.addAll(mKeyfobsAdapter.getDeletedKeyfobZones());
        outState.putIntegerArrayList(DELETED_KEYFOBS, deletedKeyfobs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The lists are captured before super.onDestroyView, while the adapter still holds them.
        addedKeyfobs = new ArrayList<>();
        addedKeyfobs.addAll(mKeyfobsAdapter.getAddedKeyfobZones());
        deletedKeyfobs = new ArrayList<>();
        deletedKeyfobs.addAll(mKeyfobsAdapter.getDeletedKeyfobZones());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter is cleaned up only after the base detach has run.
        mKeyfobsAdapter.clearUp();
    }

    @NonNull
    @Override
    protected DevicesDataManager createDataManagerInstance() {
        return getDataManagerCache().getDevicesDataManager();
    }

    @NonNull
    @Override
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void dataStartedLoading() {
        // Intentionally ignored; the list is refreshed in dataFinishedLoading.
    }

    @Override
    public void dataFinishedLoading() {
        super.dataFinishedLoading();
        // The adapter refreshes only when loading ends. dataStartedLoading deliberately does
        // nothing.
        mKeyfobsAdapter.notifyNewData();
    }

    @Override
    public boolean isTopPanelEnabled() {
        return false;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    public void enrollKeyfob(String keyfobId, int zoneId) {
        DevicesDataManager devicesDataManager = (DevicesDataManager) getDataManagerInstance();
        devicesDataManager.enrollKeyfob(keyfobId, zoneId);
        // The id is recorded locally as well as passed to the data manager, so getAddedKeyfobsIds
        // can report it.
        addedKeyfobsIds.put(keyfobId, zoneId);
    }

    /**
     * Returns the union of zones that currently hold a keyfob, zones with a pending delete and
     * zones with a pending add. For example, {1, 2}, {2} and {5} give {1, 2, 5}, because the set
     * drops the repeated 2.
     */
    public Set<Integer> getZonesWithKeyfob() {
        Set<Integer> integers = new HashSet<>();
        integers.addAll(mKeyfobsAdapter.getZonesWithKeyfob());
        integers.addAll(mKeyfobsAdapter.getDeletedKeyfobZones());
        integers.addAll(mKeyfobsAdapter.getAddedKeyfobZones());
        return integers;
    }

    public HashMap<String, Integer> getAddedKeyfobsIds() {
        // The live map is returned, so callers see later enrollments and can also change it.
        return addedKeyfobsIds;
    }

}
