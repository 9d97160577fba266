package com.vellenex.visonicalerts.utils;

import android.content.Context;

import com.vellenex.visonicalerts.data.datamanager.AlarmsDataManager;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.datamanager.DevicesDataManager;
import com.vellenex.visonicalerts.data.datamanager.EventsDataManager;
import com.vellenex.visonicalerts.data.datamanager.ListDataManager;
import com.vellenex.visonicalerts.data.datamanager.NotificationDataManager;
import com.vellenex.visonicalerts.data.datamanager.PollStateDataManager;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.data.datamanager.VideoLoadingDataManager;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Caches the {@link BaseDataManager} instances in weak references.
 * The client goes in the cache and gets the instance.
 * If the data manager has been killed by the GC - we will give him a new one.
 */
public class DataManagerCache {

    /**
     * {@link LoginPrefs} instance to be shared between the data managers.
     */
    private final LoginPrefs mLoginPrefs;

    /**
     * {@link Context} instance to be shared between the data managers.
     */
    private final Context mContext;

    //Weak references to each data manager we have.
    private WeakReference<DevicesDataManager> mDevicesDataManager;
    private WeakReference<NotificationDataManager> mNotificationDataManager;
    private WeakReference<PollStateDataManager> mPollStateDataManager;
    private WeakReference<VideoLoadingDataManager> mVideoLoadingDataManager;
    private WeakReference<AlarmsDataManager> mAlarmsDataManager;
    private WeakReference<EventsDataManager> mEventsDataManager;
    private WeakReference<SmartHomeDevicesDataManager> mSmartHomeDevicesDataManager;

    /**
     * The {@link ListDataManager} instances, contained in weak references.
     * The key is the {@link ListDataManager.ServiceCallProcessor#getDataTag()}.
     */
    private HashMap<String, WeakReference<ListDataManager>> mListDataManagerCache = new HashMap<>();

    /**
     * Every manager created here gets this same LoginPrefs and Context. The cache holds both
     * strongly for as long as it lives.
     */
    public DataManagerCache(LoginPrefs loginPrefs, Context context) {
        mLoginPrefs = loginPrefs;
        mContext = context;
    }

    /**
     * @return devices data manager (clears the previous filters data).
     */
    public DevicesDataManager getDevicesDataManager() {
        // Pattern shared by every getter: a manager that was never created and one the GC has
        // cleared are treated the same. Either way a new instance is built and the reference
        // replaced. Callers must hold the result themselves to keep it alive.
        WeakReference<DevicesDataManager> ref = mDevicesDataManager;
        DevicesDataManager instance = getDataManager(ref);
        if (instance == null) {
            instance = new DevicesDataManager(mContext, mLoginPrefs);
            mDevicesDataManager = new WeakReference<>(instance);
        }

        // Filters are reset on every call, including for a cached instance. Any other holder of
        // this same instance loses its filters too.
        instance.setSubtypesFilters(null);
        instance.setFilters(null);
        return instance;
    }

    /**
     * @return notification data manager.
     */
    public NotificationDataManager getNotificationDataManager() {
        WeakReference<NotificationDataManager> ref = mNotificationDataManager;
        NotificationDataManager instance = getDataManager(ref);
        if (instance == null) {
            instance = new NotificationDataManager(mContext, mLoginPrefs);
            mNotificationDataManager = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return poll state data manager.
     */
    public PollStateDataManager getPollStateDataManager() {
        WeakReference<PollStateDataManager> ref = mPollStateDataManager;
        PollStateDataManager instance = getDataManager(ref);
        if (instance == null) {
            instance = new PollStateDataManager(mContext, mLoginPrefs);
            mPollStateDataManager = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return video loading manager.
     */
    public VideoLoadingDataManager getVideoLoadingDataManager() {
        WeakReference<VideoLoadingDataManager> ref = mVideoLoadingDataManager;
        VideoLoadingDataManager instance = getDataManager(ref);
        if (instance == null) {
            // This constructor takes (loginPrefs, context), the reverse of the other managers.
            instance = new VideoLoadingDataManager(mLoginPrefs, mContext);
            mVideoLoadingDataManager = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return alarms data manager.
     */
    public AlarmsDataManager getAlarmsDataManager() {
        WeakReference<AlarmsDataManager> ref = mAlarmsDataManager;
        AlarmsDataManager instance = getDataManager(ref);
        if (instance == null) {
            instance = new AlarmsDataManager(mContext, mLoginPrefs);
            mAlarmsDataManager = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return events data manager.
     */
    public EventsDataManager getEventsDataManager() {
        WeakReference<EventsDataManager> ref = mEventsDataManager;
        EventsDataManager instance = getDataManager(ref);
        if (instance == null) {
            instance = new EventsDataManager(mContext, mLoginPrefs);
            mEventsDataManager = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return smart home devices data manager.
     */
    public SmartHomeDevicesDataManager getSmartHomeDevicesDataManager() {
        WeakReference<SmartHomeDevicesDataManager> ref = mSmartHomeDevicesDataManager;
        SmartHomeDevicesDataManager instance = getDataManager(ref);
        if (instance == null) {
            instance = new SmartHomeDevicesDataManager(mContext, mLoginPrefs);
            mSmartHomeDevicesDataManager = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return the {@link ListDataManager} of the type.
     */
    public <T> ListDataManager<T> getListDataManager(ListDataManager.ServiceCallProcessor<T> processor) {

        // Managers are keyed by data tag alone. A later processor with a tag already cached gets
        // the existing manager, which keeps the processor it was built with. The raw manager is
        // returned as ListDataManager<T>, so one tag must always mean one element type.
        String dataTag = processor.getDataTag();

        // An unknown tag yields a null reference, which getDataManager treats as "not cached".
        WeakReference<ListDataManager> ref = mListDataManagerCache.get(dataTag);
        ListDataManager listDataManager = getDataManager(ref);
        if (listDataManager == null) {
            listDataManager = new ListDataManager(mContext, mLoginPrefs, processor);
            ref = new WeakReference<ListDataManager>(listDataManager);
            mListDataManagerCache.put(dataTag, ref);
        }
        return ref.get();

    }

    @SuppressWarnings("unchecked")
    private <T extends BaseDataManager> T getDataManager(WeakReference<T> referenceValue) {
        if (referenceValue == null) {
            return null;
        }
        return referenceValue.get();
    }

}
