/*
 * Shows a list of logout choices; each one clears the stored login through mLoginPrefs.login(null)
 * and pops the back stack to the user_code_state entry. The item constants must match the order of
 * R.array.logout_items, since which is the tapped item's index.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

public class LogoutDialogFragment extends DialogFragment {

    public static final int LOGOUT_ITEM = 0;
    public static final int SIGN_OUT_ITEM = 1;
    public static final int QUIT_ITEM = 2;

    protected LoginPrefs mLoginPrefs;

    @CallSuper @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Preferences are fetched on attach so they are ready before any list item is tapped.
        mLoginPrefs = LoginPrefs.getInstance(getActivity());
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LogoutDialog);
        builder.setItems(R.array.logout_items, (dialog, which) -> {
            switch (which) {
                case LOGOUT_ITEM:
                    mLoginPrefs.login(null);
                    // Flag 0 pops down to user_code_state but keeps that entry, while the other
                    // two choices also remove it. Quitting also moves the task to the back.
                    getActivity().getSupportFragmentManager().popBackStack("user_code_state", 0);
                    break;
                case SIGN_OUT_ITEM:
                    mLoginPrefs.login(null);
                    getActivity().getSupportFragmentManager().popBackStack("user_code_state", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                case QUIT_ITEM:
                    mLoginPrefs.login(null);
                    getActivity().getSupportFragmentManager().popBackStack("user_code_state", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().moveTaskToBack(true);
                    break;
        }});
        // Cancel has no listener, so it only closes the dialog and leaves the login unchanged.
        builder.setNegativeButton(getString(R.string.cancel), null);
        return builder.create();
    }
}
