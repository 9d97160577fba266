/*
 * Screen for either enrolling a new PGM device under a chosen parent container and port, or
 * editing an existing one's icon, comment and location. onViewCreated picks the mode from the
 * arguments, fills the spinners, locations and icon picker through
 * BaseAutomationDevicesDataManager, and wires the done button to write the changes. A new
 * enrollment finishes asynchronously: a local broadcast receiver, registered from onResume to
 * onPause, watches for the final "enroll_device" process status and then leaves the screen or
 * reports failure. The nested adapter shows one selectable tile per HomeAutomationDeviceIcon and
 * reports the chosen icon back to the fragment.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.BaseAutomationDevicesDataManager;
import com.vellenex.visonicalerts.data.model.AutomationDeviceParent;
import com.vellenex.visonicalerts.data.model.Location;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome.DeviceLocationHelper;
import com.vellenex.visonicalerts.ui.models.HomeAutomationDeviceIcon;
import com.vellenex.visonicalerts.ui.views.ComplexSpinnerWithHint;
import com.vellenex.visonicalerts.ui.views.SpinnerWithHint;
import com.vellenex.visonicalerts.utils.Callback;
import com.vellenex.visonicalerts.utils.UiUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EnrollEditPgmFragment extends BaseEnrollDeviceFragment {
    private static final String TAG = EnrollEditPgmFragment.class.getSimpleName();
    private static final String PROGRESS_DIALOG = "PROGRESS_DIALOG";
    private static final int DEFAULT_LOCATION_ID = 0;
    private static final int NO_PORT_SELECTED = -1;

    @BindView(R.id.enroll_pgm_select_icon_layout)
    RecyclerView mSelectIconRecyclerView;

    @BindView(R.id.location_value_text)
    TextView mDeviceLocationText;

    @BindView(R.id.location_parent_container)
    View mLocationParentContainer;

    @BindView(R.id.comment_value_text)
    EditText mDeviceCommentText;

    @BindView(R.id.done_text)
    View mDoneButton;

    @BindView(R.id.enroll_automation_device_parent_device_spinner)
    ComplexSpinnerWithHint<AutomationDeviceParent> mParentSpinner;

    @BindView(R.id.enroll_automation_device_parent_device_port_spinner)
    SpinnerWithHint<Integer> mPortSpinner;

    /**
     * Zone of the selected parent container; combined with mIdPrefix and mIdPort into the enrolled
     * device id.
     */
    private int mIdZone;
    /**
     * Port of the selected parent, or NO_PORT_SELECTED until the user picks one; the done button
     * refuses to enroll while it is unset.
     */
    private int mIdPort;

    /**
     * Starts as the UNKNOWN type's prefix, which the done button treats as "no container chosen
     * yet".
     */
    private String mIdPrefix;
    private boolean mIsEditDevice;

    private Collection mLocations;
    private DeviceLocationHelper mLocationHelper;
    private BaseAutomationDevicesDataManager mDataManager;

    /**
     * Zone the device is enrolled into or edited at; it comes from the arguments, and choosing a
     * MAINBOARD parent overrides it with 1.
     */
    private int mDeviceZoneId;
    /**
     * Position in HomeAutomationDeviceIcon.values() of the chosen icon; it stays 0 until the
     * adapter's listener fires, which matches the adapter's default selection.
     */
    private int mSelectedIconIndex;

    private Realm mRealm;

    private IntentFilter mEventBusFilter;
    private BroadcastReceiver mEventBusReceiver;

    public EnrollEditPgmFragment() {
        mIdPrefix = AutomationDeviceParent.Type.UNKNOWN.enrolledPgmIdPrefix;
        mIdPort = NO_PORT_SELECTED;
    }

    @Override
    protected int getTitleResId() {
        return R.string.add_new_pgm;
    }

    @Override
    protected int getMainIconResId() {
        return R.drawable.device_type_unknown_big;
    }

    @Override
    protected int getLayoutToInflateResId() {
        return R.layout.enroll_pgm_inflated_controls;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Edit mode is chosen only by the presence of the zone key, not by its value.
        mIsEditDevice = getArguments().containsKey("DEVICE_TO_EDIT_ZONE_ID");

        progressDialog.show(getFragmentManager(), PROGRESS_DIALOG);

        if (mIsEditDevice) {
            // In edit mode the container and port rows are hidden, because only icon, comment and
            // location can change.
            UiUtils.setChildViewsVisibility(View.GONE, view, R.id.container_layout, R.id.divider_after_container_layout, R.id.port_layout, R.id.divider_after_port_layout);
        }

        mDataManager = new BaseAutomationDevicesDataManager(getContext(), mLoginPrefs);

        // Registered before any loading request below, so a finished load is not missed.
        mDataManager.addCallbacks(new DataLoadingSubject.DataLoadingCallbacks() {
            @Override
            public void dataStartedLoading() {
            }

            @Override
            public void dataFinishedLoading() {
                progressDialog.dismiss();
                // The callback removes itself, so the spinner setup below runs at most once for
                // this data manager.
                mDataManager.removeCallbacks(this);

                if (!mIsEditDevice) {
                    List<AutomationDeviceParent> automationDeviceParents = mDataManager.getAutomationDeviceParents();
                    mParentSpinner.setItems(automationDeviceParents);

                    mParentSpinner.setOnItemClickedListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView adapterView, View view, int position, long l) {
                            AutomationDeviceParent selectedParent = mParentSpinner.getSelection().second;
                            // Choosing a parent replaces the UNKNOWN prefix, which clears the
                            // "select container" check on the done button.
                            mIdPrefix = selectedParent.getAutomationParentType().enrolledPgmIdPrefix;
                            mIdZone = selectedParent.getZone();

                            if (selectedParent.getAutomationParentType() == AutomationDeviceParent.Type.MAINBOARD) {
                                // Example: a MAINBOARD parent always gives zone 1, while any other
                                // parent type takes SUGGESTED_DEVICE_ZONE_ID from the arguments.
                                mDeviceZoneId = 1;
                            } else {
                                mDeviceZoneId = getArguments().getInt("SUGGESTED_DEVICE_ZONE_ID");
                            }

                            // A new parent invalidates any earlier port choice, so the port is
                            // reset and the port list is rebuilt from this parent's available
                            // ports.
                            mIdPort = NO_PORT_SELECTED;
                            List<Integer> allAvailablePorts = selectedParent.getAllAvailablePorts();
                            mPortSpinner.setItems(allAvailablePorts);
                            mPortSpinner.setOnItemClickedListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView adapterView, View view, int position, long l) {
                                    // mIdPort stays unset for a new parent until a port item is clicked.
                                    mIdPort = mPortSpinner.getSelection().second;
                                }
                            });
                        }
                    });
                }
            }
        });

        mDataManager.getLocations(new Callback<List<Location>>() {
            @Override
            public void success(List<Location> locations) {
                // Copied into a fresh list before handing it to the location helper.
                mLocations = new ArrayList<>(locations);

                mLocationHelper = new DeviceLocationHelper(getContext(), mLocations, DEFAULT_LOCATION_ID) {
                    @Override
                    public void onLocationSelected(Location selectedLocation) {
                        mDeviceLocationText.setText(selectedLocation.getName());
                    }
                };

                // The helper starts at DEFAULT_LOCATION_ID; in edit mode it is moved to the
                // device's current location so the done button can detect a change.
                if (mIsEditDevice && getArguments().containsKey("DEVICE_TO_EDIT_LOCATION_ID")) {
                    mLocationHelper.setSelectedLocationIndex(getArguments().getInt("DEVICE_TO_EDIT_LOCATION_ID"));
                }
            }

            @Override
            public void failed(String error) {
                Toast.makeText(getContext(), R.string.cannot_obtain_locations, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "failed: " + error);
                // Without locations the screen cannot work, so it closes after the message.
                onBackButtonPressed();
            }
        });

        if (!mIsEditDevice) {
            // The related device list feeds the parent spinner, which only add mode uses.
            mDataManager.obtainRelatedDevicesFromAllDevicesList();
        }

        // One row laid out horizontally, so the icons scroll sideways.
        mSelectIconRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1,
                                                                       GridLayoutManager.HORIZONTAL, false));

        final SelectableImageViewAdapter adapter = new SelectableImageViewAdapter();

        mSelectIconRecyclerView.setAdapter(adapter);

        // The listener is set before the edit-mode setSelectedIndex call below, so that call also
        // updates the main image and mSelectedIconIndex.
        adapter.setIconSelectedListener(new OnIconSelectedListener() {
            @Override
            public void onIconSelected(int position, HomeAutomationDeviceIcon icon) {
                mainImage.setImageResource(icon.getImageResId());
                mSelectedIconIndex = position;
            }
        });

        mDeviceZoneId = getArguments().getInt(mIsEditDevice ? "DEVICE_TO_EDIT_ZONE_ID" : "SUGGESTED_DEVICE_ZONE_ID");

        if (mIsEditDevice) {
            // Maps the stored icon id to its enum constant and selects that constant's ordinal,
            // which equals its adapter position.
            adapter.setSelectedIndex(HomeAutomationDeviceIcon.getHomeAutomationDeviceIcon(mDataManager.pgmDeviceGetIconId(mDeviceZoneId)).ordinal());
            mDeviceCommentText.setText(mDataManager.getComment(mDeviceZoneId));
        }

        mLocationParentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationHelper.createLocationSelectionDialog();
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable to write any setting while not connected to the panel
                if (!((MainFragment) getTargetFragment()).isPanelConnected()) {
                    // Nothing is written while the panel is disconnected; the check relies on the
                    // target fragment being a MainFragment.
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                } else if (mIsEditDevice) {
                    final String comment = mDeviceCommentText.getText().toString().trim();
                    // A blank or whitespace-only comment is sent as null, while an enrollment
                    // below skips the comment call entirely when blank.
                    mDataManager.smartHomeDeviceSetComment(mDeviceZoneId, comment.length() == 0 ? null : comment);
                    mDataManager.pgmDeviceSetIconId(mDeviceZoneId, HomeAutomationDeviceIcon.values()[mSelectedIconIndex].getId());
                    progressDialog.show(getFragmentManager(), PROGRESS_DIALOG);

                    // The location is written only when it differs from the one passed in the
                    // arguments.
                    if (mLocationHelper.getSelectedLocationIndex() != getArguments().getInt("DEVICE_TO_EDIT_LOCATION_ID")) {
                        mDataManager.setAutomationDeviceLocation(mDeviceZoneId, mLocationHelper.getSelectedLocationIndex());
                    }

                    // Edit mode leaves straight away without waiting for any process status.
                    onBackButtonPressed();
                } else {
                    // Checks run in order: container first, then port, so with neither chosen only
                    // the container message appears.
                    if (AutomationDeviceParent.Type.UNKNOWN.enrolledPgmIdPrefix.equals(mIdPrefix)) {
                        Toast.makeText(getContext(), R.string.select_container, Toast.LENGTH_SHORT).show();
                    } else if (mIdPort == NO_PORT_SELECTED) {
                        Toast.makeText(getContext(), R.string.select_port, Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.show(getFragmentManager(), PROGRESS_DIALOG);
                        // The dash is stripped before sending; for a prefix ABC, zone 5 and port
                        // 12 the id becomes ABC0512. The outcome arrives later through
                        // onNewBroadcastReceived.
                        mDataManager.enrollDevice(getEnrolledDeviceId().replace("-", ""),
                                                  mDeviceZoneId,
                                                  mLocationHelper.getSelectedLocationIndex());
                        final String comment = mDeviceCommentText.getText().toString().trim();

                        if (comment.length() != 0) {
                            mDataManager.smartHomeDeviceSetComment(mDeviceZoneId, comment);
                        }

                        // Comment and icon are sent for the zone right after the enroll request,
                        // without waiting for its result.
                        mDataManager.pgmDeviceSetIconId(mDeviceZoneId, HomeAutomationDeviceIcon.values()[mSelectedIconIndex].getId());
                    }
                }
            }
        });
    }

    private String getEnrolledDeviceId() {
        // %3s pads the prefix on the left to three characters, and %02d pads zone and port to at
        // least two digits; for example prefix ABC, zone 5, port 12 gives ABC-0512.
        return String.format("%3s-%02d%02d", mIdPrefix, mIdZone, mIdPort);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The filter is built here so it exists before onResume registers the receiver with it.
        mEventBusFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        mEventBusFilter.addCategory("home_automation_device_category");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        mRealm = Realm.getDefaultInstance();
        // A new receiver is created on every resume and unregistered in onPause, so none stays
        // registered while the fragment is paused.
        mEventBusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, String.format("Received event from bus => %s", intent));
                onNewBroadcastReceived(intent.getExtras());
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mEventBusReceiver, mEventBusFilter);
    }

    private void onNewBroadcastReceived(Bundle extras) {
        Log.d(TAG, "onNewBroadcastReceived() called");
        // The process result is a nested bundle holding the status and the token.
        Bundle resultBundle = (Bundle) extras.get("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
        String actionType = extras.getString("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
        String status = resultBundle.getString("processStatus");
        final String processToken = resultBundle.getString("processToken");

        // Only final statuses of "enroll_device" processes are handled; any other action or an
        // intermediate status is ignored.
        if ("enroll_device".equals(actionType) &&
            com.vellenex.visonicalerts.data.databasemodel.Process.Status.isFinalStatus(status)) {
            if ("succeeded".equals(status)) {
                // On success the data manager is told first, then the screen closes; both run on
                // the UI thread.
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mDataManager.onEnrollDeviceSucceeded();
                                onBackButtonPressed();
                            }
                        }
                );
                Log.d(TAG, "onNewBroadcastReceived: setting device location");
            } else {
                Log.e(TAG, "enroll_device process finished with error for process = " + processToken);
                // On failure the screen stays open with the progress dialog dismissed, so the user
                // can try again.
                Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialogIfNeeded();
                                mDataManager.onEnrollDeviceFailed();
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the Realm opened in onResume and unregisters the receiver registered there,
        // keeping the two calls paired.
        mRealm.close();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventBusReceiver);
        super.onPause();
    }

    /**
     * Shows every HomeAutomationDeviceIcon, one per position, with position equal to the
     * constant's ordinal; exactly one tile is marked selected, starting with index 0.
     */
    static class SelectableImageViewAdapter extends RecyclerView.Adapter<SelectableImageViewHolder> {
        private int mSelectedIndex = 0;

        /**
         * These hold color resource ids, resolved to colors on each bind.
         */
        private static int activeItemForegroundColor = R.color.home_automation_device_active_state_foreground_color;

        private static int inactiveItemForegroundColor = R.color.home_automation_device_inactive_state_foreground_color;

        private OnIconSelectedListener mListener;

        private SelectableImageViewAdapter() {
        }

        @Override
        public SelectableImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectableImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_image_view_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final SelectableImageViewHolder holder, int position) {
            // The icon, selection state and click listener all come from this position, so
            // rebinding after a selection change restyles the tile.
            final int adapterPosition = holder.getAdapterPosition();
            final HomeAutomationDeviceIcon icon = HomeAutomationDeviceIcon.values()[adapterPosition];

            holder.imageView.setImageResource(icon.getImageResId());
            final boolean isSelected = adapterPosition == mSelectedIndex;
            holder.selectionIndicator.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            // The selected tile gets the active tint, the indicator and the button background;
            // every other tile gets the inactive tint and a transparent background.
            holder.imageView.setColorFilter(holder.itemView.getContext().getResources().getColor(isSelected ? activeItemForegroundColor : inactiveItemForegroundColor));
            holder.itemView.setBackgroundResource(isSelected ? R.drawable.button_background : R.drawable.transparent_background);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the tile that is already selected does nothing, so the listener
                    // fires only on a real change.
                    if (adapterPosition != mSelectedIndex) {
                        setSelectedIndex(adapterPosition, icon);
                    }
                }
            });
        }

        private void setSelectedIndex(int position, HomeAutomationDeviceIcon icon) {
            final int oldSelectedIndex = mSelectedIndex;
            mSelectedIndex = position;
            // Both the old and the new positions are rebound, so the previous tile loses its
            // highlight and the new one gains it.
            notifyItemChanged(oldSelectedIndex);
            notifyItemChanged(mSelectedIndex);
            if (mListener != null) {
                mListener.onIconSelected(position, icon);
            }
        }

        public void setSelectedIndex(int position) {
            // Looks the icon up by position, so a position outside the enum's range throws an
            // ArrayIndexOutOfBoundsException.
            HomeAutomationDeviceIcon icon = HomeAutomationDeviceIcon.values()[position];
            setSelectedIndex(position, icon);
        }

        @Override
        public int getItemCount() {
            return HomeAutomationDeviceIcon.values().length;
        }

        public int getSelectedIndex() {
            return mSelectedIndex;
        }

        public void setIconSelectedListener(OnIconSelectedListener listener) {
            mListener = listener;
        }
    }

    /**
     * Holds the tile's image and its selection indicator, found once when the holder is created.
     */
    private static class SelectableImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View selectionIndicator;

        public SelectableImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            selectionIndicator = itemView.findViewById(R.id.selection_indicator);
        }
    }

    /**
     * Called with the adapter position and the matching icon whenever the selection changes.
     */
    interface OnIconSelectedListener {
        void onIconSelected(int position, HomeAutomationDeviceIcon icon);
    }
}
