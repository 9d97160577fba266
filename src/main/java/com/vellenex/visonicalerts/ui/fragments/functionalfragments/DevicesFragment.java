/*
 * Shows the device list with a side drawer of type filters: all, detectors, keyfobs, sirens and
 * repeaters. The filter and device adapters are built in onAttach and attached to their views in
 * onViewCreated. A filter change flows from the FilterAdapter listener into the
 * DevicesDataManager, which re-filters, and the list refreshes on dataFinishedLoading. The active
 * filter selection is saved in onDetach and restored on the next onAttach, so it survives the
 * adapters being rebuilt.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.DevicesDataManager;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.adapters.DevicesAdapter;
import com.vellenex.visonicalerts.ui.adapters.FilterAdapter;
import com.vellenex.visonicalerts.ui.adapters.FilterAdapter.Filter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DevicesFragment extends BaseListFunctionalFragment<Device> {

    private static final String TAG = "DevicesFragment";

    /**
     * Holds the filter selection between onDetach and the next onAttach; it is null at all other
     * times.
     */
    private Set<Filter<? extends Set<DeviceType>>> mCachedActiveItems;
    private DevicesAdapter mDevicesAdapter;
    private FilterAdapter<DeviceType> mFilterAdapter;
    /**
     * Bound to the looper of the thread that constructs the fragment, and passed to
     * DevicesAdapter.
     */
    private Handler mHandler = new Handler();

    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.filters)
    RecyclerView mFiltersMenu;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        List<Filter<? extends Set<DeviceType>>> filters = new ArrayList<>();
        // Covers every DeviceType, so selecting it applies no type restriction.
        Filter<EnumSet<DeviceType>> allFilter = new Filter<>(R.drawable.ic_all, getString(R.string.all), EnumSet.allOf(DeviceType.class));
        filters.add(allFilter);
        filters.add(new Filter<Set<DeviceType>>(R.drawable.ic_detectors, getString(R.string.detectors), EnumSet.of(DeviceType.ZONE)));
        // Keyfobs reuse the type set defined by KeyfobsFragment, so both screens agree on what
        // counts as a keyfob.
        filters.add(new Filter<Set<DeviceType>>(R.drawable.ic_keyfobs, getString(R.string.keyfobs), KeyfobsFragment.KEYFOB_TYPES));
        filters.add(new Filter<Set<DeviceType>>(R.drawable.ic_sirens, getString(R.string.sirens), EnumSet.of(DeviceType.WL_SIREN)));
        filters.add(new Filter<Set<DeviceType>>(R.drawable.ic_repeaters, getString(R.string.repeaters), EnumSet.of(DeviceType.REPEATER)));

        mFilterAdapter = new FilterAdapter<>((MainActivity) getActivity(), filters, new HashSet<DeviceType>(), allFilter, allFilter);
        mFilterAdapter.clearFilterChangedListener();
        mFilterAdapter.addFilterChangedListener(new FilterAdapter.FiltersChangedListener<DeviceType>() {
            @Override
            public void onFiltersChanged(Set<DeviceType> filters, boolean setChanged) {
                DevicesDataManager dm = ((DevicesDataManager) getDataManagerInstance());
                dm.setFilters(filters);
                // A change of type always drops any subtype filter before filtering runs.
                dm.setSubtypesFilters(null);
                getDataManagerInstance().performFiltering();

                // When the "advanced_filter" preference is false or unset, the drawer closes after
                // each selection; when it is true, the drawer stays open.
                boolean showAdvancedFilters = mSharedPreferences.getBoolean("advanced_filter", false);
                if (!showAdvancedFilters) {
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                }

            }
        });
        // Restores the selection saved in onDetach; on the first attach the cache is still null.
        // Clearing it afterwards means a later attach sees only a selection saved by a later
        // detach.
        mFilterAdapter.setActiveItems(mCachedActiveItems);
        mCachedActiveItems = null;
        // Calling getDataManagerInstance here creates the manager at attach time and registers the
        // fragment for its callbacks. The cast holds because createDataManagerInstance returns a
        // DevicesDataManager.
        mDevicesAdapter = new DevicesAdapter((DevicesDataManager) getDataManagerInstance(), this, mHandler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_devices;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFiltersMenu.setAdapter(mFilterAdapter);
        mToolbar.inflateMenu(R.menu.filter_menu);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the filter menu item is handled; it opens the drawer from the end edge.
                if (item.getItemId() == R.id.menu_filter) {
                    mDrawerLayout.openDrawer(GravityCompat.END);
                    return true;
                }
                return false;
            }
        });
        mToolbar.setNavigationIcon(mUiUtils.getIconDrawable(R.drawable.ic_devices));

        mRecyclerView.setAdapter(mDevicesAdapter);
        // Replays the current selection through the listener once the views exist, so the data
        // manager's filters match the drawer. This may also close the drawer, depending on the
        // preference.
        mFilterAdapter.dispatchFiltersChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapters are rebuilt in the next onAttach, so the selection is saved here first.
        mCachedActiveItems = mFilterAdapter.getActiveItems();
        mDevicesAdapter.clearUp();
    }

    @Override
    public void dataFinishedLoading() {
        super.dataFinishedLoading();
        // After the base class updates errors and progress, the device list is told to show the
        // new data.
        mDevicesAdapter.notifyNewData();
    }

    @NonNull
    @Override
    protected DevicesDataManager createDataManagerInstance() {
        // Taken from the shared data manager cache rather than constructed here.
        return getDataManagerCache().getDevicesDataManager();
    }

    @NonNull
    @Override
    protected RecyclerView getRecyclerView() {
        // Used by the base class to attach the scroll listener, so it is only valid after the
        // views are bound.
        return mRecyclerView;
    }

}
