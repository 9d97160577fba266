/*
 * Puts a DisableSirensMode under the mode key of a request body.
 */
package com.vellenex.visonicalerts.data.model;

public class DisableSirensModeWrapper {
    public DisableSirensMode mode;

    public DisableSirensModeWrapper(DisableSirensMode mode) {
        this.mode = mode;
    }
}
