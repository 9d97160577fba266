/*
 * Sorts numeric ids into EventProfile categories using two fixed lookup tables, one keyed by event
 * id and one by notification id. The static initializer fills both tables once, when the class is
 * first initialized, and nothing here writes to them afterwards, so the two public getters only
 * read. The two key spaces are independent: id 1 yields EP_ALARM as an event id but
 * EP_HOME_DEVICES_ON_OFF as a notification id. An id missing from a table gives null rather than a
 * default category.
 */
package com.vellenex.visonicalerts.module.eventsprovider;

import java.util.HashMap;
import java.util.Map;

public final class EventHelper {
    /**
     * A final class with a private constructor can't be created or subclassed, so callers reach it
     * only through the static getters, and it holds no per-instance state.
     */
    private EventHelper () {
    }

    /**
     * Event id to category table. Keys are sparse within 1 to 187: 83 and 84 have no entry, and
     * neither does 0, any negative id or anything above 187. The HashMap is not synchronized, but
     * every put happens inside the static initializer, and the JVM finishes class initialization
     * before any thread can call the getters. If a key were put twice, the later value would
     * replace the earlier one.
     */
    private static final Map<Integer, EventProfile> eventIdToProfileMap = new HashMap<>();
    /**
     * Separate table for notification ids, filled with only the four keys 1 to 4, so lookups here
     * never consult the event table.
     */
    private static final Map<Integer, EventProfile> notificationIdToProfileMap = new HashMap<>();

    static {
        //alarms
        eventIdToProfileMap.put(1, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(2, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(3, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(4, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(5, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(6, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(7, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(8, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(9, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(10, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(11, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(13, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(14, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(15, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(16, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(18, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(35, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(36, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(39, EventProfile.EP_ALARM);
        // Alarm ids are not contiguous: 1 to 11, 13 to 16, 18, 35, 36 and 39, then scattered ids
        // above 127. Listing them out of numeric order (171 before 136) has no effect, because
        // HashMap lookups don't depend on insertion order.
        eventIdToProfileMap.put(128, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(171, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(136, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(134, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(147, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(145, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(158, EventProfile.EP_ALARM);

        //alerts
        eventIdToProfileMap.put(12, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(17, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(34, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(38, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(43, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(45, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(47, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(49, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(51, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(53, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(55, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(58, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(60, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(63, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(64, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(66, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(68, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(70, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(71, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(73, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(75, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(77, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(79, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(81, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(90, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(98, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(105, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(106, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(107, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(108, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(110, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(112, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(114, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(116, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(117, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(120, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(121, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(124, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(126, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(132, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(143, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(149, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(150, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(152, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(156, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(165, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(167, EventProfile.EP_ALERT);
        eventIdToProfileMap.put(169, EventProfile.EP_ALERT);
        // Id 69 appears after 169 rather than in numeric order, and like every other entry it is
        // found by key alone.
        eventIdToProfileMap.put(69, EventProfile.EP_ALERT);

        //restores
        eventIdToProfileMap.put(19, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(20, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(21, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(22, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(23, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(24, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(25, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(26, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(27, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(28, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(29, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(30, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(31, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(32, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(33, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(37, EventProfile.EP_RESTORE);
        // From 42 to 56, even ids are restores and odd ids are alerts (43 alert, 44 restore, and
        // so on up to 55 alert, 56 restore). After that the split no longer follows parity: 57 is
        // a notice, 64 an alert and 65 a restore. A category therefore can't be worked out from
        // the number, and each new id needs its own entry.
        eventIdToProfileMap.put(42, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(44, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(46, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(48, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(50, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(52, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(54, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(56, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(59, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(61, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(65, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(67, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(72, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(74, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(76, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(78, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(80, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(82, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(109, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(111, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(113, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(115, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(118, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(119, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(122, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(123, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(125, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(127, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(129, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(133, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(135, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(137, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(144, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(146, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(148, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(151, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(153, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(157, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(166, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(168, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(170, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(172, EventProfile.EP_RESTORE);
        eventIdToProfileMap.put(187, EventProfile.EP_RESTORE);

        //notices
        eventIdToProfileMap.put(40, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(57, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(62, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(91, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(92, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(97, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(101, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(102, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(103, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(104, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(130, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(131, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(138, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(139, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(140, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(141, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(142, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(154, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(155, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(159, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(160, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(161, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(162, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(163, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(164, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(173, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(174, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(175, EventProfile.EP_NOTICE);
        eventIdToProfileMap.put(176, EventProfile.EP_NOTICE);

        //open/close
        eventIdToProfileMap.put(41, EventProfile.EP_OPEN_CLOSE);
        // Open/close ids cover 85 to 100 plus the lone 41, with other categories mixed in: 90 and
        // 98 are alerts, and 91, 92 and 97 are notices.
        eventIdToProfileMap.put(85, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(86, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(87, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(88, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(89, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(93, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(94, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(95, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(96, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(99, EventProfile.EP_OPEN_CLOSE);
        eventIdToProfileMap.put(100, EventProfile.EP_OPEN_CLOSE);

        // This block mostly alternates offline and online (177 offline, 178 online, up to 182
        // online). At 183 it breaks to EP_ALARM, and then 184 offline, 185 online, 186 offline
        // follow.
        eventIdToProfileMap.put(177, EventProfile.EP_OFFLINE);
        eventIdToProfileMap.put(178, EventProfile.EP_ONLINE);
        eventIdToProfileMap.put(179, EventProfile.EP_OFFLINE);
        eventIdToProfileMap.put(180, EventProfile.EP_ONLINE);
        eventIdToProfileMap.put(181, EventProfile.EP_OFFLINE);
        eventIdToProfileMap.put(182, EventProfile.EP_ONLINE);
        eventIdToProfileMap.put(183, EventProfile.EP_ALARM);
        eventIdToProfileMap.put(184, EventProfile.EP_OFFLINE);
        eventIdToProfileMap.put(185, EventProfile.EP_ONLINE);
        eventIdToProfileMap.put(186, EventProfile.EP_OFFLINE);

        //notification ids to profiles
        notificationIdToProfileMap.put(1, EventProfile.EP_HOME_DEVICES_ON_OFF);
        // Ids 1 and 2 map to categories that no event id produces. Ids 3 and 4 both map to
        // EP_NOTICE, so the returned value alone can't tell those two notifications apart.
        notificationIdToProfileMap.put(2, EventProfile.EP_CAMERA_VIEWED);
        notificationIdToProfileMap.put(3, EventProfile.EP_NOTICE);
        notificationIdToProfileMap.put(4, EventProfile.EP_NOTICE);
    }

    /**
     * Gets the category by a direct map lookup, with the int autoboxed to an Integer key. An id
     * with no entry, such as 83 or 0, gives null. Callers must check for null before using the
     * result: a switch over a null enum, for example, throws NullPointerException.
     */
    public static EventProfile getEventProfileByEventId(int eventId) {
        return eventIdToProfileMap.get(eventId);
    }

    /**
     * Same lookup against the notification table: 2 yields EP_CAMERA_VIEWED, while 5 or any other
     * id outside 1 to 4 yields null.
     */
    public static EventProfile getEventProfileByNotificationId(int id) {
        return notificationIdToProfileMap.get(id);
    }
}
