/*
 * Handles a back press by popping the fragment back stack when it holds at least one entry,
 * returning whether the press was consumed.
 */
package com.vellenex.visonicalerts.utils;

import android.support.v4.app.FragmentManager;

public class NavigationUtils {

    private NavigationUtils() {
    }

    public static boolean handleBackButton(FragmentManager fragmentMgr) {
        final boolean isHandled;
        if (fragmentMgr.getBackStackEntryCount() >= 1) {
            fragmentMgr.popBackStack();
            isHandled = true;
        } else {
            isHandled = false;
        }
        return isHandled;
    }

}
