/*
 * Shows the alerts returned by the service's alerts call in a RecyclerView. The base list fragment
 * owns the data manager built by createDataManagerInstance. When loading finishes,
 * dataFinishedLoading hands the loaded list to the adapter. The adapter is chosen on each view
 * creation: with partitions enabled, a row's left text is the device type followed by its
 * partitions, otherwise just the device type. In both cases the right text is the alert type.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.datamanager.ListDataManager;
import com.vellenex.visonicalerts.data.model.Alert;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.ui.DataBindable;
import com.vellenex.visonicalerts.ui.adapters.BaseRecyclerViewAdapter;

public class AlertsFragment extends BaseListFunctionalFragment<Alert> {

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Replaced on every onCreateView, so it always reflects the partitions setting as it was when
     * the current view was built.
     */
    private AlertsAdapter mAlertsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alerts;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The partitions setting is read only here, so a change takes effect at the next view
        // creation, not on the visible list.
        mAlertsAdapter = arePartitionsEnabled()
                ? new AlertsWithPartitionsAdapter(getResources()) : new AlertsAdapter();
        getRecyclerView().setAdapter(mAlertsAdapter);

        Drawable icon = mUiUtils.getIconDrawable(R.drawable.ic_alerts_bold);
        mToolbar.setNavigationIcon(icon);
        return view;
    }

    @Override
    public void dataFinishedLoading() {
        super.dataFinishedLoading();
        // Null data leaves the adapter's previous rows in place, and a detached fragment skips the
        // update.
        if (getDataManagerInstance().getData() != null && isAdded()) {
            mAlertsAdapter.setData(getDataManagerInstance().getData());
        }
    }

    @NonNull
    @Override
    protected ListDataManager<Alert> createDataManagerInstance() {
        // Alert.class tells the processor what to parse. The callback is supplied by the data
        // manager, so the response lands in the manager, and this fragment sees it only through
        // dataFinishedLoading.
        return getListDataManager(new ListDataManager.ServiceCallProcessor<Alert>(Alert.class) {
            @Override
            public void onServiceCall(VellenexService service, ListDataManager.SimpleListCallback<Alert> callback) {
                service.alerts().enqueue(callback);
            }
        });
    }

    @NonNull
    @Override
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Uses the same row layout as the plain adapter and only changes the view holder, which needs
     * Resources to build its text.
     */
    private static class AlertsWithPartitionsAdapter extends AlertsAdapter {
        private Resources resources;

        @Override
        protected AlertViewHolder getNewViewHolder(ViewGroup parent) {
            return new AlertWithPartitionViewHolder(getViewFromLayout(
                    R.layout.left_and_right_text_list_item, parent), resources);
        }

        AlertsWithPartitionsAdapter(Resources resources) {
            this.resources = resources;
        }

        private static class AlertWithPartitionViewHolder extends AlertViewHolder {
            private final Resources resources;

            AlertWithPartitionViewHolder(View itemView, Resources resources) {
                super(itemView);
                this.resources = resources;
            }

            @Override
            public void bind(Alert object) {
                // Left text is the device-type label, one space, then the partition string built
                // with all three flags false.
                StringBuilder stringBuilder = new StringBuilder()
                        .append(resources.getString(object.device_type.getTextResource()))
                        .append(" ")
                        .append(Partition.buildPartitionsString(object.getPartitions(), resources, false, false, false));

                leftText.setText(stringBuilder.toString());
                // setText with a resource id resolves the alert-type label directly, so no
                // Resources are needed for this side.
                rightText.setText(object.alert_type.getTextResource());
            }
        }
    }

    private static class AlertsAdapter extends BaseRecyclerViewAdapter<Alert, AlertsAdapter.AlertViewHolder> {
        @Override
        protected AlertViewHolder getNewViewHolder(ViewGroup parent) {
            return new AlertViewHolder(getViewFromLayout(R.layout.left_and_right_text_list_item, parent));
        }

        /**
         * Both TextViews are looked up once per holder, and bind then only sets their text.
         */
        static class AlertViewHolder extends RecyclerView.ViewHolder implements DataBindable<Alert> {
            protected TextView leftText;
            protected TextView rightText;

            AlertViewHolder(View itemView) {
                super(itemView);
                leftText = (TextView) itemView.findViewById(R.id.left_text);
                rightText = (TextView) itemView.findViewById(R.id.right_text);
            }

            @Override
            public void bind(Alert object) {
                // device_type and alert_type must be non-null, since their text resources are read
                // without a check.
                leftText.setText(object.device_type.getTextResource());
                rightText.setText(object.alert_type.getTextResource());
            }
        }
    }
}
