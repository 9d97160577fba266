package com.vellenex.visonicalerts.ui.views;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment;

import java.util.Calendar;

/**
 * Time dialog starting at now, in the user's 12 or 24 hour setting. The picked time goes to the
 * target fragment's onActivityResult with RESULT_TIME and the ARG_HOUR_OF_DAY and ARG_MINUTE
 * extras.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Intent data = new Intent()
                .putExtra(PanelDateTimeFragment.ARG_HOUR_OF_DAY, hourOfDay)
                .putExtra(PanelDateTimeFragment.ARG_MINUTE, minute);
        getTargetFragment().onActivityResult(getTargetRequestCode(), PanelDateTimeFragment.RESULT_TIME, data);
    }
}
