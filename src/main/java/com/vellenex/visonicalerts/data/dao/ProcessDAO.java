/*
 * Looks up a stored process by its token and changes one process's status string.
 */
package com.vellenex.visonicalerts.data.dao;

import com.vellenex.visonicalerts.data.databasemodel.Process;

public interface ProcessDAO {

    Process findProcessByToken(String processToken);

    void setStatusForProcess(Process process, String processStatus);
}
