/*
 * Keeps the client-side picture of a panel's home automation devices: device providers, location
 * links, last known values, pending value updates and removals, and which ports of PGM parent
 * devices are taken. A poll runs through the processor set in the constructor into
 * vellenexServiceCall, which fetches locations and, on REST v4 panels, the device list. Both
 * responses are cached per panel id and written into the maps here, and the one-shot callbacks
 * then cache the raw list and filter it. storeHomeAutomationDevices compares each fresh value list
 * with the stored one to clear or fail pending value updates, reporting through the listeners.
 * Comments and icon ids live in shared preferences under the device id plus a suffix.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.AutomationDeviceParent;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.RemoveDeviceRequest;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.ZoneSubtype;
import com.vellenex.visonicalerts.data.model.adapter.HomeAutomationDeviceToProviderAdapter;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.LocationProvider;
import com.vellenex.visonicalerts.ui.adapter.interfaces.SmartHomeDeviceCommentProvider;
import com.vellenex.visonicalerts.ui.fragments.settings.BaseSettingsFragment;
import com.vellenex.visonicalerts.ui.models.HomeAutomationDeviceIcon;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.Callback;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

public class BaseAutomationDevicesDataManager extends ListDataManager<AutomationDeviceInfoProvider>
        implements LocationProvider, SmartHomeDeviceCommentProvider {
	
    protected static final String TAG = BaseAutomationDevicesDataManager.class.getSimpleName();

    private static final String COMMENT_SUFFIX = "_comment";
    private static final String ICON_SUFFIX = "_icon";
    /**
     * 1000 * 30 = 30000 ms; a pending value update at least this old counts as failed on the next
     * device refresh that shows no value change.
     */
    private static final long FALLBACK_TIMER_IN_MILLIS = 1000 * 30;
    /**
     * Sentinel default for SparseIntArray lookups, so a device without a location link can be told
     * apart from any real location id.
     */
    private static final int NO_VALUE = Integer.MIN_VALUE;
    /**
     * Passed as the node filter to mean a full refresh: every device is stored and devices missing
     * from the server list are pruned.
     */
    private static final int ALL_DEVICES = -1;
    /**
     * Device types that act directly as PGM parents; anything not in this map is classified by the
     * other rules in obtainRelatedDevicesFromAllDevicesList.
     */
    private static final Map<DeviceType, AutomationDeviceParent.Type> HOME_AUTOMATION_DEVICE_PARENTS =
            new HashMap<DeviceType, AutomationDeviceParent.Type>() {{
               put(DeviceType.CONTROL_PANEL, AutomationDeviceParent.Type.MAINBOARD);
               put(DeviceType.EXPANDER33, AutomationDeviceParent.Type.EXPANDER_33);
               put(DeviceType.HARDWIRED_IOV, AutomationDeviceParent.Type.HARDWIRED_IOV);
           }};
    /**
     * Device types collected as children that must be matched to a parent.
     */
    private static final Collection<DeviceType> HOME_AUTOMATION_DEVICES =
            new HashSet<DeviceType>() {{
                add(DeviceType.PGM);
           }};
    /**
     * Returned by getLocation when a device has no location link, so callers get a non-null
     * placeholder in that case.
     */
    private static final Location STUB_LOCATION = new Location(-1, "Location not available", false);

    private SparseArray<Location> mLocationIdToLocationLink = new SparseArray<>();
    SparseIntArray mDeviceIdToLocationIdLink = new SparseIntArray();

    /**
     * Created lazily by storeHomeAutomationDevices, so this and the info map stay null until the
     * first cached or fetched device list is stored.
     */
    Map<Integer, AutomationDeviceInfoProvider> mDeviceIdToProviderLink;
    Map<Integer, SmartHomeDevice> mDeviceIdToInfoLink;

    private OneShotLoadingCallbacks mOneShotCallbacks = new OneShotLoadingCallbacks();

    /**
     * Remembered by enrollDevice on success so that onEnrollDeviceSucceeded can set the location
     * later; only the latest enrollment is held.
     */
    private int mDeviceZoneToSetLocation;
    private int mLocationIdToSet;
    private HomeAutomationDevice.Type mDeviceTypeToSetLocation;

    /**
     * Filled in place by obtainRelatedDevicesFromAllDevicesList and returned directly by
     * getAutomationDeviceParents.
     */
    private List<AutomationDeviceParent> mAutomationParents =
            new LinkedList<>();

    /**
     * Last stored value list per node; the baseline that the next refresh compares against to
     * detect a completed transition.
     */
    SparseArray<List<HomeAutomationDevice.Value>> mDeviceIdToValuesV4Link = new SparseArray<>();

    /**
     * These three links describe one pending value update and are removed together in
     * storeHomeAutomationDevices.
     */
    SparseArray<String> mDeviceIdToValueUpdateProcessIdLink = new SparseArray<>();
    Map<String, Integer> mValueUpdateProcessIdToDeviceIdLink = new HashMap<>();
    protected Map<String, Long> mValueUpdateProcessIdToInitiationTimeLink = new HashMap<>();

    /**
     * Nodes whose value set failed; storeHomeAutomationDevices removes a node on its next refresh
     * and reports the failure unless the values changed.
     */
    Set<Integer> mFailedToSetValueNodes = new HashSet<>();

    PendingDeleteListener mPendingDeleteListener;
    PendingValueTransitionsListener mPendingValueTransitionsListener;

    /**
     * Ids with a removal request in flight; cleared on request failure or once a full refresh no
     * longer lists the id.
     */
    private Set<Integer> mDevicesBeingRemovedIds = new HashSet<>();

    final SharedPreferences mSharedPreferences;

    public BaseAutomationDevicesDataManager(Context context, @NonNull LoginPrefs loginPrefs) {
        // The placeholder processor does nothing. The real one, which calls vellenexServiceCall, is
        // set only after the preferences and cached data are in place.
        super(context, loginPrefs, new ServiceCallProcessor<AutomationDeviceInfoProvider>(AutomationDeviceInfoProvider.class) {
            @Override
            public void onServiceCall(VellenexService service, SimpleListCallback<AutomationDeviceInfoProvider> callback) {
                // NOP
            }
        });
        // Mode 0 is Context.MODE_PRIVATE; the file name comes from the settings fragment for this
        // login, so comments and icon ids are kept per login.
        mSharedPreferences = context.getSharedPreferences(
                BaseSettingsFragment.getPreferenceName(context, loginPrefs), 0);

        restoreCachedData();

        setProcessor(new ServiceCallProcessor<AutomationDeviceInfoProvider>(AutomationDeviceInfoProvider.class) {
            @Override
            public void onServiceCall(VellenexService service, SimpleListCallback<AutomationDeviceInfoProvider> callback) {
                vellenexServiceCall(service);
            }
        });

        // isMuted starts false, so the callbacks act on the first finished load even before any
        // poll has unmuted them.
        addCallbacks(mOneShotCallbacks);
    }

    public void enrollDevice(String deviceId, final int zone, final int locationId) {
        loadStarted();
        getVellenexService().enrollDevice(deviceId, zone).enqueue(new BaseCallback<ProcessTokenResponse>(this) {
            @Override
            protected void success(ProcessTokenResponse data) {
                String processToken = data.getProcessToken();
                Log.d(TAG, "success: processToken =" + processToken);

                // A second loadStarted is issued here, before super.success completes the first
                // one.
                loadStarted();
                ActionUtils.postStartEnrollDeviceAction(mLoginPrefs.getPanelId(), processToken);

                mDeviceZoneToSetLocation = zone;
                mLocationIdToSet = locationId;
                // Enrollment through this method is always for a PGM, so the later location call
                // uses the PGM endpoint.
                mDeviceTypeToSetLocation = HomeAutomationDevice.Type.PGM;

                super.success(data);
            }
        });
    }

    /**
     * Must follow a successful enrollDevice; before that the stored type is null and the zone and
     * location are 0.
     */
    public void onEnrollDeviceSucceeded() {
        setHomeAutomationDeviceLocation(mDeviceZoneToSetLocation, mLocationIdToSet, mDeviceTypeToSetLocation);
    }

    public void onEnrollDeviceFailed() {

    }
    
    /**
     * Unlike vellenexServiceCall, this fetch neither stores nor caches the locations; it only
     * hands them to the caller after the base success bookkeeping.
     */
    public void getLocations(final Callback<List<Location>> callback) {
        loadStarted();
        getVellenexService().locations().enqueue(new BaseCallback<List<Location>>(this) {
            @Override
            protected void success(List<Location> data) {
                super.success(data);
                callback.success(data);
            }

            @Override
            protected void failure() {
                super.failure();
                callback.failed("cannot get locations");
            }
        });
    }
    
    /**
     * The device must already be in the provider map, which requires a stored device list. Z-Wave
     * devices go through the smart home endpoint, PGMs through the home automation endpoint, and
     * any other type is ignored.
     */
    public void setAutomationDeviceLocation(int deviceId, int locationId) {
        if (mDeviceIdToProviderLink.get(deviceId).getGlobalType() == HomeAutomationDevice.Type.ZWAVE) {
            loadStarted();
            getVellenexService().smartHomeDeviceSetLocation(deviceId, locationId).enqueue(
                new BaseCallback<ResponseBody>(this) {
                });
        } else if (mDeviceIdToProviderLink.get(deviceId).getGlobalType() == HomeAutomationDevice.Type.PGM) {
            setHomeAutomationDeviceLocation(deviceId, locationId, HomeAutomationDevice.Type.PGM);
        }
    }

    /**
     * Reads the lists cached by earlier polls for the current panel id, so locations and devices
     * are available before the first network response; a null result leaves the maps untouched.
     */
    protected void restoreCachedData() {
        List<HomeAutomationDevice> cachedHomeAutomationDevices = getCachedData(
                mLoginPrefs.getPanelId(),
                ServiceCallProcessor.getTagForClass(HomeAutomationDevice.class));
        if (cachedHomeAutomationDevices != null) {
            storeHomeAutomationDevices(cachedHomeAutomationDevices);
        }

        List<Location> cachedLocations = getCachedData(
                mLoginPrefs.getPanelId(),
                ServiceCallProcessor.getTagForClass(Location.class));
        if (cachedLocations != null) {
            storeLocations(cachedLocations);
        }
    }

    @Override
    public Location getLocation(int deviceId) {
        // Example: a device linked to location 7 returns the entry stored for 7, which is null if
        // locations have not been stored yet; an unlinked device returns STUB_LOCATION.
        int locationId = mDeviceIdToLocationIdLink.get(deviceId, NO_VALUE);
        return NO_VALUE == locationId
                ? STUB_LOCATION
                : mLocationIdToLocationLink.get(locationId);
    }

    public boolean isDeviceWaitingForUpdate(int deviceId) {
        // True while a process id is linked to the device, which lasts until
        // storeHomeAutomationDevices sees its values change or reports the update as failed.
        return mDeviceIdToValueUpdateProcessIdLink.indexOfKey(deviceId) >= 0;
    }

    protected void storeLocations(List<Location> data) {
        // Entries are keyed by location id; a repeated id overwrites, and ids missing from a newer
        // list are kept.
        for (Location location : data) {
            mLocationIdToLocationLink.put(location.getLocationId(), location);
        }
    }

    protected void obtainDeviceInfoAndValuesV4(final int nodeToUpdateId) {
        loadStarted();
        getVellenexService().homeAutomationDevices()
            .enqueue(new BaseCallback<List<HomeAutomationDevice>>(this) {
                @Override
                protected void success(List<HomeAutomationDevice> data) {
                    // The whole server list is cached even when only one node is being updated, so
                    // the cache always holds the full list.
                    BaseDataManager.cacheData(
                            mLoginPrefs.getPanelId(),
                            ServiceCallProcessor.getTagForClass(HomeAutomationDevice.class),
                            data);
                    // Pruning only on a full refresh keeps a single-node update from dropping
                    // other devices.
                    if (nodeToUpdateId == ALL_DEVICES) {
                        deleteInfosForRemovedDevices(data);
                    }

                    storeHomeAutomationDevices(data, nodeToUpdateId);
                    super.success(data);
                }
            });
    }

    private void deleteInfosForRemovedDevices(List<HomeAutomationDevice> data) {
        if (mDeviceIdToProviderLink == null || mDeviceIdToProviderLink.keySet().size() == 0) {
            // no entries - or no devices stored yet at all, skip here
            return;
        }

        // Example: stored ids {3, 5} and a server list with only 5 drop the provider and location
        // links of 3, and 3 leaves the being-removed set if it was there.
        Collection<Integer> availableDevicesIds = new HashSet<>();
        for (HomeAutomationDevice device : data) {
            availableDevicesIds.add(device.id);
        }
        for (Integer deviceId : mDeviceIdToProviderLink.keySet()) {
            if (!availableDevicesIds.contains(deviceId)) {
                mDeviceIdToProviderLink.remove(deviceId);
                mDeviceIdToLocationIdLink.delete(deviceId);
            }
        }
        // Once the server stops listing a device, its removal is complete, so isDeviceBeingRemoved
        // turns false for it.
        Iterator<Integer> removedIdsIterator = mDevicesBeingRemovedIds.iterator();
        while (removedIdsIterator.hasNext()) {
            Integer deviceId = removedIdsIterator.next();
            if (!availableDevicesIds.contains(deviceId)) {
                removedIdsIterator.remove();
            }
        }
    }

    private void storeHomeAutomationDevices(List<HomeAutomationDevice> data) {
        storeHomeAutomationDevices(data, ALL_DEVICES);
    }

    private void storeHomeAutomationDevices(List<HomeAutomationDevice> data, int nodeToUpdateId) {
        if (mDeviceIdToInfoLink == null) {
            // use a ConcurrentHashMap here so that entries can be removed while iterating over the Map in
            // deleteInfosForRemovedDevices
            mDeviceIdToInfoLink = new ConcurrentHashMap<>();
            mDeviceIdToProviderLink = new ConcurrentHashMap<>();
        }
        for (HomeAutomationDevice homeAutomationDevice : data) {
            // With a node filter, every other device in the list is skipped and keeps its stored
            // state.
            if (nodeToUpdateId != ALL_DEVICES && homeAutomationDevice.id != nodeToUpdateId) {
                continue;
            }
            int nodeId = homeAutomationDevice.id;
            mDeviceIdToProviderLink.put(nodeId, new HomeAutomationDeviceToProviderAdapter(homeAutomationDevice));
            Integer location = homeAutomationDevice.location;
            if (location != null) {
                mDeviceIdToLocationIdLink.put(nodeId, location);
            }

            // oldValues is null the first time a node is seen, so pending-update handling only
            // applies to nodes stored before.
            List<HomeAutomationDevice.Value> oldValues = mDeviceIdToValuesV4Link.get(nodeId);
            if (oldValues != null) {
                // A recorded set failure starts the node as a failure candidate and is consumed
                // here.
                boolean shouldNotifyAboutFail = mFailedToSetValueNodes.remove(nodeId);

                String processId = mDeviceIdToValueUpdateProcessIdLink.get(nodeId);
                // processId is null when nothing is pending; containsKey(null) on the HashMap then
                // returns false, so no timeout applies. Example: an update started 31000 ms ago
                // gives 31000 >= 30000 and marks the node as a failure candidate.
                if (mValueUpdateProcessIdToInitiationTimeLink.containsKey(processId)) {
                    shouldNotifyAboutFail |= (System.currentTimeMillis() - mValueUpdateProcessIdToInitiationTimeLink.get(processId) >= FALLBACK_TIMER_IN_MILLIS);
                }

                // Values are compared index by index over the old list, so the new list needs at
                // least as many entries; any difference means the requested change has arrived.
                for (int i = 0; i < oldValues.size(); i++) {
                    if (!oldValues.get(i).equals(homeAutomationDevice.values.get(i))) {
                        if (isDeviceWaitingForUpdate(nodeId)) {
                            mValueUpdateProcessIdToDeviceIdLink.remove(processId);
                            mValueUpdateProcessIdToInitiationTimeLink.remove(processId);
                            mDeviceIdToValueUpdateProcessIdLink.delete(nodeId);
                            if (mPendingValueTransitionsListener != null) {
                                mPendingValueTransitionsListener.onPendingValueTransitionRemoved(nodeId);
                            }
                        }
                        // A value change cancels any failure candidacy, whether it came from the
                        // failed set or from the timeout.
                        shouldNotifyAboutFail = false;
                        break;
                    }
                }

                // The pending links are cleared here only when a listener is set, so without one a
                // timed-out update stays pending.
                if (shouldNotifyAboutFail && mPendingValueTransitionsListener != null) {
                    mValueUpdateProcessIdToDeviceIdLink.remove(processId);
                    mValueUpdateProcessIdToInitiationTimeLink.remove(processId);
                    mDeviceIdToValueUpdateProcessIdLink.delete(nodeId);
                    mPendingValueTransitionsListener.onPendingValueTransitionFailed(nodeId);
                }
            }
            // Stored after the comparison, so this list becomes the baseline for the next refresh.
            mDeviceIdToValuesV4Link.put(nodeId, homeAutomationDevice.values);

            Log.d(TAG, homeAutomationDevice.toString());
        }
    }

    public boolean isDeviceBeingRemoved(int deviceId) {
        return mDevicesBeingRemovedIds.contains(deviceId);
    }

    public void pgmDeviceSetIconId(int deviceZoneId, int selectedIconId) {
        // Key is the zone followed by "_icon"; apply writes asynchronously and returns at once.
        mSharedPreferences.edit().putInt(
                deviceZoneId + ICON_SUFFIX,
                selectedIconId).apply();
    }

    public int pgmDeviceGetIconId(int deviceZoneId) {
        // Returns the GENERIC icon id for zones that never had an icon set.
        return mSharedPreferences.getInt(
                deviceZoneId + ICON_SUFFIX,
                HomeAutomationDeviceIcon.GENERIC.getId());
    }

    /**
     * Started and failed are called from removeHomeAutomationDevice with the zone passed in.
     */
    public interface PendingDeleteListener {
        void onPendingDeleteStarted(int zone);
        void onPendingDeleteSucceeded(int zone);
        void onPendingDeleteFailed(int zone);
    }

    /**
     * Removed is reported when a pending node's values change, failed when a failed set or the 30
     * s timeout is not followed by a change.
     */
    public interface PendingValueTransitionsListener {
        void onPendingValueTransitionAdded(int nodeId);
        void onPendingValueTransitionRemoved(int nodeId);
        void onPendingValueTransitionFailed(int nodeId);
    }

    public String smartHomeDeviceGetComment(int nodeId) {
        // Returns null when no comment was saved for the node.
        return mSharedPreferences.getString(nodeId + COMMENT_SUFFIX, null);
    }

    public void smartHomeDeviceSetComment(int nodeId, String comment) {
        // The comment is saved with apply and then restartPolling is called; getComment reads
        // preferences directly, so the new text is returned at once.
        mSharedPreferences.edit().putString(nodeId + COMMENT_SUFFIX, comment).apply();
        restartPolling();
    }

    @Override
    public String getComment(int nodeId) {
        return smartHomeDeviceGetComment(nodeId);
    }

    public void setPendingDeleteListener(PendingDeleteListener pendingDeleteListener) {
        mPendingDeleteListener = pendingDeleteListener;
    }

    public void setPendingValueTransitionsListener(PendingValueTransitionsListener pendingValueTransitionsListener) {
        mPendingValueTransitionsListener = pendingValueTransitionsListener;
    }

    /**
     * Each request gets its own loadStarted before it is enqueued. The device list is fetched only
     * on panels reporting REST v4 support.
     */
    protected void vellenexServiceCall(VellenexService vellenexService) {
        loadStarted();
        vellenexService.locations().enqueue(new BaseCallback<List<Location>>(this) {
            @Override
            protected void success(List<Location> data) {
                storeLocations(data);
                BaseDataManager.cacheData(
                        mLoginPrefs.getPanelId(),
                        ServiceCallProcessor.getTagForClass(Location.class),
                        data);
                super.success(data);
            }
        });
        if (mLoginPrefs.isRestV4Supported()) {
            obtainDeviceInfoAndValuesV4(ALL_DEVICES);
        }
        // Unmuting after both requests are enqueued arms the one-shot callbacks, so the next
        // finished load caches the raw list and runs performFiltering once.
        mOneShotCallbacks.unmute();
    }

    public void obtainRelatedDevicesFromAllDevicesList() {
        loadStarted();
        getVellenexService().allDevices()
            .enqueue(new BaseCallback<ListResponse<Device>>(this) {
                @Override
                protected void success(ListResponse<Device> data) {
                    // Builds a fresh parent list and PGM list on every response;
                    // mAutomationParents is replaced only after matching.
                    LinkedList<AutomationDeviceParent> automationDeviceParents = new LinkedList<>();
                    LinkedList<Device> pgms = new LinkedList<>();

                    for (Device device : data.content) {

                        AutomationDeviceParent.Type parentType = HOME_AUTOMATION_DEVICE_PARENTS.get(device.device_type);
                        if (parentType != null) {
                            AutomationDeviceParent automationDeviceParent = new AutomationDeviceParent(parentType, device);
                            automationDeviceParents.add(automationDeviceParent);
                        } else if (device.device_type == DeviceType.ZONE
                                && (device.getZoneSubtype() == ZoneSubtype.CONTACT_IOS
                                    || (device.getZoneSubtype() == null
                                    && device.deviceId.startsWith("105")))) {
                                AutomationDeviceParent automationDeviceParent = new AutomationDeviceParent(AutomationDeviceParent.Type.CONTACT_PLUS_IOS, device);
                                automationDeviceParents.add(automationDeviceParent);
                        } else if (HOME_AUTOMATION_DEVICES.contains(device.device_type)) {
                            pgms.add(device);
                        }
                    }

                    // these panels have a mainboard that is not listed among the devices
                    switch (mLoginPrefs.getPanelInfo().model) {
                        case "PowerMaster 10":
                        case "PowerMaster 30":
                            automationDeviceParents.add(
                                    new AutomationDeviceParent(AutomationDeviceParent.Type.MAINBOARD,
                                    new Device(
                                            0,
                                            null)));
                            break;
                    }

                    Iterator<Device> pgmsIterator = pgms.iterator();
                    for (; pgmsIterator.hasNext(); ) {
                        Device pgm = pgmsIterator.next();
                        AutomationDeviceParent.Type parentDeviceType =
                                AutomationDeviceParent.getParentDeviceType(pgm);
                        // Parent zone and port are read from characters 4–5 and 6–7 of the id;
                        // example: characters "02" then "05" give zone 2, port 5. Ids shorter than
                        // eight characters or with non-digits there make parseInt or substring
                        // throw.
                        int parentDeviceZone = Integer.parseInt(pgm.deviceId.substring(4, 6));
                        int devicePort = Integer.parseInt(pgm.deviceId.substring(6, 8));

                        for (AutomationDeviceParent parent : automationDeviceParents) {
                            // The first parent of the same type wins; EXPANDER_33 parents match on
                            // type alone, other types also need the same zone.
                            if (parent.getAutomationParentType() == parentDeviceType
                                    && (parentDeviceType == AutomationDeviceParent.Type.EXPANDER_33
                                    || parent.getZone() == parentDeviceZone)) {
                                parent.setPortAvailability(devicePort, false);
                                // Matched PGMs are removed, so only unmatched ones remain for the
                                // error log below.
                                pgmsIterator.remove();
                                break;
                            }
                        }
                    }

                    // Clearing and refilling keeps the same list object, so callers holding the
                    // result of getAutomationDeviceParents see the new parents.
                    mAutomationParents.clear();
                    mAutomationParents.addAll(automationDeviceParents);
                    
                    if (pgms.size() > 0) {
                        Log.e(TAG, "some pgms are missing parents: " + pgms
                                + ", where available parents are " + automationDeviceParents);
                    }
                    
                    super.success(data);
                }
            });
    }

    public void removeHomeAutomationDevice(final int zone) {
        loadStarted();
        // The id is marked before the request, so isDeviceBeingRemoved is true at once. On success
        // it stays marked until a full refresh no longer lists the device.
        mDevicesBeingRemovedIds.add(zone);
        if (mPendingDeleteListener != null) {
            mPendingDeleteListener.onPendingDeleteStarted(zone);
        }
        getVellenexService()
            .removeDevice(zone, RemoveDeviceRequest.RemoveDeviceType.PGM)
            .enqueue(new BaseCallback<ProcessTokenResponse>(this) {
                @Override
                protected void success(ProcessTokenResponse data) {
                    Log.d(TAG, "remove device success: processToken=" + data.getProcessToken());
                    super.success(data);
                }

                @Override
                protected void failure() {
                    Log.d(TAG, "remove device failure");
                    // On failure the mark is dropped and the listener is told, so the device is
                    // shown as present again.
                    mDevicesBeingRemovedIds.remove(zone);

                    if (mPendingDeleteListener != null) {
                        mPendingDeleteListener.onPendingDeleteFailed(zone);
                    }
                    super.failure();
                }
            });
    }

    private void setHomeAutomationDeviceLocation(int deviceId, int locationId, HomeAutomationDevice.Type deviceType) {
        loadStarted();
        getVellenexService()
                .homeAutomationDeviceSetLocation(deviceId, locationId, deviceType.nameInModel())
                .enqueue(new BaseCallback<ResponseBody>(this) {
                @Override
                protected void success(ResponseBody data) {
                    super.success(data);
                    Log.d(TAG, "success! setting device location");
                }

                @Override
                protected void failure() {
                    super.failure();
                    Log.e(TAG, "failure setting device location");
                }
            });
    }

    public List<AutomationDeviceParent> getAutomationDeviceParents() {
        // Returns the live list, which is empty until the first parent load succeeds.
        return mAutomationParents;
    }

    /**
     * This fires at most once per poll. vellenexServiceCall unmutes it, and the next
     * dataFinishedLoading mutes it again, caches the raw list under the SmartHomeDevice tag and
     * runs performFiltering. Later finishes are ignored until the next unmute.
     */
    class OneShotLoadingCallbacks implements DataLoadingSubject.DataLoadingCallbacks {
        private boolean isMuted;

        @Override
        public void dataStartedLoading() {
            // Starting a load needs no handling in either state; only finishing does.
            if (isMuted) {
                return;
            }
        }

        @Override
        public void dataFinishedLoading() {
            if (isMuted) {
                return;
            }

            // Muting before the work makes any further finishes ignored until vellenexServiceCall
            // unmutes again.
            mute();

            BaseDataManager.cacheData(
                    mLoginPrefs.getPanelId(),
                    ServiceCallProcessor.getTagForClass(SmartHomeDevice.class),
                    getRawData());
            performFiltering();
        }

        public void mute() {
            isMuted = true;
        }

        public void unmute() {
            isMuted = false;
        }
    }
}
