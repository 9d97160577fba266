/*
 * Chooses an event icon by numeric type id first. Fixed id groups for alarm, alert, restore,
 * online/offline, arm, home, disarm, trouble, neutral and error are loaded into one SparseIntArray
 * at class load, with each id pointing to a drawable. An id found there decides the icon;
 * otherwise the label-based lookup of EventItemIconProviderV2 supplies it, ending at the empty
 * icon.
 */
package com.vellenex.visonicalerts.ui.models;

import android.util.SparseIntArray;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.EventsFragment;

public class EventItemIconProviderV3 implements EventsFragment.EventItemIconProvider {

    /**
     * Default returned by the sparse array lookup to mark a type id with no group.
     */
    public static final int NO_ICON = -1;
    private static final Integer[] ALARM_TYPE_IDS = new Integer[]{
            1, 2, 3, 4, 6, 10, 11, 16, 31, 134, 136,
            5, 7, 8, 9, 13, 14, 15, 18, 35, 36, 39, 128, 145, 147, 158, 171, 183,
    };
    private static final Integer[] ALERT_TYPE_IDS = new Integer[]{
            77, 81, 108, 110, 112, 114, 150,
            43, 47, 51, 53, 55, 120, 121, 126, 143, 167,
    };
    private static final Integer[] RESTORE_TYPE_IDS = new Integer[]{
            19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 30, 32, 33, 37, 42, 44, 46, 48, 50, 52, 54, 56,
            59, 61, 65, 72, 74, 76, 78, 80, 82, 84, 109, 111, 113, 115, 118, 119, 122, 123, 125,
            129, 135, 137, 146, 148, 151, 153, 157, 166, 168, 172,
            29, 67, 127, 133, 144, 170,
    };
    private static final Integer[] ONLINE_OFFLINE_TYPE_IDS = new Integer[]{
            177, 178, 179, 180, 181, 182, 184, 185
    };
    private static final Integer[] ARM_TYPE_IDS = new Integer[]{
            86, 88, 93, 94, 96
    };
    private static final Integer[] HOME_TYPE_IDS = new Integer[]{
            85, 87,
    };
    private static final Integer[] DISARM_TYPE_IDS = new Integer[]{
            41, 89, 95
    };
    private static final Integer[] TROUBLE_TYPE_IDS = new Integer[]{
            12, 17, 49, 58, 60, 63, 64, 66, 68, 69, 70, 71, 75, 79, 83, 45, 73, 124, 169, 160,
            161, 162, 163, 165, 174,
            116, 117, 142, 132, 149, 152,
    };
    private static final Integer[] NEUTRAL_TYPE_IDS = new Integer[]{
            91, 92, 101, 102, 103, 104, 106, 107, 57, 62, 138, 140, 154, 155, 156, 176, 159, 164,
            175, 97, 40,
            130, 131, 173,
    };
    private static final Integer[] ERROR_TYPE_IDS = new Integer[]{
            90, 98, 105, 34, 38, 99, 100, 139, 141
    };
    /**
     * The groups are filled in this order, and put replaces an existing key, so an id listed in
     * two groups keeps the icon of the later group.
     */
    private static final SparseIntArray TYPE_ID_TO_ICON_RES_ID_LINK =
            new SparseIntArray() {
                {
                    fillLink(ALARM_TYPE_IDS, R.drawable.alarm_event_icon);
                    fillLink(ALERT_TYPE_IDS, R.drawable.alert_event_icon);
                    fillLink(RESTORE_TYPE_IDS, R.drawable.restore_event_icon);
                    // Online and offline events share the alert icon with the alert group.
                    fillLink(ONLINE_OFFLINE_TYPE_IDS, R.drawable.alert_event_icon);
                    fillLink(ARM_TYPE_IDS, R.drawable.arm_event_icon);
                    fillLink(DISARM_TYPE_IDS, R.drawable.disarm_event_icon);
                    fillLink(HOME_TYPE_IDS, R.drawable.home_event_icon);
                    fillLink(TROUBLE_TYPE_IDS, R.drawable.trouble_event_icon);
                    fillLink(NEUTRAL_TYPE_IDS, R.drawable.neutral_event_icon);
                    fillLink(ERROR_TYPE_IDS, R.drawable.error_event_icon);
                }

                // Each boxed id is unboxed into an int key for the sparse array.
                private void fillLink(Integer[] typeIds, int iconResId) {
                    for (Integer typeId : typeIds) {
                        put(typeId, iconResId);
                    }
                }
            };

    @Override
    public int getIconResId(EventItem item) {
        return getIconResIdByTypeIdFallbackToLabel(item);
    }

    public static int getIconResIdByTypeId(EventItem item) {
        // Ids in no group, such as 0 or 200, return NO_ICON.
        return TYPE_ID_TO_ICON_RES_ID_LINK.get(item.getTypeId(), NO_ICON);
    }

    /**
     * For example, type id 86 gives the arm icon without looking at the label. An unlisted id uses
     * the label instead, and an unmapped label the empty icon.
     */
    public static int getIconResIdByTypeIdFallbackToLabel(EventItem item) {
        int res = getIconResIdByTypeId(item);
        if (res == NO_ICON) {
            res = EventItemIconProviderV2.getIconResIdByLabelFallbackToEmptyIcon(item);
        }
        return res;
    }
}
