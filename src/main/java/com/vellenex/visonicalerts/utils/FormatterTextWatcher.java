package com.vellenex.visonicalerts.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a keyfob ID with a dash after its first three characters, e.g. "3051234" as
 * "305-1234". The dash is display only; readers remove it.
 */
public class FormatterTextWatcher implements TextWatcher {

    private static final int FIRST_GROUP_LENGTH = 3;

    private final EditText mEditText;
    private boolean mIsFormatting;

    public FormatterTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text calls this watcher again; that nested call is skipped.
        if (mIsFormatting) {
            return;
        }
        String raw = s.toString().replace("-", "");
        String formatted = raw.length() > FIRST_GROUP_LENGTH
                ? raw.substring(0, FIRST_GROUP_LENGTH) + "-" + raw.substring(FIRST_GROUP_LENGTH)
                : raw;
        if (!formatted.equals(s.toString())) {
            mIsFormatting = true;
            s.replace(0, s.length(), formatted);
            mEditText.setSelection(s.length());
            mIsFormatting = false;
        }
    }
}
