/*
 * Fills ComplexSpinnerWithHint with zone items. Each item pairs a zone id with its name and
 * supplies the two texts a row shows: the name first and the numbered zone label second.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.adapters.ComplexSpinnerAdapter;

/**
 * Spinner of zones, each shown by its name with "Zone N" beneath.
 */
public class ZoneSpinnerWithHint extends ComplexSpinnerWithHint<ZoneSpinnerWithHint.ZoneIdAndName> {

    public ZoneSpinnerWithHint(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * first is the zone id, second its name.
     */
    public static class ZoneIdAndName extends Pair<Integer, String> implements ComplexSpinnerAdapter.ComplexDropdownCompatible {

        public ZoneIdAndName(Integer zoneId, String name) {
            super(zoneId, name);
        }

        @Override
        public String getStringRepresentation(Resources resources) {
            // The zone name is the row's primary text.
            return second;
        }

        @Override
        public String getSecondaryStringRepresentation(Resources resources) {
            // The id becomes text through String.valueOf and fills the zone_pattern string
            // resource, so zone 5 gives that pattern with "5"; a null id gives "null".
            return resources.getString(R.string.zone_pattern, String.valueOf(first));
        }
    }
}
