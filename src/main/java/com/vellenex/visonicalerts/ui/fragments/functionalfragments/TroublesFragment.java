/*
 * Loads the panel's troubles through a ListDataManager whose only request is service.troubles(),
 * and shows them once loading finishes. dataFinishedLoading copies the manager's data into the
 * adapter only when there is data and the fragment is still attached. The partitions setting is
 * fixed in onCreateView: the adapter gets the Resources when it is on and null when it is off.
 * Each view holder then picks its left-hand text by that null.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.datamanager.ListDataManager;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.Trouble;
import com.vellenex.visonicalerts.ui.DataBindable;
import com.vellenex.visonicalerts.ui.adapters.BaseRecyclerViewAdapter;

/**
 * The panel's troubles (3.0/troubles): device type, with its partitions when they are enabled, and
 * trouble type. Shares the alerts screen layout.
 */
public class TroublesFragment extends BaseListFunctionalFragment<Trouble> {

    /**
     * Kept so getRecyclerView can hand the list to the base class. It is set only while the view
     * exists.
     */
    private RecyclerView mRecyclerView;
    private TroublesAdapter mTroublesAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alerts;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // As with alerts, the partitions setting is read when the view is created.
        mTroublesAdapter = new TroublesAdapter(arePartitionsEnabled() ? getResources() : null);
        mRecyclerView.setAdapter(mTroublesAdapter);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.troubles);
        toolbar.setNavigationIcon(mUiUtils.getIconDrawable(R.drawable.ic_troubles));
        return view;
    }

    @Override
    public void dataFinishedLoading() {
        super.dataFinishedLoading();
        // Loading can finish after the fragment is detached. In that case, or when there is no
        // data, the adapter keeps its previous rows.
        if (getDataManagerInstance().getData() != null && isAdded()) {
            mTroublesAdapter.setData(getDataManagerInstance().getData());
        }
    }

    @NonNull
    @Override
    protected ListDataManager<Trouble> createDataManagerInstance() {
        // The manager supplies the callback. This class only chooses which service call to enqueue
        // with it.
        return getListDataManager(new ListDataManager.ServiceCallProcessor<Trouble>(Trouble.class) {
            @Override
            public void onServiceCall(VellenexService service, ListDataManager.SimpleListCallback<Trouble> callback) {
                service.troubles().enqueue(callback);
            }
        });
    }

    @NonNull
    @Override
    protected RecyclerView getRecyclerView() {
        // Set in onCreateView, so this is valid only between view creation and destruction.
        return mRecyclerView;
    }

    /**
     * resources is null when partitions are not shown.
     */
    private static class TroublesAdapter extends BaseRecyclerViewAdapter<Trouble, TroublesAdapter.TroubleViewHolder> {
        @Nullable
        private final Resources resources;

        TroublesAdapter(@Nullable Resources resources) {
            this.resources = resources;
        }

        @Override
        protected TroubleViewHolder getNewViewHolder(ViewGroup parent) {
            // Each holder gets the same nullable Resources, which decides whether partitions are
            // shown.
            return new TroubleViewHolder(getViewFromLayout(R.layout.left_and_right_text_list_item, parent), resources);
        }

        static class TroubleViewHolder extends RecyclerView.ViewHolder implements DataBindable<Trouble> {
            private final TextView leftText;
            private final TextView rightText;
            @Nullable
            private final Resources resources;

            TroubleViewHolder(View itemView, @Nullable Resources resources) {
                super(itemView);
                this.resources = resources;
                leftText = (TextView) itemView.findViewById(R.id.left_text);
                rightText = (TextView) itemView.findViewById(R.id.right_text);
            }

            @Override
            public void bind(Trouble trouble) {
                // The device type's string resource is resolved through the row's context.
                String deviceType = itemView.getContext().getString(trouble.device_type.getTextResource());
                // With null resources the left text is just the device type. Otherwise it is the
                // device type, a space, and the partitions string.
                leftText.setText(resources == null ? deviceType : deviceType + " "
                        + Partition.buildPartitionsString(trouble.getPartitions(), resources, false, false, false));
                // The trouble type's text resource is set directly by id.
                rightText.setText(trouble.trouble_type.getTextResource());
            }
        }
    }
}
