/*
 * Holds the single mode ALL, sent inside DisableSirensModeWrapper.
 */
package com.vellenex.visonicalerts.data.model;

public enum DisableSirensMode {
    ALL
}
