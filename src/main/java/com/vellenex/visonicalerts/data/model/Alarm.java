/*
 * Describes one alarm and moves it through a Parcel. writeToParcel and createFromParcel must
 * handle the fields in the same order, with enums sent as Serializable and the boolean as an int.
 * The partitions list is preceded by a 0/1 presence flag, so null comes back as null rather than
 * as an empty list. equals compares all fields, while hashCode uses a subset.
 */
package com.vellenex.visonicalerts.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellenex.visonicalerts.ui.interfaces.Partitioned;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A current alarm. Parcelable so the alarms list survives a configuration change.
 */
public class Alarm implements Parcelable, Partitioned {
    /** Id of the alarm event; its videos are found by it. */
    public int evt_id;
    public int zone;
    public String location;
    public DeviceType device_type;
    /** Zone type, as Device.type. */
    public String zone_type;
    public AlarmType alarm_type;
    /** In UiUtils.TIMESTAMP_FORMAT. */
    public String datetime;
    public boolean has_video;
    public List<Partition> partitions;

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            Alarm alarm = new Alarm();
            alarm.evt_id = in.readInt();
            alarm.zone = in.readInt();
            alarm.location = in.readString();
            alarm.device_type = (DeviceType) in.readSerializable();
            alarm.zone_type = in.readString();
            alarm.alarm_type = (AlarmType) in.readSerializable();
            alarm.datetime = in.readString();
            alarm.has_video = in.readInt() != 0;
            // Reads the presence flag written by writeToParcel; 0 leaves partitions null, which
            // getPartitions then reports as Partition.ALL.
            if (in.readInt() != 0) {
                alarm.partitions = new ArrayList<>();
                in.readList(alarm.partitions, Partition.class.getClassLoader());
            }
            return alarm;
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(evt_id);
        dest.writeInt(zone);
        dest.writeString(location);
        dest.writeSerializable(device_type);
        dest.writeString(zone_type);
        dest.writeSerializable(alarm_type);
        dest.writeString(datetime);
        dest.writeInt(has_video ? 1 : 0);
        dest.writeInt(partitions != null ? 1 : 0);
        if (partitions != null) {
            dest.writeList(partitions);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Without partitions the alarm belongs to all of them.
     */
    @Override
    public List<Partition> getPartitions() {
        return partitions != null ? partitions : Collections.singletonList(Partition.ALL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Alarm)) return false;
        Alarm alarm = (Alarm) o;
        // partitions compare with List.equals, so an alarm with null partitions differs from one
        // listing only Partition.ALL, even though getPartitions returns the same for both.
        return evt_id == alarm.evt_id && zone == alarm.zone && has_video == alarm.has_video
                && Objects.equals(location, alarm.location) && device_type == alarm.device_type
                && Objects.equals(zone_type, alarm.zone_type) && alarm_type == alarm.alarm_type
                && Objects.equals(datetime, alarm.datetime)
                && Objects.equals(partitions, alarm.partitions);
    }

    @Override
    public int hashCode() {
        // Leaves out has_video and partitions, which equals also checks; equal alarms still get
        // equal hashes, because those fields only narrow equality.
        return Objects.hash(evt_id, zone, location, device_type, zone_type, alarm_type, datetime);
    }
}
