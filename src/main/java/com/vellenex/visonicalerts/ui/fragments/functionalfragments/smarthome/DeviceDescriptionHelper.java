/*
 * Fills a smart-home device details view from a short device description, and lets the user pick a
 * location and edit a comment that are saved on request. loadFullDeviceDescription fetches the
 * full device record. If the record is incomplete, it starts a remote node-info process and keeps
 * that process's token. The broadcast receiver registered in onResume watches for that token to
 * reach a final status and then reloads. Callers must pair onResume with onPause. The node id is
 * not stored in a field; it is read back from the id text view each time it is needed.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.ModifySmartHomeDeviceListFragment;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.Callback;

import io.realm.Realm;

import java.util.Collection;

public class DeviceDescriptionHelper {
    private static final String TAG = "Zwave+DescriptionHelper";
    @BindView(R.id.id_value_text)
    TextView mDeviceIdText;
    @BindView(R.id.class_value_text)
    TextView mDeviceClassText;
    @BindView(R.id.description_value_text)
    TextView mDeviceDescriptionText;
    @BindView(R.id.location_value_text)
    TextView mDeviceLocationText;
    @BindView(R.id.location_parent_container)
    View mLocationParentContainer;
    @BindView(R.id.comment_value_text)
    EditText mDeviceCommentText;

    private final Context mContext;
    /**
     * A Handler built with no Looper uses the constructing thread's looper, so callback UI updates
     * run on the thread that created this helper.
     */
    private final Handler mUiThreadHandler = new Handler();
    private final ModifySmartHomeDeviceListFragment.ModifySmartHomeDeviceListDataManager mDataManager;
    private final IntentFilter mEventBusFilter;
    private DeviceLocationHelper mLocationHelper;
    private BroadcastReceiver mEventBusReceiver;
    private final LoginPrefs mLoginPrefs;
    /**
     * Null until a node-info process has been started. Nothing here clears it, so at most one
     * process is started per helper once a start succeeds. Broadcasts are matched against it.
     */
    private String mStartNodeInfoProcessToken;
    private Realm mRealm;

    public DeviceDescriptionHelper(View rootView, Collection<Location> locations,
                                   final SmartHomeDeviceShortDescription device) {
        // Must run before any view field is touched, because the generated binder assigns all of
        // them here.
        ButterKnife.bind(this, rootView);
        mContext = rootView.getContext();
        // Only local broadcasts with this action reach the receiver; listing the category lets
        // intents that carry it still match.
        mEventBusFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        mEventBusFilter.addCategory("zwave_category");
        // The device's locationId is handed over as the initial selection, and picking a location
        // writes its name into the location text.
        mLocationHelper = new DeviceLocationHelper(mContext, locations, device.locationId) {
            @Override
            public void onLocationSelected(Location selectedLocation) {
                mDeviceLocationText.setText(selectedLocation.getName());
            }
        };
        mLoginPrefs = LoginPrefs.getInstance(mContext);
        mDataManager = new ModifySmartHomeDeviceListFragment
                .ModifySmartHomeDeviceListDataManager(mContext, mLoginPrefs);
        mLocationParentContainer.setOnClickListener(v -> mLocationHelper.createLocationSelectionDialog());
        mDeviceIdText.setText(String.valueOf(device.nodeId));
        // Shows the raw location id until loadLocationInfo succeeds and replaces it with the
        // location's name.
        mDeviceLocationText.setText(String.valueOf(device.locationId));
        mDeviceCommentText.setText(mDataManager.smartHomeDeviceGetComment(device.nodeId));
        mDataManager.loadLocationInfo(device.locationId, new Callback<Location>() {
            @Override
            public void success(final Location result) {
                // Posting to the handler moves the text update onto the helper's thread, whatever
                // thread the callback runs on.
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceLocationText.setText(result.getName());
                    }
                });
            }

            @Override
            public void failed(String errorMessage) {
                Toast.makeText(mContext,
                        "failed to load device location info for device " + device, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onResume() {
        // onResume and onPause must alternate: this Realm instance and receiver are the ones
        // onPause closes and unregisters, and each call creates a new receiver.
        mRealm = Realm.getDefaultInstance();
        mEventBusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, String.format("Received event from bus => %s", intent));
                Bundle intentExtras = intent.getExtras();
                Log.d(TAG, String.format("Event data => %s", intentExtras));
                // Expected extras: an ACTION_RESULT bundle carrying processStatus and
                // processToken, and an ACTION_TYPE string next to it.
                Bundle actionResultExtra = (Bundle) intentExtras.get("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
                String processStatus = actionResultExtra.getString("processStatus");
                String actionType = intentExtras.getString("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
                String token = actionResultExtra.getString("processToken");
                onEventBusEventReceived(intentExtras, processStatus, actionType, token);
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mEventBusReceiver, mEventBusFilter);
    }

    /**
     * Worked flow: the first load returns an incomplete device, so a node-info process starts and
     * its token is stored. When that token's final status arrives, this method runs again. If the
     * device is still incomplete, the stored token prevents a second start.
     */
    public void loadFullDeviceDescription() {
        final int nodeId = getNodeIdFromTextView();
        mDataManager.loadSmartHomeDeviceFullDescription(nodeId, new Callback<SmartHomeDevice>() {
            @Override
            public void success(final SmartHomeDevice result) {
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceInfoTexts(result);
                        if (!SmartHomeDevicesDataManager.isDeviceDataComplete(result)) {
                            if (mStartNodeInfoProcessToken == null) {
                                startLoadFullDeviceDescription(nodeId);
                            }
                        }
                    }
                });
            }

            @Override
            public void failed(String errorMessage) {
                // nothing to do
            }
        });
    }

    public void onPause() {
        // Both fields used here are set in onResume, which must have run first.
        mRealm.close();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mEventBusReceiver);
    }

    public void setDeviceLocation() {
        // Saves the index currently held by the location helper, which changes only when the
        // dialog's Done button is pressed.
        mDataManager.smartHomeDeviceSetLocation(getNodeIdFromTextView(), mLocationHelper.getSelectedLocationIndex());
    }

    public void setDeviceComment() {
        mDataManager.smartHomeDeviceSetComment(getNodeIdFromTextView(),
                mDeviceCommentText.getText().toString());

    }

    protected int getNodeIdFromTextView() {
        // The id text was set from device.nodeId in the constructor, so it parses back to that
        // node id; any non-numeric text would throw NumberFormatException.
        return Integer.parseInt(mDeviceIdText.getText().toString());
    }

    private void updateDeviceInfoTexts(SmartHomeDevice result) {
        mDeviceClassText.setText(result.type);
        SmartHomeDevice.Product product = result.product;
        // Without product data, the description text keeps whatever it showed before.
        if (product != null) {
            mDeviceDescriptionText.setText(product.name);
        }
    }


    private void startLoadFullDeviceDescription(final int nodeId) {
        mDataManager.startLoadSmartHomeDeviceFullDescription(nodeId, new Callback<ProcessTokenResponse>() {
            @Override
            public void success(ProcessTokenResponse result) {
                // The token is stored before the action is posted, so the broadcasts that action
                // triggers can be matched against it.
                mStartNodeInfoProcessToken = result.getProcessToken();
                ActionUtils.postStartGetNodeInfoAction(mLoginPrefs.getPanelId(), mStartNodeInfoProcessToken);
            }

            @Override
            public void failed(String errorMessage) {
                Toast.makeText(mContext,
                        "failed to load full device info for device " + nodeId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onEventBusEventReceived(Bundle intentExtras, String processStatus, String actionType, String token) {
        // Broadcasts for other action types are ignored. A final status triggers a reload only
        // when its token is the one this helper started; non-final statuses are only logged.
        if ("start_get_node_info".equals(actionType)) {
            if (com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(processStatus)) {
                if (token.equals(mStartNodeInfoProcessToken)) {
                    loadFullDeviceDescription();
                }
            } else {
                Log.d(TAG,
                        String.format("non-final status update: %s:%s/%s",
                                actionType, processStatus, token)
                );
            }
        }
    }
}
