/*
 * Loads the alarm list through a list data manager, keeps a filtered list set by callers, and
 * sends requests to mute or enable sirens. The anonymous processor only decides which service call
 * fills the list. Each siren request first calls loadStarted, then enqueues a shared status
 * callback bound to this manager. The variants that take a callback also pass on the process token
 * on success, or the manager's error message on failure, after the base handling runs.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.DisableSirensMode;
import com.vellenex.visonicalerts.data.model.DisableSirensModeWrapper;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.utils.Callback;

import java.util.ArrayList;

public class AlarmsDataManager extends ListDataManager<Alarm> {
    public AlarmsDataManager(Context context, LoginPrefs loginPrefs) {
        super(context, loginPrefs, new ServiceCallProcessor<Alarm>(Alarm.class) {
            @Override
            public void onServiceCall(VellenexService service, SimpleListCallback<Alarm> callback) {
                service.alarms().enqueue(callback);
            }
        });
    }

    public ArrayList<Alarm> getSaveData() {
        // Returns a copy, so callers can filter it without changing the loaded list. Before any
        // data has loaded, it returns an empty list instead of null.
        return getData() != null ? new ArrayList<>(getData()) : new ArrayList<Alarm>();
    }

    public void setSaveData(ArrayList<Alarm> filteredAlarms) {
        // Stores the caller's list object itself, not a copy.
        mFilteredData = filteredAlarms;
    }

    public void muteSirens() {
        loadStarted();
        getVellenexService().disableSiren(new DisableSirensModeWrapper(DisableSirensMode.ALL)).enqueue(new BaseStatusDataManager.BaseCallback<ProcessTokenResponse>(this));
    }

    public void muteSirens(final Callback<String> callback) {
        loadStarted();
        // Mutes every siren with mode ALL; the base callback gets this manager so the result
        // reaches its shared state.
        getVellenexService().disableSiren(new DisableSirensModeWrapper(DisableSirensMode.ALL)).enqueue(new BaseStatusDataManager.BaseCallback<ProcessTokenResponse>(this) {
            @Override
            protected void success(ProcessTokenResponse data) {
                // The base handling runs before the caller is given the token.
                super.success(data);
                callback.success(data.getProcessToken());
            }

            @Override
            protected void failure() {
                super.failure();
                // The message is read after super.failure(), so it holds whatever value the base
                // failure handling left.
                callback.failed(AlarmsDataManager.this.mErrorMessage);
            }
        });
    }

    public void enableSirens(final Callback<String> callback) {
        loadStarted();
        // Unlike muting, activation sends no mode argument.
        getVellenexService().activateSiren().enqueue(new BaseStatusDataManager.BaseCallback<ProcessTokenResponse>(this) {
            @Override
            protected void success(ProcessTokenResponse data) {
                super.success(data);
                callback.success(data.getProcessToken());
            }

            @Override
            protected void failure() {
                super.failure();
                callback.failed(AlarmsDataManager.this.mErrorMessage);
            }
        });
    }
}
