package com.vellenex.visonicalerts.utils;

import com.vellenex.visonicalerts.ui.VellenexApplication;

/**
 * Used for operations that require access to the VellenexApplication class.
  */
public interface ApplicationAwareFunction {

    /**
     * Execute function that requires access to {@link com.vellenex.visonicalerts.ui.VellenexApplication} object.
     * @param app VellenexApplication object
     */
    void execute(VellenexApplication app);
}
