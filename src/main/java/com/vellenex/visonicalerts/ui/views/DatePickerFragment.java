/*
 * Opens the platform DatePickerDialog at the current date. When a date is set, it puts year, month
 * and day in an Intent and passes it straight to the target fragment's onActivityResult with the
 * target request code. Only onDateSet sends a result, so dismissing the dialog sends nothing.
 */
package com.vellenex.visonicalerts.ui.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment;

import java.util.Calendar;

/**
 * Date dialog starting at today. The picked date goes to the target fragment's onActivityResult
 * with RESULT_DATE and the ARG_YEAR, ARG_MONTH (0 for January) and ARG_DAY extras.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the default time zone and locale.
        Calendar now = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Intent data = new Intent()
                .putExtra(PanelDateTimeFragment.ARG_YEAR, year)
                .putExtra(PanelDateTimeFragment.ARG_MONTH, month)
                .putExtra(PanelDateTimeFragment.ARG_DAY, dayOfMonth);
        // setTargetFragment must be called before the dialog is shown, or there is no target to
        // receive the date.
        getTargetFragment().onActivityResult(getTargetRequestCode(), PanelDateTimeFragment.RESULT_DATE, data);
    }
}
