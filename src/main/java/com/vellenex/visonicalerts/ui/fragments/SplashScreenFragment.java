/*
 * Shows a splash layout and pops itself off the back stack about one second after it resumes. If
 * the delay ends while the fragment is not resumed, it sets shouldPop, so the next onResume pops
 * at once instead of posting again.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.visonicalerts.R;

public class SplashScreenFragment extends Fragment {

    /**
     * Delay in milliseconds before the splash pops.
     */
    public static final int POPUP_SHOWING_TIME = 1000;
    Handler mHandler;
    boolean shouldPop = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The handler uses the main looper, so the delayed pop runs on the UI thread.
        mHandler = new Handler(context.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (shouldPop) {
            getFragmentManager().popBackStack();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        getFragmentManager().popBackStack();
                    } else {
                        shouldPop=true;
                    }
                }
            }, POPUP_SHOWING_TIME);
        }

    }
}
