/*
 * Connects a fragment, reached through ISmartHomeFragment, to a list of home-automation devices.
 * onAttach builds the adapter with the data manager serving as every provider, and sets manager
 * listeners that refresh rows by id. onCreateView then binds the views and builds the broadcast
 * filter, onResume opens a Realm and registers a receiver with that filter, and onPause undoes
 * both. Callers must keep that order, because each step uses state the previous one created.
 * Status broadcasts for node-info and set-value processes are passed back to the manager.
 * Subclasses supply the data manager and login prefs.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.BaseAutomationDevicesDataManager;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.adapter.SmartHomeDeviceAdapter;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;

import io.realm.Realm;

import java.util.List;

public abstract class SmartHomeFragmentHelper {

    private static final String TAG = "ZWave+FragmentHelper";
    /**
     * ButterKnife fills this in onCreateView, and the lookup is required.
     */
    @BindView(R.id.list)
    RecyclerView mDevicesRecyclerView;

    /**
     * Stays null when the inflated layout has no drawer.
     */
    @BindView(R.id.drawer)
    @Nullable
    DrawerLayout drawerLayout;

    /**
     * Created in onAttach, and every manager listener dereferences it, so those listeners must not
     * fire before onAttach runs.
     */
    private SmartHomeDeviceAdapter mDevicesAdapter;
    private Realm mRealm;
    private BroadcastReceiver mEventBusReceiver;
    /**
     * Built in onCreateView and used for registration in onResume, so onCreateView has to run
     * before the first onResume.
     */
    private IntentFilter mEventBusFilter;

    /**
     * Packs the command-class addressing of a device into popup arguments. The string keys form
     * the contract with whatever reads this Bundle, so renaming one silently drops that value.
     */
    @NonNull
    public static Bundle getDeviceControlPopupArgs(int nodeId, int commandClassId, int commandClassVersion, int index, int instance, String deviceName, String location, String deviceTypeId) {
        Bundle args = new Bundle();
        args.putInt("NODE_ID", nodeId);
        args.putInt("COMMAND_ID", commandClassId);
        args.putInt("COMMAND_VERSION", commandClassVersion);
        args.putInt("INDEX", index);
        args.putInt("INSTANCE", instance);
        args.putString("DEVICE_LOCATION", location);
        args.putString("DEVICE_NAME", deviceName);
        args.putString("DEVICE_TYPE", deviceTypeId);
        return args;
    }

    /**
     * This variant replaces the command-class id and version with an endpoint, stores the enum
     * type as Serializable, and adds the current value as a string.
     */
    @NonNull
    public static Bundle getDeviceControlPopupArgsV4(int nodeId, int endpoint, int instance, String deviceName, String location, HomeAutomationDevice.Type deviceGlobalType, String currentValue) {
        Bundle args = new Bundle();
        args.putInt("NODE_ID", nodeId);
        args.putInt("ENDPOINT", endpoint);
        args.putInt("INSTANCE", instance);
        args.putString("DEVICE_LOCATION", location);
        args.putString("DEVICE_NAME", deviceName);
        args.putSerializable("DEVICE_GLOBAL_TYPE", deviceGlobalType);
        args.putString("CURRENT_VALUE", currentValue);
        return args;
    }

    public SmartHomeFragmentHelper(ISmartHomeFragment fragment) {
        mFragment = fragment;
    }

    public SmartHomeDeviceAdapter getDevicesAdapter() {
        return mDevicesAdapter;
    }

    public RecyclerView getDevicesRecyclerView() {
        return mDevicesRecyclerView;
    }

    public Context getContext() {
        return mFragment.getContext();
    }

    /**
     * Each listener refreshes the affected adapter row by id. The failure callbacks also show a
     * toast, and a successful delete removes the row instead of refreshing it. The manager comes
     * from a fresh getDataManager() call, and onAttach ignores the returned value.
     */
    public SmartHomeDevicesDataManager setupDataManager() {
        SmartHomeDevicesDataManager manager = getDataManager();
        manager.setItemUpdatedListener(deviceId -> mDevicesAdapter.notifyItemWithIdChanged(deviceId));
        manager.setPendingValueTransitionsListener(new BaseAutomationDevicesDataManager.PendingValueTransitionsListener() {
            @Override
            public void onPendingValueTransitionAdded(int itemId) {
                mDevicesAdapter.notifyItemWithIdChanged(itemId);
            }

            @Override
            public void onPendingValueTransitionRemoved(int itemId) {
                mDevicesAdapter.notifyItemWithIdChanged(itemId);
            }

            @Override
            public void onPendingValueTransitionFailed(int itemId) {
                mDevicesAdapter.notifyItemWithIdChanged(itemId);
                Toast.makeText(getContext(), R.string.cannot_set_value, Toast.LENGTH_SHORT).show();
            }
        });

        manager.setPendingDeleteListener(new BaseAutomationDevicesDataManager.PendingDeleteListener() {
            @Override
            public void onPendingDeleteStarted(int itemId) {
                mDevicesAdapter.notifyItemWithIdChanged(itemId);
            }

            @Override
            public void onPendingDeleteSucceeded(int itemId) {
                mDevicesAdapter.notifyItemWithIdRemoved(itemId);
            }

            @Override
            public void onPendingDeleteFailed(int itemId) {
                mDevicesAdapter.notifyItemWithIdChanged(itemId);
                Toast.makeText(getContext(), R.string.cannot_remove_device, Toast.LENGTH_SHORT).show();
            }
        });
        return manager;
    }

    /**
     * Providers are set before the listeners and item actions so the adapter can render rows from
     * the start. Any cached raw data is shown at once, and startGetNodeList then requests fresh
     * data. If the cache is null the list stays empty until dataFinishedLoading.
     */
    public void onAttach(Context activity) {
        mDevicesAdapter = new SmartHomeDeviceAdapter(getContext());
        SmartHomeDevicesDataManager manager = getDataManager();
        mDevicesAdapter.setLocationProvider(manager);
        mDevicesAdapter.setIconProvider(manager);
        mDevicesAdapter.setValuesProvider(manager);
        mDevicesAdapter.setCommentProvider(manager);
        mDevicesAdapter.setPendingChagesProvider(manager);
        mDevicesAdapter.setAdapterMode(mFragment.getAdapterMode());
        setupDataManager();
        mFragment.initAdapterItemsActions(mDevicesAdapter);
        List<AutomationDeviceInfoProvider> data = manager.getRawData();
        if (data != null) {
            mDevicesAdapter.setModels(data);
        }
        manager.startGetNodeList();
    }

    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View v) {
        // Must come before setAdapter, because it assigns mDevicesRecyclerView.
        ButterKnife.bind(this, v);
        mDevicesRecyclerView.setAdapter(mDevicesAdapter);

        // IntentFilter matching rejects an intent that carries any category other than
        // "zwave_category". An intent with no categories still matches on the action alone.
        mEventBusFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        mEventBusFilter.addCategory("zwave_category");
    }


    public void onResume() {
        // A new receiver is created on each resume, and onPause unregisters the same instance.
        mRealm = Realm.getDefaultInstance();
        mEventBusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, String.format("Received event from bus => %s", intent));
                onNewBroadcastReceived(intent.getExtras());
            }
        };
        // register event bus receiver
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mEventBusReceiver, mEventBusFilter);
    }

    public void onPause() {
        // Assumes onResume already ran, because both mRealm and mEventBusReceiver are set only
        // there.
        mRealm.close();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventBusReceiver);
    }

    /**
     * Replaces the adapter models with the manager's current raw data and redraws the whole list.
     * Null data leaves the list unchanged.
     */
    public void dataFinishedLoading() {
        List<AutomationDeviceInfoProvider> data = getDataManager().getRawData();
        if (data != null) {
            mDevicesAdapter.setModels(data);
            mDevicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter is the broadcast's extras Bundle, not the Intent. The status and token come
     * from the nested ACTION_RESULT bundle.
     */
    private void onNewBroadcastReceived(Bundle intent) {
        Log.d(TAG, "onNewBroadcastReceived() called");
        SmartHomeDevicesDataManager manager = getDataManager();
        Bundle actionResult = (Bundle) intent.get("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
        String actionType = intent.getString("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
        String status = actionResult.getString("processStatus");
        String token = actionResult.getString("processToken");

        // Only final statuses are acted on, and action types other than the two tested here are
        // ignored.
        if ("start_get_node_info".equals(actionType)) {
            if (com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(status)) {
                if ("succeeded".equals(status)) {
                    // The whole extras Bundle goes to the manager, and the returned id is only
                    // logged here.
                    Integer updatedItemId = manager.onStartNodeInfoProcessFinished(intent);
                    Log.d(TAG, "onNewBroadcastReceived: updating item with id=" + updatedItemId);
                } else {
                    Log.e(TAG, "start_get_node_info process finished with error for process = " + token);
                }
            }
        } else if ("set_node_value".equals(actionType)
                && com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(status)) {
            // For example, status "succeeded" calls onSetValueProcessSucceeded(token), and any
            // other final status calls onSetValueProcessFailed with the same token.
            if ("succeeded".equals(status)) {
                getDataManager().onSetValueProcessSucceeded(token);
            } else {
                getDataManager().onSetValueProcessFailed(token);
            }
        }
    }


    /**
     * Called anew in nearly every method here, so providers, listeners and broadcast results go to
     * whatever each call returns.
     */
    protected abstract SmartHomeDevicesDataManager getDataManager();

    protected abstract LoginPrefs getLoginPrefs();

    /**
     * Final, and assigned only in the constructor.
     */
    private final ISmartHomeFragment mFragment;

    /**
     * The fragment supplies the context, the adapter mode and the item-action setup that onAttach
     * applies to the new adapter.
     */
    public interface ISmartHomeFragment {
        void initAdapterItemsActions(SmartHomeDeviceAdapter mDevicesAdapter);

        Context getContext();

        String getAdapterMode();

        FragmentManager getChildFragmentManager();

    }

}
