/*
 * Exposes a single integer id for the implementing object.
 */
package com.vellenex.visonicalerts.ui.adapter.interfaces;

public interface Identifyiable {

    int getId();
}
