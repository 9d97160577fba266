/*
 * Shows the smart-home device list on a standalone screen and hands the list view, lifecycle
 * events and loading to SmartHomeFragmentHelper, which reads the login prefs and data manager back
 * through an anonymous subclass. On attach it asks the data manager for the locations that later
 * edit dialogs offer. onCreateView adds master-user controls: an output-enroll button that stays
 * hidden until the first data load finishes, and a menu item that opens Z-Wave enrollment. Edit
 * and delete clicks from the adapter need a connected panel and branch on device type. Z-Wave
 * devices go to a dialog or a panel mode, and PGM outputs go to EnrollEditPgmFragment.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.adapter.SmartHomeDeviceAdapter;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome.DeviceDescriptionHelper;
import com.vellenex.visonicalerts.utils.Callback;
import com.vellenex.visonicalerts.utils.PanelStatusUtils;

import java.util.List;

public class SmartHomeFragmentStandalone extends BaseListFunctionalFragment<AutomationDeviceInfoProvider> implements SmartHomeFragmentHelper.ISmartHomeFragment {

    private static final String TAG = "ZWave+" + SmartHomeFragmentStandalone.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.enroll_mode_button)
    FloatingActionButton mEnrollModeButton;

    /**
     * Request code for setTargetFragment, so results from the enroll and edit fragments reach the
     * main fragment under this code.
     */
    public static final int MAIN_FRAGMENT = 1138;

    /**
     * Stays null until getLocations succeeds, and a failed load leaves it as it was, so an edit
     * dialog opened before success gets null here.
     */
    private List<Location> mLocations;

    /**
     * The overrides read the fragment's prefs and data manager each time they are called, not when
     * this field initializer runs.
     */
    private final SmartHomeFragmentHelper helper = new SmartHomeFragmentHelper(this) {
        @Override
        protected LoginPrefs getLoginPrefs() {
            return SmartHomeFragmentStandalone.this.mLoginPrefs;
        }

        @Override
        protected SmartHomeDevicesDataManager getDataManager() {
            return SmartHomeFragmentStandalone.this.getDataManager();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smart_home_standalone;
    }

    @NonNull
    @Override
    protected SmartHomeDevicesDataManager createDataManagerInstance() {
        return getDataManagerCache().getSmartHomeDevicesDataManager();
    }

    @NonNull
    @Override
    protected RecyclerView getRecyclerView() {
        return helper.getDevicesRecyclerView();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        Log.d(TAG, "onAttach() called with: context = [" + context + "]");
        helper.onAttach(context);


        SmartHomeDevicesDataManager dataManager = getDataManager();
        dataManager.getLocations(
                new Callback<List<Location>>() {
                    @Override
                    public void success(List<Location> result) {
                        mLocations = result;
                    }

                    @Override
                    public void failed(String errorMessage) {
                    }
                }
        );
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mToolbar and mEnrollModeButton are used right after this call, so they must already be
        // bound when it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.setNavigationIcon(mUiUtils.getIconDrawable(R.drawable.smart_home));
        helper.onCreateView(inflater, container, savedInstanceState, view);

        if (mLoginPrefs.isMasterUser()) mEnrollModeButton.setVisibility(View.VISIBLE);
        // Z-Wave devices join through the panel's enroll mode; the button above enrolls outputs.
        if (mLoginPrefs.isMasterUser()) {
            mToolbar.getMenu().add(R.string.start_enroll_mode).setOnMenuItemClickListener(item -> {
                updateLastActivityTime();
                getParentFragment().getFragmentManager().beginTransaction().add(R.id.fragmentContainer, new EnrollSmartHomeDeviceFragment()).commit();
                return true;
            });
        }

        // When nothing has loaded yet, the button is hidden again and only shown once the data
        // manager reports its load finished.
        if (getDataManager().getData() == null) {

            if (mLoginPrefs.isMasterUser()) mEnrollModeButton.setVisibility(View.GONE);

            getDataManager().addCallbacks(new DataLoadingSubject.DataLoadingCallbacks() {

                @Override
                public void dataStartedLoading() {

                }

                @Override
                public void dataFinishedLoading() {
                    // The null check covers a callback that arrives after unbind has cleared the
                    // field. Removing the callback inside itself makes it fire only once.
                    if (mEnrollModeButton != null && mLoginPrefs.isMasterUser())
                        mEnrollModeButton.setVisibility(View.VISIBLE);
                    getDataManager().removeCallbacks(this);
                }
            });
        }

        mEnrollModeButton.setOnClickListener(view1 -> {

            updateLastActivityTime();
            // -256 is the value this code treats as no free zone. Any other result is passed on as
            // SUGGESTED_DEVICE_ZONE_ID for the new output.
            int deviceZoneId = PanelStatusUtils.calculateDeviceZoneId(getDataManager().getData(), mLoginPrefs.getPanelInfo());
            if (deviceZoneId == -256) {
                Toast.makeText(getContext(), R.string.no_available_zones, Toast.LENGTH_LONG).show();
                return;
            }

            EnrollEditPgmFragment fragment = new EnrollEditPgmFragment();
            fragment.setTargetFragment(getMainFragment(), MAIN_FRAGMENT);
            Bundle args = new Bundle();
            args.putInt("SUGGESTED_DEVICE_ZONE_ID", deviceZoneId );
            fragment.setArguments(args);
            // add, not replace, puts the enroll screen over the parent's container without
            // removing this list.
            getParentFragment().getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
         });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    public void dataFinishedLoading() {
        super.dataFinishedLoading();
        helper.dataFinishedLoading();
    }

    /**
     * Both panels are turned off on this standalone screen.
     */
    @Override
    public boolean isTopPanelEnabled() {
        return false;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public String getAdapterMode() {
        return "EDIT_DELETE";
    }

    @Override
    public void initAdapterItemsActions(SmartHomeDeviceAdapter devicesAdapter) {
        devicesAdapter.setOnEditDeleteButtonClickListener(new SmartHomeDeviceAdapter.OnEditDeleteButtonClickListener() {
            @Override
            public void onEditButtonClicked(View view, int position, int shId) {
                updateLastActivityTime();
                // With the panel disconnected, the click only shows a toast and nothing is edited.
                if (!getMainFragment().getStateDataManager().isConnected()) {
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                AutomationDeviceInfoProvider item = devicesAdapter.getItem(position);
                // Types other than ZWAVE and PGM fall through both branches, so the click does
                // nothing.
                if (item.getGlobalType() == HomeAutomationDevice.Type.ZWAVE) {
                    editDevice(shId);
                } else if (item.getGlobalType() == HomeAutomationDevice.Type.PGM) {
                    editPgmDeviceV4(shId);
                }
            }

            private void editDevice(int shId) {
                View deviceDescriptionView = View.inflate(getContext(), R.layout.enroll_smart_home_device_description, null);
                SmartHomeDeviceShortDescription shd = new SmartHomeDeviceShortDescription();
                shd.nodeId = shId;
                // The result of getLocation is dereferenced without a check, so every listed id
                // must have a location.
                shd.locationId = getDataManager().getLocation(shId).getLocationId();
                DeviceDescriptionHelper descriptionHelper = new DeviceDescriptionHelper(deviceDescriptionView, mLocations, shd);
                // Location and comment are written only when Done is pressed. Dismissing the
                // dialog any other way saves nothing.
                new AlertDialog.Builder(getContext()).setView(deviceDescriptionView).setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        descriptionHelper.setDeviceLocation();
                        descriptionHelper.setDeviceComment();
                    }
                }).create().show();
                // These calls run after show(), so the helper fills views that are already on
                // screen.
                descriptionHelper.onResume();
                descriptionHelper.loadFullDeviceDescription();
            }

            private void editPgmDeviceV4(int shId) {
                Bundle args = new Bundle();
                args.putInt("DEVICE_TO_EDIT_ZONE_ID", shId);
                int locationId = getDataManager().getLocation(shId).getLocationId();
                // A negative location id is left out of the arguments, so the edit fragment
                // receives no location key for that device.
                if (locationId >=0) {
                    args.putInt("DEVICE_TO_EDIT_LOCATION_ID", locationId);
                }
                EnrollEditPgmFragment fragment = new EnrollEditPgmFragment();
                fragment.setArguments(args);
                fragment.setTargetFragment(getMainFragment(), MAIN_FRAGMENT);
                getParentFragment().getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            }

            @Override
            public void onDeleteButtonClicked(View view, int position, int shId) {
                updateLastActivityTime();
                if (!getMainFragment().getStateDataManager().isConnected()) {
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A Z-Wave node leaves through the panel's delete mode, not by its id.
                if (devicesAdapter.getItem(position).getGlobalType() == HomeAutomationDevice.Type.ZWAVE) {
                    // Z-Wave deletion opens the delete screen and never reaches
                    // removeHomeAutomationDevice.
                    getParentFragment().getFragmentManager().beginTransaction().add(R.id.fragmentContainer, new DeleteSmartHomeDeviceFragment()).commit();
                    return;
                }
                // All other types are removed straight away by id, with no confirmation step.
                getDataManager().removeHomeAutomationDevice(shId);
            }
        });
    }

    /**
     * The cast assumes the hosting activity is MainActivity. Every user action calls this first to
     * record activity.
     */
    private void updateLastActivityTime() {
        ((MainActivity) getActivity()).updateLastActivityTime();
    }

    /**
     * Reads the manager from the cache on each call instead of keeping a reference.
     */
    private SmartHomeDevicesDataManager getDataManager() {
        return getDataManagerCache().getSmartHomeDevicesDataManager();
    }

}
