/*
 * Models one panel device as read from the server: type, ids, bypass flags, active alarms, alerts,
 * troubles, optional weather readings and partitions. getZoneSubtype maps the subtype text onto
 * ZoneSubtype by constant name, and getPartitions reports Partition.ALL when no partitions are
 * listed. equals compares all thirteen fields, the arrays element by element. The nested MeteoInfo
 * and Reading classes supply value equality, so readings compare by content rather than by
 * identity.
 */
package com.vellenex.visonicalerts.data.model;

import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.ui.interfaces.Partitioned;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Item of all_devices. Equal devices hold equal values in every field.
 */
public class Device implements Partitioned {
    /** Zone number; for keyfobs and other user devices, the user number. */
    public int zone;
    public DeviceType device_type;
    /** Zone type, e.g. "PERIMETER". */
    public String type;
    /** ZoneSubtype constant name; other text for subtypes not known here. */
    public String subtype;
    /** Radio or enrolled id, e.g. "105-1234". */
    public String deviceId;
    public String location;
    public boolean bypass;
    public boolean bypass_availability;
    public AlarmType[] alarms;
    public AlertType[] alerts;
    public TroubleType[] troubles;
    public MeteoInfo meteoInfo;
    public List<Partition> partitions;

    /**
     * The remaining fields keep Java defaults (null, false or 0) until the caller or the JSON
     * reader sets them.
     */
    public Device(int zone, DeviceType device_type) {
        this.zone = zone;
        this.device_type = device_type;
    }

    @Nullable
    public ZoneSubtype getZoneSubtype() {
        // Matching is exact and case-sensitive, so a null subtype, differently cased text or a
        // name not among the constants returns null.
        for (ZoneSubtype zoneSubtype : ZoneSubtype.values()) {
            if (zoneSubtype.name().equals(subtype)) {
                return zoneSubtype;
            }
        }
        return null;
    }

    /**
     * Without partitions the device belongs to all of them.
     */
    @Override
    public List<Partition> getPartitions() {
        return partitions != null ? partitions : Collections.singletonList(Partition.ALL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        Device device = (Device) o;
        // The arrays go through Arrays.equals, so two devices with the same alarms in a different
        // order are not equal.
        return zone == device.zone && bypass == device.bypass
                && bypass_availability == device.bypass_availability
                && device_type == device.device_type && Objects.equals(type, device.type)
                && Objects.equals(subtype, device.subtype) && Objects.equals(deviceId, device.deviceId)
                && Objects.equals(location, device.location) && Arrays.equals(alarms, device.alarms)
                && Arrays.equals(alerts, device.alerts) && Arrays.equals(troubles, device.troubles)
                && Objects.equals(meteoInfo, device.meteoInfo)
                && Objects.equals(partitions, device.partitions);
    }

    @Override
    public int hashCode() {
        // Hashes only seven of the fields equals checks, which still gives equal devices equal
        // hashes.
        return Objects.hash(zone, device_type, type, subtype, deviceId, location, bypass);
    }

    /**
     * Readings of a device with weather sensors; a missing reading is null.
     */
    public static class MeteoInfo {
        public Reading luminosity;
        public Reading temperature;

        @Override
        public boolean equals(Object o) {
            // Through Objects.equals, two missing readings in the same slot count as equal.
            return o instanceof MeteoInfo && Objects.equals(luminosity, ((MeteoInfo) o).luminosity)
                    && Objects.equals(temperature, ((MeteoInfo) o).temperature);
        }

        @Override
        public int hashCode() {
            return Objects.hash(luminosity, temperature);
        }
    }

    public static class Reading {
        public double value;

        @Override
        public boolean equals(Object o) {
            // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==;
            // hashCode via Double.hashCode agrees with that.
            return o instanceof Reading && Double.compare(value, ((Reading) o).value) == 0;
        }

        @Override
        public int hashCode() {
            return Double.valueOf(value).hashCode();
        }
    }
}
