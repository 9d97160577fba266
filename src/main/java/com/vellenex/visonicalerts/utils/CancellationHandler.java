/*
 * Holds a cancel flag that nothing in the class clears once set.
 */
package com.vellenex.visonicalerts.utils;

public class CancellationHandler {
    private boolean isCanceled;

    public void cancel() {
        this.isCanceled = true;
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
