/*
 * Maps an event's label to the drawable for its list icon, using a read-only table built once at
 * class load. getIconResId falls back to the empty icon for labels the table lacks, and
 * EventItemIconProviderV3 reuses that same fallback.
 */
package com.vellenex.visonicalerts.ui.models;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.EventLabel;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.EventsFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventItemIconProviderV2 implements EventsFragment.EventItemIconProvider {

    private static final Map<EventLabel, Integer>
            EVENT_TYPE_TO_ICON_RES_ID_LINK;

    static {
        HashMap<EventLabel, Integer> map = new HashMap<>();
        map.put(EventLabel.AC_FAIL, R.drawable.alert_event_icon);
        map.put(EventLabel.ARM, R.drawable.arm_event_icon);
        map.put(EventLabel.BATTERY, R.drawable.trouble_event_icon);
        map.put(EventLabel.BURGLARY, R.drawable.alarm_event_icon);
        map.put(EventLabel.DISARM, R.drawable.disarm_event_icon);
        map.put(EventLabel.NONE, R.drawable.empty_event_icon);
        map.put(EventLabel.OFFLINE, R.drawable.alert_event_icon);
        map.put(EventLabel.ONLINE, R.drawable.alert_event_icon);
        map.put(EventLabel.PANEL_ALARM, R.drawable.alarm_event_icon);
        // Wrapped as read-only so the static table cannot change after the class is loaded.
        EVENT_TYPE_TO_ICON_RES_ID_LINK = Collections.unmodifiableMap(map);
    }

    @Override
    public int getIconResId(EventItem item) {
        return getIconResIdByLabelFallbackToEmptyIcon(item);
    }

    public static int getIconResIdByLabel(EventItem item) {
        return EVENT_TYPE_TO_ICON_RES_ID_LINK.get(item.getLabel());
    }

    public static int getIconResIdByLabelFallbackToEmptyIcon(EventItem item) {
        Integer res = EVENT_TYPE_TO_ICON_RES_ID_LINK.get(item.getLabel());
        // A null lookup means the label has no entry, and a null label also ends here, so the
        // empty icon is returned.
        return res != null ? res : R.drawable.empty_event_icon;
    }
}
