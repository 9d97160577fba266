/*
 * Callbacks for the login flow: accepted PIN, panel existence check, return to login with an
 * error, last error and the user agreement.
 */
package com.vellenex.visonicalerts.ui;

import android.support.annotation.StringRes;

public interface LoginListener {
    void onPinCorrect();

    void onPanelExists(boolean exists);

    void goBackToLoginWithError(@StringRes int errorTextRes);

    int getLastErrorTextRes();

    void showUserAgreement();
}
