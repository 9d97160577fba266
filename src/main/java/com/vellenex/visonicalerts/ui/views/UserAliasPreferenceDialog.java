/*
 * Edits one panel user's alias and, where the account allows it, sends that user a new PIN code.
 * The user id comes from the fragment arguments, and beforeBindViews loads the matching
 * UserSettings row from a Realm instance that lives from onCreateView to onDestroyView.
 * afterBindViews wires the views, and the done button saves the alias in a local transaction
 * before it starts any PIN request. A successful request hands its process token to ActionUtils,
 * and the final process status comes back as a local broadcast handled by the receiver registered
 * in onResume. restoreUiState locks or unlocks the controls from whether a "set_user_code" action
 * is still in progress for the current panel.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.databasemodel.Process;
import com.vellenex.visonicalerts.data.databasemodel.UserSettings;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.module.functional.util.func.Try;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseDialogFragment;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.RetrofitUtils;
import com.vellenex.visonicalerts.utils.UiUtils;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAliasPreferenceDialog extends BaseDialogFragment {
    private static final String TAG = "[D]UserAlias";

    protected static final String ARG_USER_ID = "com.vellenex.visonicalerts.ui.views.UserAliasPreferenceDialog.ARG_USER_ID";


    /**
     * Stays -1 when the argument is missing, and only positive ids trigger a settings lookup.
     */
    private int userId = -1;
    private String userAlias = null;
    private EditText userAliasView;
    private EditText userPinView;
    private TextView userPinTitle;
    private View bottomSeparator;
    private TextView doneButton;

    private Realm realm;
    /**
     * Stays null when no positive user id was supplied.
     */
    private UserSettings userSettings;

    private IntentFilter busFilter;
    /**
     * A new receiver is created in each onResume, registered there and unregistered in onPause.
     */
    private BroadcastReceiver busReceiver;

    /**
     * Keeping the id in the arguments bundle lets it survive the fragment being recreated by the
     * framework.
     */
    public static UserAliasPreferenceDialog newInstance(int userId) {
        final UserAliasPreferenceDialog fragment = new UserAliasPreferenceDialog();
        Bundle args = new Bundle(1);
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every Realm query and transaction in this dialog uses this instance, and onDestroyView
        // closes it.
        realm = Realm.getDefaultInstance();

        // Only broadcasts with this action are delivered, and any category they carry must be
        // panel_setup.
        this.busFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        busFilter.addCategory("panel_setup");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected CharSequence getTitle() {
        // The user id is formatted into the title, so a missing argument shows -1.
        return getString(R.string.edit_user_info, userId);
    }

    @Override
    public void onDestroyView() {
        realm.close();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.busReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle actionResult = intent.getBundleExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
                String actionType = intent.getStringExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
                String processStatus = actionResult.getString("processStatus");

                // Broadcasts for other action types on the same filter are ignored.
                if ("set_user_code".equals(actionType)) {
                    // Runs on every status update, so the controls stay locked while the action is
                    // still tracked as in progress and unlock once it is not.
                    restoreUiState();
                    // Only a final status runs this block, and each outcome maps to one toast, the
                    // success message included.
                    Process.Status.fromString(processStatus).onFinalStatus((status) -> {
                        status.onSucceeded((msg) -> {
                            showErrorMessage(R.string.user_code_change_ok);

                        }).onFailure((msg) -> {
                            showErrorMessage(R.string.user_code_change_fail);

                        }).onServerError((msg) -> {
                            showErrorMessage(R.string.server_error);

                        }).onNetworkError((msg) -> {
                            showErrorMessage(R.string.no_internet_access);

                        }).onUnknown((msg) -> {
                            showErrorMessage(R.string.unknown);
                        });
                        // Cleared after any final outcome, so a retry needs the PIN typed again.
                        userPinView.setText("");
                    });
                }
            }
        };

        // The receiver is registered before restoreUiState, so a status that finished while the
        // dialog was paused is still reflected in the controls.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(busReceiver, busFilter);
        restoreUiState();
        dispatchPanelConnectionStateRequest();
    }

    /**
     * Connection changes do not alter this UI, because isConnected is checked only when a PIN is
     * sent.
     */
    @Override
    protected void onPanelConnectionStateChanged(boolean isPanelConnected) {
    }

    final void showErrorMessage(@StringRes int msgId) {
        Toast.makeText(getActivity(), msgId, Toast.LENGTH_LONG).show();
    }

    final void restoreUiState() {
        // Progress is tracked per panel id, so a pending action on another panel does not lock
        // this dialog.
        final String panelId = mLoginPrefs.getPanelId();

        // check if set user code already in progress
        final boolean isInProgress = ActionUtils.isActionInProgress("set_user_code", panelId);
        doneButton.setEnabled(!isInProgress);
        // The button blinks while the action is in progress and the blink stops otherwise.
        UiUtils.animateBlinkView(doneButton, isInProgress);
        doneButton.setEnabled(!isInProgress);
        userAliasView.setEnabled(!isInProgress);
        userPinView.setEnabled(!isInProgress);
    }


    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so no status is handled while the dialog is
        // paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(busReceiver);
        super.onPause();
    }


    @Override
    protected void beforeBindViews(View view) {
        super.beforeBindViews(view);

        Bundle args = getArguments();
        if (args != null) {
            this.userId = args.getInt(ARG_USER_ID, -1);

            if (userId > 0) {
                // The lookup is keyed on both user id and the logged-in panel id.
                userSettings = realm.where(UserSettings.class).equalTo("id", userId).equalTo("panelId", mLoginPrefs.getPanelId()).findFirst();
                userAlias = userSettings.getAlias();
            }
        }
    }

    @Override
    protected void afterBindViews(View view) {
        super.afterBindViews(view);

        this.userAliasView = (EditText) view.findViewById(R.id.userAlias);
        this.userPinView = (EditText) view.findViewById(R.id.userPin);
        this.userPinTitle = (TextView) view.findViewById(R.id.userPinTitle);
        this.doneButton = (TextView) view.findViewById(R.id.done_text);
        this.bottomSeparator = view.findViewById(R.id.bottomSeparator);

        // do not show userPinView if restV4 not supported
        // or user is not Master
        // or PC1 panel
        boolean isUserPinInvisible = !mLoginPrefs.isRestV4Supported()
                || !mLoginPrefs.isMasterUser()
                || mLoginPrefs.isPanelInfoAvailable() && mLoginPrefs.isPc1Panel();
        if (isUserPinInvisible) {
            userPinView.setVisibility(View.GONE);
            userPinTitle.setVisibility(View.GONE);
            bottomSeparator.setVisibility(View.GONE);
        }


        // With no loaded alias the field starts empty.
        if (userAlias != null) {
            userAliasView.setText(userAlias);
        }

        doneButton.setOnClickListener((v) -> {

            final String alias = userAliasView.getText().toString();
            // A whitespace-only alias is rejected, but a valid alias is stored untrimmed, so " Bob
            // " keeps its spaces.
            if (!alias.trim().isEmpty()) {
                // The alias is committed before any PIN request, so it persists even if the PIN
                // change later fails.
                realm.executeTransaction(r -> userSettings.setAlias(alias));

                String pinCode = userPinView.getText().toString().trim();
                // An empty PIN closes the dialog after saving only the alias. Otherwise the dialog
                // stays open and waits for the result.
                if (!pinCode.isEmpty()) {
                    sendPinCodeToServer(pinCode);
                } else {
                    onBackButtonPressed();
                }
            } else {
                Toast.makeText(getActivity(), R.string.user_alias_cant_be_empty, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendPinCodeToServer(String pinCode) {
        // check connection state
        if (!isConnected()) {
            // The controls are not locked on this path, and the alias has already been saved.
            showErrorMessage(R.string.panel_not_connected_message);
            return;
        }

        // turn doneButton into blink state
        UiUtils.animateBlinkView(doneButton, true);
        // and disable it, userAliasView and userPinView
        doneButton.setEnabled(false);
        // The controls stay locked until the broadcast receiver or one of the error paths below
        // calls restoreUiState.
        userAliasView.setEnabled(false);
        userPinView.setEnabled(false);

        // send pin to server
        BaseDataManager.initVellenexService(mLoginPrefs).setUserCode(userSettings.getId(), pinCode)
                .enqueue(new Callback<ProcessTokenResponse>() {

                    @Override
                    public void onResponse(Call<ProcessTokenResponse> call, Response<ProcessTokenResponse> resp) {

                        if (resp.isSuccessful()) {
                            final String currentPanelId = mLoginPrefs.getPanelId();
                            // On success nothing is unlocked here. The posted action marks the
                            // change as in progress, and the receiver unlocks once the process
                            // reaches a final status.
                            ActionUtils.postSetUserCodeAction(currentPanelId, resp.body().getProcessToken());

                        } else if (isAdded()) {
                            // Parsing the error body may itself fail, in which case the generic
                            // server error is shown. Both paths unlock the controls. A dialog
                            // closed meanwhile shows nothing.
                            Try.ofFailable(() -> RetrofitUtils.parseErrorMessage(resp.errorBody()))
                                    .onSuccess((msg) -> {
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                        restoreUiState();

                                    }).onFailure((t) -> {
                                        showErrorMessage(R.string.server_error);
                                        restoreUiState();
                                    });
                        }
                    }

                    @Override
                    public void onFailure(Call<ProcessTokenResponse> call, Throwable t) {
                        // A dialog closed meanwhile shows nothing.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            restoreUiState();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutToInflateResId() {
        // This layout must provide userAlias, userPin, userPinTitle, done_text and
        // bottomSeparator, which afterBindViews looks up.
        return R.layout.dialog_edit_user_info;
    }

    @Override
    protected int getMainIconResId() {
        return R.drawable.ic_person_64dp;
    }
}
