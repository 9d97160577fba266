/*
 * Base for the feature fragments under the main screen. It provides an optional progress bar and
 * empty view, and panel defaults that subclasses override: top panel hidden but enabled, bottom
 * panel shown. Panel connectivity combines the device's internet state with the parent's panel
 * status. Both connectivity and the shared data cache are resolved by walking up the parent chain.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.ConnectionsStatusProvider;
import com.vellenex.visonicalerts.ui.BottomPanelContainer;
import com.vellenex.visonicalerts.ui.HasTopPanel;
import com.vellenex.visonicalerts.ui.fragments.BaseFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.utils.DataManagerCache;
import com.vellenex.visonicalerts.utils.InternetConnectionHelper;

public abstract class BaseFunctionalFragment extends BaseFragment
        implements HasTopPanel, ConnectionsStatusProvider, BottomPanelContainer {

    /**
     * Nullable because layouts without a progress bar or empty view leave these unbound.
     */
    @Nullable @BindView(R.id.circular_progress_bar)
    ProgressBar mProgressBar;

    @Nullable @BindView(R.id.empty_list_view)
    View mEmptyListView;

    @Override
    public boolean getDefaultTopPanelVisibility() {
        return false;
    }

    /**
     * Returns whether the bottom panel is visible.
     * Default is true, i.e. visible.
     */
    @Override
    public boolean isBottomPanelVisible() {
        return true;
    }

    @Override
    public boolean isTopPanelEnabled() {
        return true;
    }

    @Override
    public boolean isPanelConnected() {
        // The parent must implement ConnectionsStatusProvider or the cast throws. When the device
        // is offline, the parent is never asked.
        return InternetConnectionHelper.isOnline(getActivity())
                && ((ConnectionsStatusProvider)getParentFragment()).isPanelConnected();
    }

    @Override
    public final MainFragment getMainFragment() {
        // Recurses one level per nesting. A child of a functional fragment asks that parent, and
        // the parent returns its own MainFragment parent. The chain must end at a MainFragment, or
        // the cast fails.
        return getParentFragment() instanceof MainFragment
                ? (MainFragment)getParentFragment()
                : ((BaseFunctionalFragment)getParentFragment()).getMainFragment();
    }

    /**
     * Every functional fragment under the same MainFragment therefore shares one cache.
     */
    protected final DataManagerCache getDataManagerCache() {
        return getMainFragment().getDataManagerCache();
    }
}
