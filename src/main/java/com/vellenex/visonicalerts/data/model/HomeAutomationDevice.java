package com.vellenex.visonicalerts.data.model;

import com.google.gson.annotations.SerializedName;
import com.vellenex.visonicalerts.ui.models.interfaces.HomeDeviceValue;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Item of 4.0/had_list: a PGM output or a Z-Wave node.
 */
public class HomeAutomationDevice {
    /** PGM zone or Z-Wave node id. */
    public int id;
    public Type type;
    public String name;
    /** Kind of device, e.g. "Binary Switch"; picks the icon. */
    public String subtype;
    public String manufacturer;
    /** Location id, null when none is set. */
    public Integer location;
    public List<Value> values;

    public enum Type {
        @SerializedName("pgm") PGM,
        @SerializedName("zwave") ZWAVE;

        /**
         * The name the server uses for this type.
         */
        public String nameInModel() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum ValueType {
        BOOL
    }

    public static class Value implements HomeDeviceValue {
        public ValueType type;
        /** The value as text, e.g. "true". */
        public String data;
        public int endpoint;
        public int instance;

        @Override
        public String getValueString() {
            return data;
        }

        @Override
        public int getEndpoint() {
            return endpoint;
        }

        @Override
        public int getInstance() {
            return instance;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Value)) return false;
            Value value = (Value) o;
            return endpoint == value.endpoint && instance == value.instance && type == value.type
                    && Objects.equals(data, value.data);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, data, endpoint, instance);
        }
    }
}
