/*
 * Keeps a list-backed data manager polling only while the fragment is resumed, and mirrors its
 * state onto a progress bar and an empty-list view. getDataManagerInstance creates the manager on
 * first use and registers this fragment for its loading callbacks. onResume and onPause start and
 * stop polling and add or remove those callbacks. Each finished load reports the manager's result
 * through mUiUtils and re-syncs the progress state. Subclasses supply the manager and the
 * RecyclerView whose scrolling counts as user activity.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.ListDataManager;
import com.vellenex.visonicalerts.ui.MainActivity;

public abstract class BaseListFunctionalFragment<T> extends BaseFunctionalFragment implements DataLoadingSubject.DataLoadingCallbacks {

    /**
     * Created on first use and kept across pause and resume; only polling and the callback
     * registration are toggled.
     */
    private ListDataManager<T> mDataManager;

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getRecyclerView is called after super.onViewCreated, so the subclass's list must already
        // be available here. Every scroll refreshes the activity's last-activity time.
        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                ((MainActivity) getActivity()).updateLastActivityTime();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getDataManagerInstance().startPolling();
        syncProgressState();
        // The getDataManagerInstance call above has already set mDataManager, so this block runs.
        // It then refreshes errors and progress from whatever result the manager currently holds.
        if (mDataManager != null) {
            mDataManager.addCallbacks(this);
            dataFinishedLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getDataManagerInstance().stopPolling();
        // Detaches this fragment from load notifications until the next onResume.
        if (mDataManager != null) {
            mDataManager.removeCallbacks(this);
        }
    }

    @Override
    public void dataStartedLoading() {

    }

    @Override
    public void dataFinishedLoading() {
        mUiUtils.handleError(getDataManagerInstance().getResult());
        syncProgressState();
    }

    @NonNull
    protected final ListDataManager<T> getDataManagerInstance() {
        if (mDataManager == null) {
            mDataManager = createDataManagerInstance();
            mDataManager.addCallbacks(this);
        }
        return mDataManager;
    }

    @NonNull
    protected abstract ListDataManager<T> createDataManagerInstance();

    @NonNull
    protected abstract RecyclerView getRecyclerView();

    /**
     * Null data means nothing has loaded yet, so the spinner shows and the empty view is hidden.
     * An empty list hides the spinner and shows the empty view. With 3 items, both are hidden.
     */
    private void syncProgressState() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(getDataManagerInstance().getData() == null ? View.VISIBLE : View.GONE);
        }
        if (mEmptyListView != null) {
            boolean isEmpty = getDataManagerInstance().getData() != null && getDataManagerInstance().getData().size() == 0;
            mEmptyListView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    protected final ListDataManager<T> getListDataManager(ListDataManager.ServiceCallProcessor<T> callProcessor) {
        return getDataManagerCache().getListDataManager(callProcessor);
    }

}
