/*
 * Looks up a Location model by its integer id.
 */
package com.vellenex.visonicalerts.ui.adapter.interfaces;

import com.vellenex.visonicalerts.data.model.Location;

public interface LocationProvider {
    Location getLocation(int id);
}
