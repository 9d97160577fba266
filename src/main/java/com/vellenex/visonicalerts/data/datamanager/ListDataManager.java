package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellenex.visonicalerts.BuildConfig;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

import java.util.List;

/**
 * Polls one list from the server through its {@link ServiceCallProcessor}, keeps the raw list and
 * its filtered view, and caches the raw list per panel under the processor's data tag.
 */
public class ListDataManager<T> extends BaseStatusDataManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            // Scheduled before the call, so a stopPolling made during the call still cancels it.
            mHandler.postDelayed(this, getPollDelay());
            mProcessor.onServiceCall(getVellenexService(), new SimpleListCallback<>(ListDataManager.this));
        }
    };
    private boolean mIsPolling;

    private ServiceCallProcessor<T> mProcessor;
    private List<T> mRawData;
    protected List<T> mFilteredData;

    public ListDataManager(Context context, LoginPrefs loginPrefs, ServiceCallProcessor<T> processor) {
        super(context, loginPrefs);
        mProcessor = processor;
        // Data cached by an earlier manager of the same panel shows until the first load ends.
        List<T> cachedData = getCachedData(loginPrefs.getPanelId(), processor.getDataTag());
        if (cachedData != null) {
            setRawData(cachedData);
            filterData();
        }
    }

    protected void setProcessor(ServiceCallProcessor<T> processor) {
        mProcessor = processor;
    }

    /** Loads at once, then every getPollDelay() ms until stopPolling. */
    public void startPolling() {
        mIsPolling = true;
        mHandler.removeCallbacks(mPollTask);
        mPollTask.run();
    }

    public void stopPolling() {
        mIsPolling = false;
        mHandler.removeCallbacks(mPollTask);
    }

    /** Loads at once if polling is on, and counts the next delay from now. */
    public void restartPolling() {
        if (mIsPolling) {
            startPolling();
        }
    }

    public void refreshPolling() {
        restartPolling();
    }

    protected int getPollDelay() {
        return BuildConfig.DATA_POLLING_DELAY;
    }

    /** The filtered list, or null before any data arrived. */
    public List<T> getData() {
        return mFilteredData;
    }

    public List<T> getRawData() {
        return mRawData;
    }

    public void setRawData(List<T> data) {
        mRawData = data;
    }

    /** Filters the raw data again and tells the callbacks. */
    public void performFiltering() {
        filterData();
        notifyDataFinishedLoading();
    }

    private void filterData() {
        List<T> rawData = getRawData();
        mFilteredData = rawData == null ? null : filter(rawData);
    }

    /** The items shown from rawData; subclasses with filters narrow it. */
    protected List<T> filter(List<T> rawData) {
        return rawData;
    }

    /**
     * Makes the request for one poll: it enqueues a call of the service with the callback given,
     * or loads its data its own way.
     */
    public abstract static class ServiceCallProcessor<T> {

        private final Class<T> mDataClass;

        public ServiceCallProcessor(Class<T> dataClass) {
            mDataClass = dataClass;
        }

        public abstract void onServiceCall(VellenexService service, SimpleListCallback<T> callback);

        /** Names the list for the data cache and the data manager cache. */
        public String getDataTag() {
            return getTagForClass(mDataClass);
        }

        public static String getTagForClass(Class<?> dataClass) {
            return dataClass.getName();
        }
    }

    /**
     * Stores a loaded list in its manager: raw data, cache, filtered view, result OK.
     */
    public static class SimpleListCallback<T> extends BaseCallback<ListResponse<T>> {

        private final ListDataManager<T> mDataManager;

        public SimpleListCallback(ListDataManager<T> dataManager) {
            super(dataManager);
            mDataManager = dataManager;
        }

        @Override
        protected void success(ListResponse<T> data) {
            mDataManager.setRawData(data.content);
            cacheData(mDataManager.mLoginPrefs.getPanelId(), mDataManager.mProcessor.getDataTag(), data.content);
            mDataManager.mResult = Result.OK;
            mDataManager.filterData();
            super.success(data);
        }
    }
}
