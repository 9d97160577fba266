/*
 * Lets the user add a new keyfob or change the partitions of an existing one, picking the mode
 * from whether the arguments carry the keyfob's zone. In add mode it offers the free zones, checks
 * the typed ID and hands the ID and zone to the target KeyfobsFragment, which does the enrollment.
 * In edit mode it fills in the fob's ID and zone, sets the partition switches from its linked
 * partitions, and sends a new partition bitmask through the target's DevicesDataManager only when
 * the mask has changed. Both paths refuse to act while the target reports the panel disconnected,
 * and both require the target fragment to be a KeyfobsFragment.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.DevicesDataManager;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.settings.UserAliasesSettingsFragment;
import com.vellenex.visonicalerts.ui.views.ZoneSpinnerWithHint;
import com.vellenex.visonicalerts.utils.Callback;
import com.vellenex.visonicalerts.utils.FormatterTextWatcher;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class EnrollEditKeyfobFragment extends BaseEnrollDeviceFragment {

    private static final String PROGRESS_DIALOG = "PROGRESS_DIALOG";

    /**
     * Accepts exactly seven digits: 30, then 0, 1, 5 or 6, then four digits; so 3051234 passes,
     * while 3021234 and 30512345 fail.
     */
    private static final Pattern ACCEPTABLE_KEYFOB_ID_PATTERN = Pattern.compile("30[0156]\\d{4}");

    /**
     * Zones that already hold a keyfob, fetched only in add mode; both the zone list and
     * isKeyfobRegistered depend on it.
     */
    private Set<Integer> mZonesWithKeyfob;
    /**
     * Maps each partition to its switch in the edit layout; used to tick the switches of the fob's
     * linked partitions.
     */
    private static final HashMap<Partition, Integer> PARTITION_TO_RELATED_SWITCH_ID_LINK = new HashMap<Partition, Integer>() {{
        put(Partition.P1, R.id.p1_switch);
        put(Partition.P2, R.id.p2_switch);
        put(Partition.P3, R.id.p3_switch);
    }};
    // Each partition switch contributes one bit to the partitions mask
    private static final HashMap<Integer, Integer> SWITCH_ID_TO_RELATED_MASK_LINK = new HashMap<Integer, Integer>() {{
        // With P1 and P3 on, the mask is 1 + 4 = 5; because each bit is distinct, the sum gives
        // the same result as a bitwise OR.
        put(R.id.p1_switch, 1);
        put(R.id.p2_switch, 2);
        put(R.id.p3_switch, 4);
    }};


    @NonNull
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Customizeable_DialogStyle);
        builder.setTitle(R.string.add_new_keyfob);
        final ZoneSpinnerWithHint zoneIdSpinner = (ZoneSpinnerWithHint) view.findViewById(R.id.zone_id_spinner);
        final EditText keyfobIdField = (EditText) view.findViewById(R.id.keyfob_id_value);
        final View doneButton = view.findViewById(R.id.done_text);

        // Edit mode: the fob's ID and zone come from the arguments and are only shown, so the
        // partitions are the only thing that can change.
        if (isEditMode()){
            final String keyfobId = getArguments().getString("KEYFOB_TO_EDIT_ID");
            final Integer keyfobZoneId = getArguments().getInt("KEYFOB_TO_EDIT_ZONE_ID");
            List<ZoneSpinnerWithHint.ZoneIdAndName> selectedItem = new LinkedList<>();
            // The spinner gets a single entry, the fob's own zone, labelled with the user alias
            // stored for that zone on the current panel.
            selectedItem.add(new ZoneSpinnerWithHint.ZoneIdAndName(keyfobZoneId, UserAliasesSettingsFragment.getUserAlias(getContext(), keyfobZoneId, mLoginPrefs.getPanelId())));
            zoneIdSpinner.setItems(selectedItem);
            zoneIdSpinner.setSelection(0);
            keyfobIdField.setText(keyfobId);
            // Passes false for the ID and zone rows, leaving the partition switches as the only
            // input the done button reads.
            UiUtils.setChildViewsState(false, view, R.id.keyfob_id_layout,
                    R.id.keyfob_id_label, R.id.keyfob_id_value,
                    R.id.zone_id_layout, R.id.zone_id_label, R.id.zone_id_spinner);
            final ArrayList<Partition> linkedPartitions = getArguments().getParcelableArrayList("KEYFOB_TO_EDIT_PARTITIONS");
            // Rebuilds the fob's current mask from its linked partitions while ticking their
            // switches; for example, [P2, P3] ticks two switches and gives 2 + 4 = 6.
            int linkedMask = 0;
            for (Partition partition : linkedPartitions) {
                final Integer switchId = PARTITION_TO_RELATED_SWITCH_ID_LINK.get(partition);
                final Switch partitionSwitch = (Switch) view.findViewById(switchId);
                partitionSwitch.setChecked(true);
                linkedMask += SWITCH_ID_TO_RELATED_MASK_LINK.get(switchId);
            }

            // This copies linkedMask into a final variable so the click lambda can capture it,
            // because linkedMask is reassigned in the loop.
            final int initialMask = linkedMask;
            doneButton.setOnClickListener(doneView -> {
                final boolean panelConnected = ((KeyfobsFragment) getTargetFragment()).
                        isPanelConnected();
                if (!panelConnected) {
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Recomputes the mask from the switches as they stand now, adding one bit per
                // ticked switch.
                int requestedMask = 0;
                for (Integer switchId : SWITCH_ID_TO_RELATED_MASK_LINK.keySet()) {
                    final Switch partitionSwitch = (Switch) view.findViewById(switchId);
                    if (partitionSwitch.isChecked()) {
                        requestedMask += SWITCH_ID_TO_RELATED_MASK_LINK.get(switchId);
                    }
                }
                // An unchanged mask needs no panel request, so the screen just closes.
                if (initialMask == requestedMask) {
                    //not toasting 'ok, i'll do nothing';
                    onBackButtonPressed();
                } else {
                    // The progress dialog is shown before the asynchronous assignPartitions call,
                    // and both callbacks post their UI work through runOnUiThread.
                    progressDialog.show(getChildFragmentManager(), PROGRESS_DIALOG);
                    ((DevicesDataManager)getKeyfobsFragment().getDataManagerInstance()).assignPartitions(keyfobZoneId, requestedMask, new Callback<ProcessTokenResponse>() {
                        @Override
                        public void success(ProcessTokenResponse result) {
                            FragmentActivity activity = getActivity();
                            // A null activity means the fragment is no longer attached, so there
                            // is nothing left to close.
                            if (activity == null){
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                onBackButtonPressed();
                            });

                        }

                        @Override
                        public void failed(String mErrorMessage) {
                            FragmentActivity activity = getActivity();
                            if (activity == null){
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                // On failure the screen stays open with the switches as the user
                                // set them, so the request can be sent again.
                                dismissProgressDialogIfNeeded();
                                Toast.makeText(activity, R.string.cannot_set_partitions, Toast.LENGTH_SHORT).show();
                            });
                        }
                    });
                }
            });
        }
        else{
            // Add mode lists only the zones from 1 up to the smaller of MAX_ZONES and the panel's
            // user count that have no keyfob yet; for example, a limit of 4 with zone 2 taken
            // offers 1, 3 and 4.
            mZonesWithKeyfob = getKeyfobsFragment().getZonesWithKeyfob();

            LoginPrefs loginPrefs = LoginPrefs.getInstance(getContext());

            final int maxZones = Math.min(KeyfobsFragment.MAX_ZONES, loginPrefs.getTotalUsersCount());

            List<ZoneSpinnerWithHint.ZoneIdAndName> zoneIdsAndNames = new ArrayList<>();
            for (int zoneId = 1; zoneId <= maxZones; zoneId++) {
                if (!mZonesWithKeyfob.contains(zoneId)) {
                    zoneIdsAndNames.add(new ZoneSpinnerWithHint.ZoneIdAndName(zoneId, UserAliasesSettingsFragment.getUserAlias(getContext(), loginPrefs, String.valueOf(zoneId))));
                }
            }
            zoneIdSpinner.setItems(zoneIdsAndNames);

            keyfobIdField.addTextChangedListener(new FormatterTextWatcher(keyfobIdField));

            doneButton.setOnClickListener(doneText -> {
                final boolean panelConnected = ((KeyfobsFragment) getTargetFragment()).
                        isPanelConnected();
                if (!panelConnected) {
                    Toast.makeText(getContext(), R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dashes are stripped before matching, so an entry shown as 305-1234 is checked as
                // 3051234.
                String keyfobId = keyfobIdField.getText().toString().replaceAll("-", "");
                // An ID that fails the pattern or is already registered marks the field with an
                // error and leaves the screen open.
                if (!ACCEPTABLE_KEYFOB_ID_PATTERN.matcher(keyfobId).matches() || isKeyfobRegistered(keyfobId)) {
                    keyfobIdField.setError(getString(R.string.unacceptable_keyfob_id));
                    ((MainActivity) getActivity()).updateLastActivityTime();
                    return;
                } else {
                    Pair<Integer, ZoneSpinnerWithHint.ZoneIdAndName> selection = zoneIdSpinner.getSelection();
                    // A null selection means no zone was chosen, so nothing is enrolled and the
                    // screen stays open.
                    if (selection == null) {
                        Toast.makeText(getContext(), R.string.select_zone, Toast.LENGTH_SHORT).show();
                        ((MainActivity) getActivity()).updateLastActivityTime();
                        return;
                    }
                    // selection.second is the ZoneIdAndName that was picked; its first field is
                    // the zone number passed on for enrollment.
                    final Integer zoneId = selection.second.first;
                    // Enrollment itself is left to the KeyfobsFragment; this screen closes right
                    // after handing off the request.
                    getKeyfobsFragment().enrollKeyfob(keyfobId, zoneId);
                    ((MainActivity) getActivity()).updateLastActivityTime();
                    onBackButtonPressed();
                }
            });
        }

    }

    /**
     * Casts the target fragment; every caller assumes this screen was opened with a
     * KeyfobsFragment as its target.
     */
    private KeyfobsFragment getKeyfobsFragment() {
        return (KeyfobsFragment) getTargetFragment();
    }

    @Override
    protected void afterBindViews(View view) {
        // Clears the main image background before the base class finishes its own view setup.
        UiUtils.setViewBackground(mainImage, null);
        super.afterBindViews(view);
    }

    /**
     * An ID counts as registered only if the target knows it and the zone recorded for it still
     * holds a keyfob; an ID tied to a zone outside mZonesWithKeyfob is accepted again.
     */
    private boolean isKeyfobRegistered(String keyfobId) {
        final Map<String, Integer> addedKeyfobsIds = getKeyfobsFragment().getAddedKeyfobsIds();
        final Integer zoneInChecking = addedKeyfobsIds.get(keyfobId);
        if (zoneInChecking == null) {
            return false;
        }
        return mZonesWithKeyfob.contains(zoneInChecking);
    }

    @Override
    protected int getTitleResId() {
        return isEditMode() ? R.string.edit_keyfob : R.string.add_new_keyfob;
    }

    /**
     * Edit mode is decided only by whether the KEYFOB_TO_EDIT_ZONE_ID argument is present; the
     * title, the layout and the onViewCreated branch all follow this test.
     */
    private boolean isEditMode() {
        return getArguments() != null &&
        getArguments().containsKey("KEYFOB_TO_EDIT_ZONE_ID");
    }

    @Override
    protected int getMainIconResId() {
        return R.drawable.keyfob_big;
    }

    @Override
    protected int getLayoutToInflateResId() {
        return isEditMode() ? R.layout.edit_keyfob_inflated_area : R.layout.enroll_keyfob_inflated_area;
    }
}
