/*
 * Loads the panel's device list through ListDataManager, whose ServiceCallProcessor requests all
 * devices, and narrows each loaded list by device type and zone subtype. The keyfob enroll and
 * remove calls, the bypass call and the partition call each start one load with loadStarted, and
 * their BaseCallback subclasses end it. Keyfob outcomes go by zone number into four sets shared by
 * all pending calls, and the getZones readers empty these sets as they return them. A successful
 * bypass change restarts polling, so the list is fetched again.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.AssignPartitionRequest;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.EnrollKeyfobRequest;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.SetBypassRequest;
import com.vellenex.visonicalerts.data.model.ZoneSubtype;
import com.vellenex.visonicalerts.data.model.ZoneWrapper;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.utils.Callback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All devices of the panel (4.0/all_devices), filtered by type and zone subtype, and the keyfob,
 * bypass and partition commands. The zones whose enroll or remove request succeeded or failed are
 * collected until read through the getZones* methods.
 */
public class DevicesDataManager extends ListDataManager<Device> {

    /**
     * Both filters are read each time filter runs, so a new setting shapes the next filtered list.
     */
    private Set<DeviceType> mFilters;
    private Set<ZoneSubtype> mSubtypesFilters;

    /**
     * A zone stays here until the matching getter empties the set, so a zone that failed once and
     * then succeeded can sit in both the not-added and the added set.
     */
    private final Set<Integer> mZonesAdded = new HashSet<>();
    private final Set<Integer> mZonesNotAdded = new HashSet<>();
    private final Set<Integer> mZonesDeleted = new HashSet<>();
    private final Set<Integer> mZonesNotDeleted = new HashSet<>();

    public DevicesDataManager(Context context, LoginPrefs loginPrefs) {
        super(context, loginPrefs, new ServiceCallProcessor<Device>(Device.class) {
            @Override
            public void onServiceCall(VellenexService service, SimpleListCallback<Device> callback) {
                // Only the request is issued here; the callback supplied by ListDataManager
                // handles the answer.
                service.allDevices().enqueue(callback);
            }
        });
    }

    /** Device types shown; null shows every type. */
    public void setFilters(Set<DeviceType> filters) {
        mFilters = filters;
    }

    /** Zone subtypes shown besides the types of setFilters; null adds none. */
    public void setSubtypesFilters(Set<ZoneSubtype> subtypesFilters) {
        mSubtypesFilters = subtypesFilters;
    }

    @Override
    protected List<Device> filter(List<Device> rawData) {
        List<Device> filtered = new ArrayList<>();
        for (Device device : rawData) {
            // A device passes if there is no type filter, if its type is in the filter, or if its
            // zone subtype is in the subtype filter. With types {X} and subtypes {S}, a type Y
            // device of subtype S passes, and a type Y device of any other subtype does not.
            if (mFilters == null || mFilters.contains(device.device_type)
                    || (mSubtypesFilters != null && mSubtypesFilters.contains(device.getZoneSubtype()))) {
                filtered.add(device);
            }
        }
        return filtered;
    }

    public void enrollKeyfob(String keyfobId, int zone) {
        loadStarted();
        // The zone number goes out as a string, for example zone 5 as "5".
        getVellenexService().enrollKeyfob(new EnrollKeyfobRequest(String.valueOf(zone), keyfobId))
                .enqueue(new ZoneCallback(this, zone, mZonesAdded, mZonesNotAdded));
    }

    public void deleteKeyfob(int zone) {
        loadStarted();
        getVellenexService().removeKeyfob(new ZoneWrapper(String.valueOf(zone)))
                .enqueue(new ZoneCallback(this, zone, mZonesDeleted, mZonesNotDeleted));
    }

    /** On success the list is loaded again at once, so the row shows the new bypass state. */
    public void setBypassZone(int zone, boolean bypass) {
        loadStarted();
        // Zone and flag are both sent as strings: zone 3 with bypass true becomes "3" and "true".
        getVellenexService().setBypassZone(new SetBypassRequest(String.valueOf(zone), String.valueOf(bypass)))
                .enqueue(new BaseCallback<ContentResponse>(this) {
                    @Override
                    protected void success(ContentResponse data) {
                        // super ends the load first, then restartPolling fetches the list again; a
                        // failure gets only the base handling, and no refetch happens.
                        super.success(data);
                        restartPolling();
                    }
                });
    }

    /** partitionsMask: P1 = 1, P2 = 2, P3 = 4. */
    public void assignPartitions(int zone, int partitionsMask, final Callback<ProcessTokenResponse> callback) {
        loadStarted();
        getVellenexService().assignPartitions(new AssignPartitionRequest(zone, partitionsMask))
                .enqueue(new BaseCallback<ProcessTokenResponse>(this) {
                    @Override
                    protected void success(ProcessTokenResponse data) {
                        super.success(data);
                        // The caller's callback runs after the load count has already dropped.
                        callback.success(data);
                    }

                    @Override
                    protected void failure() {
                        super.failure();
                        // BaseCallback sets mErrorMessage only for an HTTP error response, so
                        // after a network failure this passes whatever message was stored last, or
                        // null.
                        callback.failed(mErrorMessage);
                    }
                });
    }

    public Set<Integer> getZonesAdded() {
        return takeAll(mZonesAdded);
    }

    public Set<Integer> getZonesNotAdded() {
        return takeAll(mZonesNotAdded);
    }

    public Set<Integer> getZonesDeleted() {
        return takeAll(mZonesDeleted);
    }

    public Set<Integer> getZonesNotDeleted() {
        return takeAll(mZonesNotDeleted);
    }

    /** Each zone is handed out once: reading empties the set. */
    private static Set<Integer> takeAll(Set<Integer> zones) {
        // Copies before clearing, so the caller owns the returned set and later outcomes land only
        // in the emptied field.
        Set<Integer> taken = new HashSet<>(zones);
        zones.clear();
        return taken;
    }

    /** Puts the zone into one set on success and into the other on failure. */
    private static class ZoneCallback extends BaseCallback<ContentResponse> {
        private final int mZone;
        private final Set<Integer> mSucceeded;
        private final Set<Integer> mFailed;

        ZoneCallback(DevicesDataManager dataManager, int zone, Set<Integer> succeeded, Set<Integer> failed) {
            super(dataManager);
            mZone = zone;
            mSucceeded = succeeded;
            mFailed = failed;
        }

        @Override
        protected void success(ContentResponse data) {
            // Recorded before super.success ends the load, so a listener woken by
            // dataFinishedLoading already finds the zone in the set.
            mSucceeded.add(mZone);
            super.success(data);
        }

        @Override
        protected void failure() {
            // Likewise recorded before the load ends; this runs for network failures and, through
            // BaseCallback, for HTTP error responses too.
            mFailed.add(mZone);
            super.failure();
        }
    }
}
