/*
 * Shows the smart-home device list embedded in a larger screen, split into headed sections by
 * either device location or device type, with two buttons switching the grouping. A
 * SmartHomeFragmentHelper supplies the device adapter and recycler view and receives the lifecycle
 * calls forwarded from here. onAttach wraps that adapter in a sectioned adapter and watches it so
 * data changes rebuild the sections, and onCreateView then installs the wrapper and wires the mode
 * buttons, so onAttach must come first. Tapping a row opens a control dialog, while tapping its
 * action button sends a new value through the data manager; both paths branch on whether the item
 * is a SmartHomeDeviceValue or a HomeAutomationDevice.Value.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.adapter.SimpleSectionedRecyclerViewAdapter;
import com.vellenex.visonicalerts.ui.adapter.SmartHomeDeviceAdapter;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseListFunctionalFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.SmartHomeFragmentHelper;
import com.vellenex.visonicalerts.ui.models.HomeAutomationDeviceIcon;
import com.vellenex.visonicalerts.ui.models.interfaces.HomeDeviceValue;
import com.vellenex.visonicalerts.ui.views.DeviceValueButtonHelper;
import com.vellenex.visonicalerts.ui.views.HomeAutomationDeviceControlFragment;
import com.vellenex.visonicalerts.ui.views.SmartHomeDeviceControlFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class SmartHomeFragmentEmbedded extends BaseListFunctionalFragment<AutomationDeviceInfoProvider> implements SmartHomeFragmentHelper.ISmartHomeFragment {

    private static final String TAG = "ZWave+FragmentEmbedded";

    /**
     * The two section modes; mSectionMode holds one of them, and getSectionNameForDevice and the
     * sort in updateSections both branch on it.
     */
    private static final String LOCATION = "LOCATION";
    private static final String DEVICE_TYPE = "DEVICE_TYPE";

    /**
     * SOURCE retention means the annotation only lets lint check that a string is one of the two
     * constants; nothing remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({LOCATION, DEVICE_TYPE})
    public @interface SectionMode {}

    /**
     * Orders devices by ascending id; it breaks ties within a section and orders each TreeSet in
     * updateSections, where two devices with the same id therefore count as one entry.
     */
    private Comparator<AutomationDeviceInfoProvider> mDevicesByIdComparator = (lhs, rhs) -> {
        Integer leftInt = lhs.getId();
        Integer rightInt = rhs.getId();
        return compareIntegers(leftInt, rightInt);
    };

    /**
     * Each compare looks up both devices' locations in the data manager and orders them by
     * location name, which matches the alphabetical key order of the TreeMap in updateSections.
     */
    private Comparator<AutomationDeviceInfoProvider> mDevicesByLocationComparator = (lhs, rhs) -> {
        String leftName = getDataManager().getLocation(lhs.getId()).getName();
        String rightName = getDataManager().getLocation(rhs.getId()).getName();
        return leftName.compareTo(rightName);
    };

    /**
     * Only consulted in DEVICE_TYPE mode, so it compares the same type names that become section
     * headers.
     */
    private Comparator<AutomationDeviceInfoProvider> mDevicesByTypeComparator = (lhs, rhs) -> getSectionNameForDevice(lhs).compareTo(getSectionNameForDevice(rhs));

    /**
     * Assigned by the view binder and set back to null on unbind, so they are only usable between
     * onCreateView and unbinding.
     */
    @BindView(R.id.location_mode_button)
    View mLocationModeButton;
    @BindView(R.id.device_type_mode_button)
    View mDeviceTypeModeButton;

    /**
     * Created in onAttach and installed on the recycler view in onCreateView; updateSections
     * pushes the header positions into it.
     */
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    /**
     * Starts as LOCATION, so the location button is selected on first display.
     */
    private String mSectionMode = LOCATION;

    /**
     * Example: (3, 7) gives -1, (7, 7) gives 0 and (9, 7) gives 1. equals is used for the tie
     * because == on boxed Integers compares references, which can differ for equal values outside
     * the small cached range.
     */
    private static int compareIntegers(Integer leftInt, Integer rightInt) {
        return leftInt < rightInt
                ? -1 : (leftInt.equals(rightInt) ? 0 : 1);
    }

    /**
     * The base class finishes its own handling before the helper reacts to the loaded data.
     */
    @Override
    public void dataFinishedLoading() {
        super.dataFinishedLoading();
        helper.dataFinishedLoading();
    }

    /**
     * Created with the fragment itself, before onAttach; it reads the login prefs and the data
     * manager from this fragment on demand rather than keeping its own copies.
     */
    private SmartHomeFragmentHelper helper = new SmartHomeFragmentHelper(this) {
        @Override
        protected LoginPrefs getLoginPrefs() {
            return SmartHomeFragmentEmbedded.this.mLoginPrefs;
        }

        @Override
        public SmartHomeDevicesDataManager getDataManager() {
            return SmartHomeFragmentEmbedded.this.getDataManager();
        }
    };

    @Override
    @NonNull
    protected SmartHomeDevicesDataManager createDataManagerInstance() {
        // Same cached manager that getDataManager returns, so both routes reach one instance.
        return getDataManagerCache().getSmartHomeDevicesDataManager();
    }

    @Override
    @NonNull
    protected RecyclerView getRecyclerView() {
        return helper.getDevicesRecyclerView();
    }

    @Override
    public String getAdapterMode() {
        // The same "ON_OFF" string is one of the modes the click handlers below switch on.
        return "ON_OFF";
    }

    @Override
    public void initAdapterItemsActions(SmartHomeDeviceAdapter devicesAdapter) {
        // Each generic callback dispatches on the runtime type of the value to one of the typed
        // overloads further down.
        devicesAdapter.setAggregatedClickListener(new DeviceValueButtonHelper.AggregatedClickListener<HomeDeviceValue>() {
            @Override
            public void onLayoutClicked(View view, String mode, HomeDeviceValue currentValue, int position, int nodeId) {
                if (currentValue instanceof SmartHomeDeviceValue) {
                    onLayoutClicked(view, mode, (SmartHomeDeviceValue) currentValue, position, nodeId);
                } else {
                    // Any value that is not a SmartHomeDeviceValue is cast to
                    // HomeAutomationDevice.Value, so another HomeDeviceValue type would raise
                    // ClassCastException here.
                    onLayoutClicked(view, mode, (HomeAutomationDevice.Value) currentValue, position, nodeId);
                }
            }

            @Override
            public void onActionButtonClicked(View view, String mode, HomeDeviceValue currentValue, int position, int nodeId) {
                if (currentValue instanceof SmartHomeDeviceValue) {
                    onActionButtonClicked(view, mode, (SmartHomeDeviceValue) currentValue, position, nodeId);
                } else {
                    onActionButtonClicked(view, mode, (HomeAutomationDevice.Value) currentValue, position, nodeId);
                }
            }

            // Collects command id and version, index and instance from the value's command class,
            // plus the row's display name, location name and type, into the dialog arguments; the
            // mode then decides the DATA argument and the dialog tag.
            public void onLayoutClicked(View view, String mode, SmartHomeDeviceValue currentValue, int position, int nodeId) {
                int commandId = currentValue.commandClass.command.id;
                int commandVersion = currentValue.commandClass.command.version;
                int index = currentValue.index;
                int instance = currentValue.instance;

                AutomationDeviceInfoProvider provider = helper.getDevicesAdapter().getItem(position);
                String deviceName = provider.getDisplayName(getResources());
                String deviceLocation = getDataManager().getLocation(nodeId).getName();
                String deviceType = provider.getType();

                Bundle args = SmartHomeFragmentHelper.getDeviceControlPopupArgs(nodeId, commandId, commandVersion, index, instance, deviceName, deviceLocation, deviceType);

                switch (mode) {
                    case "ON_OFF": {
                        String actualData = currentValue.data.actual;
                        // Only the exact text "true" yields "true"; null, "TRUE" or "1" all give
                        // "false", because equals is case-sensitive.
                        String data = String.valueOf(actualData != null && actualData.equals("true"));
                        args.putString("DATA", data);

                        SmartHomeDeviceControlFragment onOffFragment = new SmartHomeDeviceControlFragment();
                        onOffFragment.setArguments(args);
                        onOffFragment.show(getChildFragmentManager(), "ON_OFF_SWITCH");
                    }

                    break;
                    case "PERCENTAGE": {
                        // The raw actual text is passed on unchanged, null included.
                        String data = currentValue.data.actual;
                        args.putString("DATA", data);

                        SmartHomeDeviceControlFragment circularPickerFragment = new SmartHomeDeviceControlFragment();
                        circularPickerFragment.setArguments(args);
                        circularPickerFragment.show(getChildFragmentManager(), "PERCENTAGE_VALUE_PICKER");
                    }
                    break;
                    case "VALUE": {
                    }
                    break;
                    default: {
                        // An unrecognised mode only shows a short toast naming it, unlike the
                        // action-button path, which throws.
                        Toast.makeText(getContext(), "unknown work mode = " + mode, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }

            // Newer device values are addressed by endpoint and instance rather than by command
            // class, and the dialog receives the device's global type and the value's raw data.
            public void onLayoutClicked(View view, String mode, HomeAutomationDevice.Value currentValue, int position, int nodeId) {
                if (!isPanelConnected()) {
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                } else {
                    int endpoint = currentValue.endpoint;
                    int instance = currentValue.instance;
                    AutomationDeviceInfoProvider provider = helper.getDevicesAdapter().getItem(position);
                    String deviceName = provider.getDisplayName(getResources());
                    String deviceLocation = getDataManager().getLocation(nodeId).getName();
                    Bundle args = SmartHomeFragmentHelper.getDeviceControlPopupArgsV4(nodeId, endpoint, instance
                            , deviceName, deviceLocation, provider.getGlobalType(), currentValue.data);

                    HomeAutomationDeviceControlFragment onOffFragment = new HomeAutomationDeviceControlFragment();
                    onOffFragment.setArguments(args);
                    onOffFragment.show(getChildFragmentManager(), "ON_OFF_SWITCH");
                }
            }

            public void onActionButtonClicked(View view, String mode, HomeAutomationDevice.Value currentValue, int position, int nodeId) {
                if (!isPanelConnected()) {
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                } else {
                    // Sends "true" when the current string is exactly "false" and "false" for
                    // anything else; mode and position play no part.
                    getDataManager().setDeviceValueV4(nodeId, HomeAutomationDevice.Type.PGM, String.valueOf(currentValue.getValueString().equals("false")), null
                            , currentValue.endpoint, currentValue.instance);
                }
            }

            // Works in two steps: the mode string maps to an index, and the index picks how the
            // next value is computed from the current one.
            public void onActionButtonClicked(View view, String mode, SmartHomeDeviceValue currentValue, int position, int nodeId) {
                if (!isPanelConnected()) {
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                } else {
                    int index = 0;
                    switch (mode) {
                        case "ON_OFF": {
                            index = 0;
                        }
                        break;
                        case "PERCENTAGE": {
                            index = 1;
                        }
                        break;
                        case "VALUE": {
                            index = 2;
                        }
                        break;
                        default: {
                            // Unknown modes map to -1, which the second switch turns into an
                            // exception.
                            index = -1;
                        }
                        break;
                    }
                    String valueToSet;
                    switch (index) {
                        case 0: {
                            // The state flips: "false" becomes "true" and any other text becomes
                            // "false". A null actual value counts as off and becomes "true".
                            boolean onState = currentValue.data.actual == null || currentValue.data.actual.equals("false");
                            valueToSet = String.valueOf(onState);
                        }
                        break;
                        case 1: {
                            // Percentage toggles between two values: an actual of "0" sends "99",
                            // anything else, null included, sends "0".
                            if ("0".equals(currentValue.data.actual)) {
                                valueToSet = "99";
                            } else {
                                valueToSet = "0";
                            }
                        }
                        break;
                        case 2: {
                            valueToSet = "";
                        }
                        break;
                        default:
                            // Reached only after the panel-connected check passed, so an unknown
                            // mode fails loudly instead of sending a value.
                            throw new UnsupportedOperationException("no handler for \"" + mode + "\" mode");
                    }
                    SmartHomeDeviceValue.CommandClass.Command command = currentValue.commandClass.command;

                    // The value goes out addressed by node id, command id and version, index and
                    // instance, all taken from the clicked item.
                    getDataManager().setDeviceValue(nodeId, command.id, command.version, valueToSet
                            , currentValue.index, currentValue.instance);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helper is attached before its adapter is read on the next line.
        helper.onAttach(context);

        SmartHomeDeviceAdapter devicesAdapter = helper.getDevicesAdapter();
        // The wrapper draws headers from the given layout, writing each section name into the
        // header_text view, between the device adapter's rows.
        mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.devices_list_header_with_type_or_location, R.id.header_text, devicesAdapter);

        // Only full changes and item-range changes rebuild the sections; the other observer
        // callbacks keep their default behaviour of doing nothing.
        devicesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateSections();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateSections();
            }
        });
    }

    /**
     * Used by the helper override, by both name comparators and by the click handlers.
     */
    public SmartHomeDevicesDataManager getDataManager() {
        return getDataManagerCache().getSmartHomeDevicesDataManager();
    }

    /**
     * Groups the adapter's devices by section name, turns group sizes into each header's starting
     * position, then sorts the adapter by section name and id so its rows line up with those
     * positions before handing the headers to the wrapper.
     */
    private void updateSections() {
        // TreeMap keeps section names in natural string order, the same order the section
        // comparators give, so headers and sorted rows agree.
        SortedMap<String, TreeSet<AutomationDeviceInfoProvider>> sectionsAsMap = new TreeMap<>();
        SmartHomeDeviceAdapter devicesAdapter = helper.getDevicesAdapter();
        for (int i = 0; i < devicesAdapter.getItemCount(); i++) {
            AutomationDeviceInfoProvider device = devicesAdapter.getItem(i);
            String relatedSectionName = getSectionNameForDevice(device);
            TreeSet<AutomationDeviceInfoProvider> smartHomeDevices = sectionsAsMap.get(relatedSectionName);
            if (smartHomeDevices == null) {
                smartHomeDevices = new TreeSet<>(mDevicesByIdComparator);
                sectionsAsMap.put(relatedSectionName, smartHomeDevices);
            }
            smartHomeDevices.add(device);
        }
        // Example: "Hall" with 2 devices and "Kitchen" with 3 give sections at positions 0 and 2;
        // positions count rows of the device adapter, not header rows.
        int currentSectionFirstIndex = 0;
        int i = 0;
        SimpleSectionedRecyclerViewAdapter.Section[] sectionsArray = new SimpleSectionedRecyclerViewAdapter.Section[sectionsAsMap.size()];
        for (String sectionName : sectionsAsMap.keySet()) {
            sectionsArray[i++] = new SimpleSectionedRecyclerViewAdapter.Section(currentSectionFirstIndex, sectionName);
            currentSectionFirstIndex += sectionsAsMap.get(sectionName).size();
        }

        // Section name first, id second, matching the grouping above so each header's start
        // position lands on its first device.
        helper.getDevicesAdapter().sortModels((lhs, rhs) -> {
            int firstComparisonResult;
            if (mSectionMode.equals(LOCATION)) {
                firstComparisonResult = mDevicesByLocationComparator.compare(lhs, rhs);
            } else {
                firstComparisonResult = mDevicesByTypeComparator.compare(lhs, rhs);
            }
            if (firstComparisonResult == 0) {
                firstComparisonResult = mDevicesByIdComparator.compare(lhs, rhs);
            }
            return firstComparisonResult;
        });
        // Set only after sorting, so the wrapper never pairs new headers with the old row order.
        mSectionedAdapter.setSections(sectionsArray);
    }

    /**
     * In location mode the name is the device's location. In type mode a PGM device uses the
     * description string of its icon, looked up from the icon id the data manager holds, but only
     * while an activity is attached because getString needs one. Otherwise it is the device's
     * type, or an empty string when that is null.
     */
    private String getSectionNameForDevice(AutomationDeviceInfoProvider device) {
        return mSectionMode.equals(LOCATION)
                ? getDataManager().getLocation(device.getId()).getName()
                : device.getGlobalType() == HomeAutomationDevice.Type.PGM &&  getActivity() != null
                    ? getString(HomeAutomationDeviceIcon.getHomeAutomationDeviceIcon(
                        getDataManager().pgmDeviceGetIconId(
                                device.getId())).getDescriptionResId())
                    : device.getType() != null ? device.getType() : "";
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates the layout and binds the mode buttons, so they are not null from
        // here on.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        helper.onCreateView(inflater, container, savedInstanceState, view);
        // Shows the sectioned wrapper rather than the plain device adapter; it must already exist
        // from onAttach.
        helper.getDevicesRecyclerView().setAdapter(mSectionedAdapter);
        mLocationModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the mode already active does nothing, so no redundant re-sort happens.
                if (!mSectionMode.equals(LOCATION)) {
                    mSectionMode = LOCATION;
                    updateSectionModeButtons();
                    updateSections();
                }
            }
        });
        mDeviceTypeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSectionMode.equals(DEVICE_TYPE)) {
                    mSectionMode = DEVICE_TYPE;
                    updateSectionModeButtons();
                    updateSections();
                }
            }
        });

        // Sets the initial selection to match mSectionMode before the view is returned.
        updateSectionModeButtons();
        return view;
    }

    private void updateSectionModeButtons() {
        // Exactly one of the two buttons is selected, since mSectionMode holds one mode at a time.
        mLocationModeButton.setSelected(mSectionMode.equals(LOCATION));
        mDeviceTypeModeButton.setSelected(mSectionMode.equals(DEVICE_TYPE));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base class resumes first, then the helper.
        helper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The base class pauses first, then the helper.
        helper.onPause();
    }

    @Override
    protected int getLayoutId() {
        // This layout has to contain the two mode button ids the view binder requires.
        return R.layout.fragment_smart_home_embedded;
    }
}
