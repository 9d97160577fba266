/*
 * Dialog that adds a new panel or edits a stored one, depending on whether its arguments carry a
 * database id that resolves to a stored panel. onCreateView binds the views and creates the DAO;
 * in edit mode it also prefills the id and alias and relabels the button. onAddPanelClicked
 * validates both fields, then updates or creates the record, hides the keyboard, signals the
 * target fragment and dismisses. The click handler relies on the DAO and mPanelStatus that
 * onCreateView sets.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.dao.PanelStatusDAO;
import com.vellenex.visonicalerts.data.dao.RealmPanelStatusDAO;
import com.vellenex.visonicalerts.data.databasemodel.PanelStatus;
import com.vellenex.visonicalerts.utils.Utils;

public class AddEditPanelDialogFragment extends DialogFragment {
    /**
     * Upper bound on the panel id's length; a 26-character id fails validation with the format
     * error.
     */
    public static final int MAX_PANEL_ID_LENGTH = 25;

    @BindView(R.id.add_panel_button)
    Button addPanelButton;

    @BindView(R.id.panelId)
    TextView panelId;
    @BindView(R.id.panelIdLayout)
    TextInputLayout panelIdLayout;

    @BindView(R.id.panelAliasLayout)
    TextInputLayout panelAliasLayout;

    @BindView(R.id.panelAlias)
    TextView panelAlias;


    private Unbinder mUnBinder;

    private PanelStatusDAO panelStatusDAO;
    /**
     * Non-null only in edit mode; it decides whether a save updates the record or creates a new
     * one.
     */
    @Nullable
    private PanelStatus mPanelStatus;

    /**
     * Argument key for the database id of the panel to edit; if it is absent, the dialog adds a
     * new panel.
     */
    public static final String DB_PANEL_ID = "com.vellenex.visonicalerts.ui.fragments.AddEditPanelDialogFragment.DB_PANEL_ID";
    private String dbPanelId;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.add_panel);
        final Window dialogWindow = dialog.getWindow();

        if (dialogWindow != null) {
            // Shows the soft keyboard as soon as the dialog opens; onAddPanelClicked hides it
            // again after a successful save.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    @Override
    @CallSuper
    @NonNull
    public View onCreateView(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_add_edit_panel, container, false);
        mUnBinder = ButterKnife.bind(this, view);
        panelStatusDAO = new RealmPanelStatusDAO();
        Bundle bundle = getArguments();
        if (bundle != null) {
            dbPanelId = bundle.getString(DB_PANEL_ID);
            // An id that matches no stored panel leaves mPanelStatus null, so the dialog behaves
            // as an add dialog with empty fields.
            if (dbPanelId != null) {
                PanelStatus panelStatus = panelStatusDAO.getById(dbPanelId);
                if (panelStatus != null) {
                    panelId.setText(panelStatus.getPanelId());
                    panelAlias.setText(panelStatus.getPanelAlias());
                    mPanelStatus = panelStatus;
                    addPanelButton.setText(R.string.done);
                }
            }
        }
        return view;
    }

    @OnClick(R.id.add_panel_button)
    public void onAddPanelClicked(View view) {
        // Validation always runs on the current field text, so edits made in edit mode are checked
        // before the update.
        String panelIdString = panelId.getText().toString();
        String name = panelAlias.getText().toString();
        if (!isInvalidFields(panelIdString, name)) {
            if (mPanelStatus != null) {
                panelStatusDAO.updatePanelStatus(mPanelStatus.getId(), panelIdString, name);
            } else {
                panelStatusDAO.initPanel(panelIdString, name);
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(panelId.getWindowToken(), 0);
            // Notifies the target fragment with request and result codes of 0 and no data, after
            // the record is saved but before the dialog closes.
            getTargetFragment().onActivityResult(0, 0, null);
            dismiss();
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, and later checks overwrite
     * earlier errors on the same layout. For example, a blank alias first gets the
     * name-already-used error if that check matches, then the missing-alias error. A 30-character
     * id that already exists ends up showing the format error. Errors are cleared at the start so
     * that a fixed field loses its old message.
     */
    private boolean isInvalidFields(String panelIdString, String name) {
        boolean invalidFields = false;
        panelIdLayout.setError(null);
        panelAliasLayout.setError(null);

        if (Utils.isBlank(panelIdString)) {
            panelIdLayout.setError(getString(R.string.panel_id_is_missing));
            invalidFields = true;
        }
        // dbPanelId is null when adding a panel; in edit mode it is passed along with the entered
        // id to the existence check.
        if (panelStatusDAO.isPanelWithIdExists(dbPanelId, panelIdString)) {
            panelIdLayout.setError(getString(R.string.panel_already_exists));
            invalidFields = true;
        }
        if (panelStatusDAO.isPanelWithNameExists(dbPanelId, name)) {
            panelAliasLayout.setError(getString(R.string.name_already_used));
            invalidFields = true;
        }
        if (Utils.isBlank(name)) {
            panelAliasLayout.setError(getString(R.string.panel_alias_is_missing));
            invalidFields = true;
        }
        if (panelIdString.length() > MAX_PANEL_ID_LENGTH) {
            panelIdLayout.setError(getString(R.string.incorrect_panel_format));
            invalidFields = true;
        }
        return invalidFields;
    }


    @Override
    @CallSuper
    public void onDestroyView() {
        // Views are unbound after the superclass tears them down, so the bound fields are null
        // after this point.
        super.onDestroyView();
        if (mUnBinder != null) {
            mUnBinder.unbind();
        }
    }

    public static DialogFragment createInstance() {
        return new AddEditPanelDialogFragment();
    }

    @NonNull
    public static DialogFragment createInstance(String dbPanelId) {
        AddEditPanelDialogFragment fragment = new AddEditPanelDialogFragment();
        Bundle args = new Bundle();
        args.putString(DB_PANEL_ID, dbPanelId);
        fragment.setArguments(args);
        return fragment;
    }
}
