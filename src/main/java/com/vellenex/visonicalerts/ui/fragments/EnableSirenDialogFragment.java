/*
 * Dialog where the user slides to turn on the panel's sirens or taps a button to mute them, for
 * the panel id held in LoginPrefs; the requests themselves go to the parent AlarmsParentFragment.
 * Listeners and a local broadcast receiver are set up in onResume and removed in onPause. Every
 * request callback, and every broadcast about an enable_siren or disable_siren action, calls
 * restoreUiState. That method reads the siren state and any pending actions again, then sets the
 * enabled flags, the ripple and the pulsing fade animations. onCreateView binds the views and
 * onDestroyView releases them.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlarmsParentFragment;
import com.vellenex.visonicalerts.ui.views.RippleView;
import com.vellenex.visonicalerts.ui.views.SlideToEnableView;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.Callback;
import com.vellenex.visonicalerts.utils.PanelStatusUtils;
import com.vellenex.visonicalerts.utils.UiUtils;

public class EnableSirenDialogFragment extends DialogFragment {

    @BindView(R.id.disable_siren_button)
    Button disableSirenButton;

    @BindView(R.id.enable_sirens_slider)
    SlideToEnableView slideToEnableView;

    @BindView(R.id.siren_enabled_ripple_view)
    RippleView rippleView;

    /**
     * Built in onCreateView and used by the registration in onResume; busReceiver is created again
     * on each resume and removed in onPause.
     */
    private IntentFilter busFilter;
    private BroadcastReceiver busReceiver;

    private Unbinder mUnBinder;
    protected LoginPrefs mLoginPrefs;
    protected UiUtils mUiUtils;

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // LoginPrefs is read on every later check, so the panel id is never cached in this class.
        mLoginPrefs = LoginPrefs.getInstance(getActivity());
        mUiUtils = new UiUtils(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // requestFeature has to run before the dialog gets its content, so it runs here, before
        // onCreateView's layout is attached.
        if(window != null) {
            // request a window without a title
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    @CallSuper
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enable_siren, container, false);

        // Keep the unbinder so onDestroyView can clear the view fields.
        mUnBinder = ButterKnife.bind(this, view);

        busFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        // Intents with this action match if they carry this category or no category at all.
        busFilter.addCategory("panel_state_actions");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends an enable request only if no enable action is pending and the siren is not already
        // on; otherwise the slide is ignored.
        slideToEnableView.setOnEnabledListener(() -> {
            if(!ActionUtils.isActionInProgress("enable_siren", mLoginPrefs.getPanelId()) && !PanelStatusUtils.isSirenEnabled(mLoginPrefs.getPanelId())){
                ((AlarmsParentFragment)getParentFragment()).enableSirens(new Callback<String>() {
                    @Override
                    public void success(String processToken) {
                        // Posted before restoreUiState, which reads ActionUtils's in-progress
                        // state for this panel.
                        ActionUtils.postEnableSirenAction(mLoginPrefs.getPanelId(), processToken);
                        restoreUiState();
                    }

                    @Override
                    public void failed(String mErrorMessage) {
                        // On failure the error text is shown and the controls are put back in line
                        // with the current state.
                        Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_LONG).show();
                        restoreUiState();
                    }
                });
            }
        });

        disableSirenButton.setOnClickListener(v -> {
            // Under REST v3 the button is disabled at once, so repeated taps do nothing until
            // restoreUiState enables it again. If a disable action is already pending, no request
            // is sent and the button stays disabled.
            if(mLoginPrefs.isRestV3Supported()){
                v.setEnabled(false);
                if(!ActionUtils.isActionInProgress("disable_siren", mLoginPrefs.getPanelId())){
                    ((AlarmsParentFragment)getParentFragment()).muteSirens(new Callback<String>() {
                        @Override
                        public void success(String processToken) {
                            ActionUtils.postDisableSirenAction(mLoginPrefs.getPanelId(), processToken);
                            restoreUiState();
                        }

                        @Override
                        public void failed(String mErrorMessage) {
                            Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_LONG).show();
                            restoreUiState();
                        }
                    });
                }
            }else {
                ((AlarmsParentFragment)getParentFragment()).muteSirens();
            }
            ((MainActivity)getActivity()).updateLastActivityTime();
        });

        busReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle actionResult = intent.getBundleExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
                String actionType = intent.getStringExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
                String processStatus = actionResult.getString("processStatus");
                // Status broadcasts for other action types are ignored; a siren action refreshes
                // the UI and also shows a toast when its status is server_error.
                if("enable_siren".equals(actionType) || "disable_siren".equals(actionType)){
                    restoreUiState();
                    if("server_error".equals(processStatus)){
                        Toast.makeText(getActivity(), R.string.cannot_enable_siren, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // Local broadcasts reach only receivers in this app process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(busReceiver, busFilter);

        // Syncs the controls with any change that happened while paused.
        restoreUiState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener stops slides from sending requests while paused.
        slideToEnableView.setOnEnabledListener(null);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(busReceiver);
    }

    private void restoreUiState(){
        // Skipped while the fragment is being removed.
        if(!isRemoving()){
            boolean sirenEnabled = PanelStatusUtils.isSirenEnabled(mLoginPrefs.getPanelId());
            boolean enableSirensRunning = ActionUtils.isActionInProgress("enable_siren", mLoginPrefs.getPanelId());
            boolean disableSirensRunning = ActionUtils.isActionInProgress("disable_siren", mLoginPrefs.getPanelId());

            // Example: siren off and nothing pending gives button enabled and slider
            // setEnabled(false); siren off with enable pending gives slider setEnabled(true) and
            // the slider pulses.
            disableSirenButton.setEnabled(!disableSirensRunning);
            slideToEnableView.setEnabled(sirenEnabled || enableSirensRunning);

            /*
             * Update ripple view
             */
            if(sirenEnabled){
                rippleView.startAnimation();
            }else{
                rippleView.stopAnimation();
            }

            /*
             * Update disableSirenButton view
             */
            Animation disableSirenAnimation = disableSirenButton.getAnimation();

            if(disableSirensRunning){
                // A new pulse starts only when none is running, so repeated refreshes don't
                // restart it. The fade goes from 1.0 to 0.5 alpha over 500 ms and reverses
                // forever, so one full pulse takes 1 s.
                if(disableSirenAnimation == null || !disableSirenAnimation.hasStarted()){
                    AlphaAnimation anim=new AlphaAnimation(1.0f, 0.5f);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setDuration(500);
                    disableSirenButton.startAnimation(anim);
                }
            }else{
                if(disableSirenAnimation != null){
                    // Alpha is set back to 1 and the animation cleared so the button does not stay
                    // half-faded.
                    disableSirenAnimation.reset();
                    disableSirenAnimation.cancel();
                    disableSirenButton.setAlpha(1f);
                    disableSirenButton.setAnimation(null);
                }
            }

            /*
             * Update slideToEnableView view
             */
            Animation enableSirenAnimation = slideToEnableView.getAnimation();

            // Same pulse logic as for the button, driven by a pending enable action.
            if(enableSirensRunning){
                if(enableSirenAnimation == null || !enableSirenAnimation.hasStarted()){
                    AlphaAnimation anim=new AlphaAnimation(1.0f, 0.5f);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setDuration(500);

                    slideToEnableView.startAnimation(anim);
                }
            }else{
                if(enableSirenAnimation != null){
                    enableSirenAnimation.reset();
                    enableSirenAnimation.cancel();
                    slideToEnableView.setAlpha(1f);
                    slideToEnableView.setAnimation(null);
                }
            }
        }
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView makes a new unbinder, so each bind gets one unbind.
        if(mUnBinder != null)
            mUnBinder.unbind();
    }

    /**
     * No arguments are passed; the dialog reads all of its state from LoginPrefs and the utility
     * classes.
     */
    public static DialogFragment createInstance() {
        return new EnableSirenDialogFragment();
    }
}
