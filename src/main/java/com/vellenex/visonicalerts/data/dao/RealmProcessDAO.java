/*
 * Finds a process by its token, giving null when none matches, and changes a process's status
 * inside a write transaction on the default Realm, closing that instance afterwards.
 */
package com.vellenex.visonicalerts.data.dao;

import com.vellenex.visonicalerts.data.databasemodel.Process;

import io.realm.Realm;

public class RealmProcessDAO implements ProcessDAO {

    @Override
    public Process findProcessByToken(String processToken) {
        return Realm.getDefaultInstance().where(Process.class)
                .equalTo(Process.FIELD_PROCESS_TOKEN, processToken).findFirst();
    }

    @Override
    public void setStatusForProcess(final Process process, final String processStatus) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> process.setProcessStatus(processStatus));
        realm.close();
    }
}
