/*
 * Drives a three-stage screen that switches a panel into a device-list change mode and waits for
 * the changed device to show up. In stage one, the first tap on the action button makes the
 * subclass send the mode request, and the process result comes back as a local broadcast that is
 * handed to the subclass. The nested data manager keeps each request's process token with its
 * mode, so it can turn a status update into onModeChanged or onModeChangeFailed. A success
 * advances to stage two, and a failure is retried up to five times. Stage two polls the device
 * list every second against the snapshot taken at attach time until the subclass's
 * findActiveDevice returns a device, and then stage three is shown on the handler's thread.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.ListDataManager;
import com.vellenex.visonicalerts.data.datamanager.SmartHomeDevicesDataManager;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceShortDescription;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.ui.fragments.BaseFragment;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.Callback;

import io.realm.Realm;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public abstract class ModifySmartHomeDeviceListFragment
    extends BaseFragment
    implements MainActivity.BackButtonListener {
    
    private static final String TAG = "ZWave+ModifySmartHome";

    @BindView(R.id.done_text)
    protected TextView mActionButton;

    @BindView(R.id.enroll_fragment_main_image_view)
    protected ImageView mImageView;

    @BindView(R.id.enroll_fragment_hint_text)
    protected TextView mHintText;

    @BindView(R.id.enroll_fragment_stage_index_indicator_two)
    protected View mStageTwoIndicator;

    @BindView(R.id.enroll_fragment_stage_index_indicator_three)
    protected View mStageThreeIndicator;

    @BindView(R.id.enroll_fragment_view_stub_for_stage_3)
    protected ViewStub mViewStub;

    /**
     * Set once the start request has been issued. onDetach pairs it with mModifyListCompleted to
     * decide whether the panel must be told to cancel.
     */
    private boolean mChangeModeActivationSent;

    protected ModifySmartHomeDeviceListDataManager mDataManager;

    /**
     * Snapshot of the device list taken in onAttach. It stays null until that asynchronous load
     * succeeds, and each stage-two poll compares against it.
     */
    private Set<SmartHomeDeviceShortDescription> mDevicesAtFragmentAttachTime;

    private Realm mRealm;

    private BroadcastReceiver mEventBusReceiver;

    private IntentFilter mEventBusFilter;

    /**
     * Number of retries already made after failed mode changes. It is never reset, so the cap of
     * five covers the whole life of the fragment instance.
     */
    private int mRetriesCount = 0;

    /**
     * Becomes true only on the handler's thread once an active device is found. After that,
     * detaching no longer cancels the process.
     */
    protected boolean mModifyListCompleted;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment. onActiveDeviceFound relies on it for view updates.
     */
    private Handler mUiThreadHandler = new Handler();
    /**
     * The most recently started poller, kept so onDetach can shut it down. It is null if stage two
     * was never reached.
     */
    private ScheduledThreadPoolExecutor mScheduledExecutor;

    @Override
    public boolean onBackButtonPressed() {
        // Removing the fragment leads to onPause and onDetach, which unregister the receiver, stop
        // polling and, if needed, cancel the panel process.
        getFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Realm is opened here and closed in onPause, so each resume is matched by exactly one
        // close.
        mRealm = Realm.getDefaultInstance();
        // A new receiver is created on every resume and unregistered in onPause, so no receiver
        // stays registered while paused.
        mEventBusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, String.format("Received event from bus => %s", intent));
                Bundle bundle = intent.getExtras();
                Log.d(TAG, String.format("Event data => %s", bundle));
                // The status and token sit in a nested bundle under ACTION_RESULT, while the
                // action type is at the top level of the extras.
                Bundle receivedData = (Bundle) bundle.get("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
                String processStatus = receivedData.getString("processStatus");
                String actionType = bundle.getString("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
                String processToken = receivedData.getString("processToken");

                onEventBusEventReceived(bundle, processStatus, actionType, processToken);
            }
        };
        // mEventBusFilter is built in onCreateView, which runs before onResume, so it is set by
        // the time it is registered here.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mEventBusReceiver, mEventBusFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRealm.close();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventBusReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach: enrollFragment");
        if (mScheduledExecutor != null) {
            mScheduledExecutor.shutdown();
        }
        // Cancels only when a start request went out and no device was found, that is, when the
        // user leaves mid-process.
        if (mChangeModeActivationSent && !mModifyListCompleted) {
            cancelActionServiceCall();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fresh data manager is created on each attach, so the token-to-mode map does not
        // outlive this attachment.
        mDataManager = new ModifySmartHomeDeviceListDataManager(context, mLoginPrefs);
        mDataManager.setModeChangedListener(new SmartHomeDevicesDataManager.OnModeChangedListener() {
            @Override
            public void onModeChanged(@SmartHomeDevicesDataManager.PanelMode int mode) {
                // Only a success for this subclass's start mode is expected, and any other mode
                // throws.
                if (mode == getActionModeStartCode()) {
                    moveToStageTwo();
                } else {
                    throw new IllegalArgumentException(
                        String.format("Mode switched to %d, but it is not supported", mode));
                }
            }

            @Override
            public void onModeChangeFailed(@SmartHomeDevicesDataManager.PanelMode int mode) {
                if (mode == getActionModeStartCode()) {
                    // The counter is checked before it is incremented, so values 0 to 4 retry
                    // (five retries in all). On the sixth failure, with the count at 5, the
                    // fragment gives up and removes itself.
                    if (mRetriesCount < 5) {
                        startActionModeServiceCall();
                        mRetriesCount++;
                        Toast.makeText(getContext(), String.format("Mode change to %d failed, RETRYING", mode), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), String.format("Mode change to %d failed, ABANDONING", mode), Toast.LENGTH_SHORT).show();
                        onBackButtonPressed();
                    }
                }
            }
        });
        // Takes the baseline list that stage-two polling diffs against.
        mDataManager.loadSmartHomeDevicesShortDescriptions(new BaseStatusDataManager.BaseCallback<List<SmartHomeDeviceShortDescription>>(mDataManager) {
            @Override
            protected void success(List<SmartHomeDeviceShortDescription> data) {
                super.success(data);
                mDevicesAtFragmentAttachTime = new HashSet<>(data);
            }
        });
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = super.onCreateView(inflater, container, savedInstanceState);
        mHintText.setText(getActionStageOneFirstText());
        mActionButton.setText(getStartActionModeButtonLabel());
        // The first tap starts the action mode and swaps the listener, so a second tap, now
        // labelled cancel, only removes the fragment. The cancel request itself is sent from
        // onDetach.
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActionMode();
                mActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackButtonPressed();
                    }
                });
            }
        });
        Toolbar toolbar = (Toolbar) inflatedView.findViewById(R.id.enroll_fragment_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });
        // Matches only process-status broadcasts in the zwave category. It is created here so
        // onResume can register with it.
        mEventBusFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        mEventBusFilter.addCategory("zwave_category");
        return inflatedView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_smart_home_devices_list;
    }

    protected void moveToStageTwo() {
        // Switching the image stops the oval animation that startActionMode started on the
        // background drawable.
        mStageTwoIndicator.setSelected(true);
        mHintText.setText(getStageTwoText());
        mImageView.setImageResource(R.drawable.push);
        ((Animatable) mImageView.getBackground()).stop();
        // A new single-thread executor is made on each call. It polls after a 1 s delay and then
        // every 1 s. It stops once an active device is found or the fragment is detached.
        final ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        // Stored so onDetach can stop polling if the user leaves before a device appears.
        mScheduledExecutor = scheduledExecutor;
        scheduledExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Each tick issues a new asynchronous request, so responses from several ticks can
                // be in flight at the same time.
                mDataManager.loadSmartHomeDevicesShortDescriptions(new BaseStatusDataManager.BaseCallback<List<SmartHomeDeviceShortDescription>>(mDataManager) {
                    @Override
                    protected void success(List<SmartHomeDeviceShortDescription> data) {
                        super .success(data);
                        SmartHomeDeviceShortDescription activeDevice = findActiveDevice(mDevicesAtFragmentAttachTime, data);
                        if (activeDevice != null) {
                            onActiveDeviceFound(activeDevice);
                            // Shutting down stops further ticks, but responses already in flight
                            // can still call onActiveDeviceFound, which is why that method guards
                            // against repeat calls.
                            scheduledExecutor.shutdown();
                        }
                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    protected void moveToStageThree() {
        mStageThreeIndicator.setSelected(true);
        mHintText.setText(getStageThreeText());
        // The stage-three image is left to the subclass, and the button then reads done while
        // still removing the fragment when tapped.
        modifyImageForStageThree();
        mActionButton.setText(R.string.done);
    }

    protected void onActiveDeviceFound(final SmartHomeDeviceShortDescription activeDevice) {
        // The device is recorded straight away in the calling thread, and the view changes are
        // posted to mUiThreadHandler.
        mActiveDeviceShort = activeDevice;
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mModifyListCompleted = true;
                // A selected indicator means stage three is already shown, so a second success
                // from overlapping polls only logs. The null check covers views that have already
                // been cleared.
                if (mStageThreeIndicator != null && !mStageThreeIndicator.isSelected()) {
                    moveToStageThree();
                } else {
                    Log.w(TAG, "concurrent \"success\" call in executor");
                }
            }
        });
    }

    private void startActionMode() {
        startActionModeServiceCall();
        // This flag is set right after the request is issued, which makes a later detach send the
        // cancel call.
        mChangeModeActivationSent = true;
        mImageView.setImageResource(R.drawable.time);
        // The background has to be an Animatable drawable for this cast, and moveToStageTwo casts
        // it the same way to stop it.
        mImageView.setBackgroundResource(R.drawable.ovals_animation);
        ((Animatable) mImageView.getBackground()).start();
        mActionButton.setText(R.string.cancel);
        mHintText.setText(getActionStageOneSecondText());
    }

    protected abstract int getActionStageOneFirstText();

    protected abstract int getActionStageOneSecondText();

    protected abstract int getStageTwoText();

    protected abstract int getStageThreeText();

    protected abstract int getStartActionModeButtonLabel();

    /**
     * Compared with the mode reported by the data manager's listener; only this value counts as
     * success or gets retried.
     */
    @SmartHomeDevicesDataManager.PanelMode
    protected abstract int getActionModeStartCode();

    protected abstract void startActionModeServiceCall();

    protected abstract void cancelActionServiceCall();

    protected abstract void modifyImageForStageThree();

    protected abstract void onEventBusEventReceived(Bundle bundle, String processStatus, String actionType, String processToken);

    /**
     * Returns the changed device by comparing the attach-time list with the latest one, or null to
     * keep polling. The first argument is null if the attach-time load has not yet succeeded.
     */
    protected abstract SmartHomeDeviceShortDescription findActiveDevice(Collection<SmartHomeDeviceShortDescription> devicesAtAttachTime, Collection<SmartHomeDeviceShortDescription> currentDevices);

    /**
     * Sends the enroll and delete mode requests, keeps each returned process token with the mode
     * it asked for, and later turns status broadcasts for those tokens into listener callbacks.
     */
    public static class ModifySmartHomeDeviceListDataManager
        extends SmartHomeDevicesDataManager {

        /**
         * Token to mode value: enroll on is 3 and off is 2, delete on is 1 and off is 0. Entries
         * are never removed.
         */
        private Map<String, Integer> mProcessTokenToModeLink = new HashMap<>();
        private SmartHomeDevicesDataManager.OnModeChangedListener mOnModeChangedListener;

        public ModifySmartHomeDeviceListDataManager(Context context, LoginPrefs loginPrefs) {
            super(context, loginPrefs);
            // Installs a processor whose service call does nothing, so no request is issued
            // through it. This class fetches its data with the explicit methods below.
            setProcessor(new ListDataManager.ServiceCallProcessor<AutomationDeviceInfoProvider>(AutomationDeviceInfoProvider.class) {
                @Override
                public void onServiceCall(VellenexService vellenexService, ListDataManager.SimpleListCallback<AutomationDeviceInfoProvider> callback) {
                    /* No-op */
                }
            });
        }

        public void smartHomeDevicesEnrollMode(final boolean enable) {
            getVellenexService().smartHomeDevicesEnrollMode(enable).enqueue(new BaseStatusDataManager.BaseCallback<ProcessTokenResponse>(this) {
                @Override
                protected void success(ProcessTokenResponse token) {
                    super.success(token);
                    final String processToken = token.getProcessToken();
                    // The token is stored before the action is posted. For example, enable=true
                    // records the token with 3, so a later "succeeded" broadcast for it reports
                    // getMode(3).
                    mProcessTokenToModeLink.put(processToken, enable ? 3 : 2);
                    ActionUtils.postStartEnrollModeAction(mLoginPrefs.getPanelId(), processToken);
                }
            });
        }

        @Override
        public void smartHomeDevicesDeleteMode(final boolean enable) {
            getVellenexService().smartHomeDevicesDeleteMode(enable).enqueue(new BaseStatusDataManager.BaseCallback<ProcessTokenResponse>(this) {
                @Override
                protected void success(ProcessTokenResponse data) {
                    super.success(data);
                    String processToken = data.getProcessToken();
                    mProcessTokenToModeLink.put(processToken, enable ? 1 : 0);
                    // Mirrors the enroll path: enable=true records 1 and false records 0 before
                    // the delete-mode action is posted.
                    ActionUtils.postStartDeleteModeAction(mLoginPrefs.getPanelId(), data.getProcessToken());
                }
            });
        }

        public void smartHomeDeviceSetLocation(final int nodeId, final int locationId) {
            getVellenexService().smartHomeDeviceSetLocation(nodeId, locationId).enqueue(new BaseStatusDataManager.BaseCallback<ResponseBody>(this) {
                @Override
                protected void success(ResponseBody data) {
                    super.success(data);
                    Log.d(TAG, String.format("success: location %d set for node %d", locationId, nodeId));
                }
            });
        }

        public void setModeChangedListener(SmartHomeDevicesDataManager.OnModeChangedListener listener) {
            mOnModeChangedListener = listener;
        }

        public void onModeChangeProcessUpdate(Bundle bundle) {
            Bundle receivedData = (Bundle) bundle.get("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
            String processStatus = (String) receivedData.get("processStatus");
            String processToken = (String) receivedData.get("processToken");
            // Tokens this manager never issued are logged and ignored. Known tokens stay in the
            // map, so each further update for the same token fires the listener again.
            if (mProcessTokenToModeLink.containsKey(processToken)) {
                Log.d(TAG, "onModeChangeProcessUpdate: processStatus = " + processStatus);
                Log.d(TAG, "onModeChangeProcessUpdate: processToken  = " + processToken);
                if (mOnModeChangedListener != null) {
                    Integer mode = mProcessTokenToModeLink.get(processToken);
                    // Any status other than exactly "succeeded", including null, is reported as a
                    // failure.
                    if ("succeeded".equals(processStatus)) {
                        mOnModeChangedListener.onModeChanged(this.getMode(mode));
                    } else {
                        mOnModeChangedListener.onModeChangeFailed(this.getMode(mode));
                    }
                }
            } else {
                Log.e(TAG, "onModeChangeProcessUpdate: irrelevant stuff");
            }
        }

        public void loadSmartHomeDevicesShortDescriptions(BaseStatusDataManager.BaseCallback<List<SmartHomeDeviceShortDescription>> callback) {
            // The caller's callback is enqueued unchanged, so the caller handles both success and
            // failure.
            getVellenexService().smartHomeDevices().enqueue(callback);
        }

        public void loadSmartHomeDeviceFullDescription(int nodeId, final Callback<SmartHomeDevice> callback) {
            getVellenexService().smartHomeDeviceInfo(nodeId).enqueue(new BaseStatusDataManager.BaseCallback<SmartHomeDevice>(this) {
                @Override
                protected void success(SmartHomeDevice data) {
                    super.success(data);
                    callback.success(data);
                }
            });
        }

        public void loadLocationInfo(final int locationId, final Callback<Location> callback) {
            getVellenexService().locations().enqueue(new BaseStatusDataManager.BaseCallback<List<Location>>(this) {
                @Override
                protected void success(List<Location> data) {
                    super.success(data);
                    // Every location with a matching id triggers the callback. If none matches,
                    // the callback is never called.
                    for (Location location : data) {
                        if (location.getLocationId() == locationId) {
                            callback.success(location);
                        }
                    }
                }
            });
        }

        public void startLoadSmartHomeDeviceFullDescription(int deviceId, final Callback<ProcessTokenResponse> callback) {
            getVellenexService().smartHomeDeviceInfoStart(deviceId).enqueue(new BaseStatusDataManager.BaseCallback<ProcessTokenResponse>(this) {
                @Override
                protected void success(ProcessTokenResponse data) {
                    super.success(data);
                    callback.success(data);
                }

                @Override
                protected void failure() {
                    // Unlike the other loaders here, failure is also forwarded, so the caller
                    // always hears back after the request completes.
                    super.failure();
                    callback.failed("cannot start load smart home device info");
                }
            });
        }
    }

    /**
     * Set in onActiveDeviceFound and null until then. Subclasses read it in stage three.
     */
    protected SmartHomeDeviceShortDescription mActiveDeviceShort;

}
