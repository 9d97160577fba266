/*
 * Models one row of the event list: it holds the raw event data and turns it into display text. It
 * picks a title from a resource array by type id, a subtitle by device type, and a time parsed
 * lazily from the timestamp string. A subtitle may come from a user alias found through the digits
 * in the appointment text, or from the zone's device in the panel's cached device list. When no
 * partitions are given they default to the single ALL partition, and the two shorter constructors
 * chain into the full one.
 */
package com.vellenex.visonicalerts.ui.models;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.datamanager.ListDataManager;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.EventLabel;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.fragments.settings.UserAliasesSettingsFragment;
import com.vellenex.visonicalerts.ui.interfaces.Partitioned;
import com.vellenex.visonicalerts.utils.UiUtils;
import com.vellenex.visonicalerts.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventItem implements Partitioned {

    private static final String TAG = "EventItem";

    private final String title;
    private final EventLabel label;
    private final String formattedDate;
    private final String appointment;
    private final boolean hasVideo;
    private final int eventId;
    private final List<Partition> partitions;
    private final DeviceType deviceType;
    private final Integer zone;
    private final Integer typeId;
    /**
     * Fixed to the UK locale and medium style, so getTime uses the same pattern whatever the
     * device locale.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
    /**
     * Matches a run of digits; getUserId takes the first run as the user id.
     */
    private final Pattern digits = Pattern.compile("\\d+");
    /**
     * Cache for getDate; it stays null while parsing fails, so every call retries the parse.
     */
    private Date mDate;

    public EventItem(String title, String formattedDate, boolean hasVideo, int eventId,
                     EventLabel label, String appointment,
                     DeviceType deviceType, Integer zone, Integer typeId,
                     List<Partition> partitions) {
        this.title = title;
        this.formattedDate = formattedDate;
        this.hasVideo = hasVideo;
        this.eventId = eventId;
        this.label = label;
        this.appointment = appointment;
        this.deviceType = deviceType;
        this.zone = zone;
        this.typeId = typeId;
        // Copied so later changes to the caller's list do not reach this item.
        this.partitions = new ArrayList<>(partitions);
    }

    public EventItem(String title, String formattedDate, boolean hasVideo, int eventId,
                     EventLabel label, String appointment) {
        // Chains through the nine-argument constructor, leaving device type, zone and type id null
        // and the partitions set to ALL.
        this(title, formattedDate, hasVideo, eventId, label, appointment, null, null, null);
    }

    public EventItem(String title, String formattedDate, boolean hasVideo, int eventId,
                     EventLabel label, String appointment,
                     DeviceType deviceType, Integer zone, Integer typeId) {
        this(title, formattedDate, hasVideo, eventId, label, appointment, deviceType, zone, typeId,
             Collections.singletonList(Partition.ALL));
    }

    public String getTitle(Context context) {
        String displayedTitle;
        if (null != typeId) {
            // Ids 1 to 185 always use the events resource array, and other ids use it only when
            // the stored title is blank. For example, typeId 200 with title "Panel" shows "Panel",
            // while typeId 0 with a blank title shows array entry 0.
            if ((typeId > 0 && typeId <= 185) || Utils.isBlank(this.title)) {
                String[] eventsArray = context.getResources().getStringArray(R.array.events);
                // The bounds check handles negative ids and an array too short for the id; both
                // fall back to the stored title.
                displayedTitle = typeId >= 0 && typeId < eventsArray.length ? eventsArray[typeId] : this.title;
            }
            else {
                displayedTitle = this.title;
            }
        }
        else
            displayedTitle = this.title;

        return displayedTitle;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public String getFormattedDateAndTime() {
        return formattedDate;
    }

    public String getTime() {
        Date date = getDate();
        // An unparsable timestamp gives an empty string rather than null.
        return date != null ? timeFormat.format(date) : "";
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public int getEventId() {
        return eventId;
    }

    public EventLabel getLabel() {
        return label;
    }

    public Date getDate() {
        if (null == mDate) {
            try {
                // On failure the stack trace is printed and the method returns null.
                mDate = UiUtils.TIMESTAMP_FORMAT.parse(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return mDate;
    }

    @Override
    public List<Partition> getPartitions() {
        return partitions;
    }

    /**
     * If the appointment has no digits, the appointment text itself is shown.
     */
    private String getUserAlias(Context context, LoginPrefs loginPrefs) {
        String userId = getUserId(appointment);
        return userId != null ? UserAliasesSettingsFragment.getUserAlias(context, loginPrefs, userId) : appointment;
    }

    private String getUserId(String appointment) {
        Matcher m = digits.matcher(appointment);

        String userId = null;
        // Only the first digit run counts, so "User 12 (3)" gives "12".
        if (m.find()) {
            userId = m.group();
        } else {
            Log.w(TAG, "Appointment must be in form User %d. Actual=" + appointment);
        }
        return userId;
    }

    public boolean isArmOrDisarm() {
        return EventLabel.ARM.equals(label) || EventLabel.DISARM.equals(label);
    }

    @Nullable
    public String getSubtitle(Context context, LoginPrefs loginPrefs) {
        Resources resources = context.getResources();
        String subtitle;
        // Without a device type, arm and disarm events show the user's alias, and every other
        // event shows the raw appointment.
        if (deviceType == null) {
            subtitle = isArmOrDisarm() ? getUserAlias(context, loginPrefs) : appointment;
        } else {
            switch (deviceType) {
                case ZONE:
                    // Zone events describe the matching cached device, as built by
                    // makeSubtitleForDevice.
                    subtitle = makeSubtitleForDevice(loginPrefs, resources, zone);
                    break;
                case CONTROL_PANEL:
                case GSM:
                case POWER_LINK:
                case IPMP_SERVER:
                    subtitle = resources.getString(deviceType.getTextResource());
                    break;
                case WIRELESS_COMMANDER:
                case WL_SIREN:
                case TWO_WAY_WIRELESS_KEYPAD:
                case X10:
                case PGM:
                case CAMERA:
                case PROXY_TAG:
                case PENDANT:
                case GUARD_KEY:
                case REPEATER:
                    // For example, zone 4 gives the device type's text followed by " #4", and a
                    // null zone prints "null".
                    subtitle = String.format(resources.getConfiguration().locale,
                                             "%s #%d",
                                             resources.getString(deviceType.getTextResource()),
                                             zone);
                    break;
                case USER:
                case KEYFOB:
                    // User and keyfob events name the person through the same alias lookup used
                    // for arm and disarm events.
                    subtitle = getUserAlias(context, loginPrefs);
                    break;

                default:
                    subtitle = resources.getString(deviceType.getTextResource());
                    break;
            }
        }
        return subtitle;
    }

    private String makeSubtitleForDevice(LoginPrefs loginPrefs, Resources resources,
                                         Integer zone) {
        List<Device> devices = BaseDataManager.getCachedData(loginPrefs.getPanelId(),
                                                             ListDataManager.ServiceCallProcessor
                                                                     .getTagForClass(
                                                                             Device.class));
        // A missing cache is treated as empty, so the subtitle stays as the appointment text.
        if (devices == null) devices = Collections.emptyList();
        String subtitle = appointment;
        for (Device device : devices) {
            // Only the first ZONE device with this zone number is used. It gives "<device name>,
            // <location>", with the not-available abbreviation in place of a null location.
            if (device.zone == zone && DeviceType.ZONE.equals(device.device_type)) {
                subtitle = String.format(resources.getConfiguration().locale,
                                         "%s, %s",
                                         UiUtils.getDeviceName(device.getZoneSubtype(),
                                                               device.device_type,
                                                               resources,
                                                               device.subtype),
                                         device.location != null ? device.location : resources
                                                 .getString(R.string.not_available_abbr));
                break;
            }
        }
        return subtitle;
    }
}
