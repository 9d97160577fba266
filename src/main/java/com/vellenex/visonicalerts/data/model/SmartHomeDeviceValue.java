package com.vellenex.visonicalerts.data.model;

import com.google.gson.Gson;
import com.vellenex.visonicalerts.ui.models.interfaces.HomeDeviceValue;

/**
 * One value of a Z-Wave node (GET 3.0/zwave_get_node_values). command.name is the command class
 * name, e.g. "SWITCH BINARY", "SWITCH MULTILEVEL", "METER" (id 50). data.actual is the value as
 * text ("true"/"false" or a level); data.range is present for ranged levels. Two values are equal
 * when their JSON forms are.
 */
public class SmartHomeDeviceValue implements HomeDeviceValue {

    public CommandClass commandClass;
    public Data data;
    public int index;
    public int instance;

    public static class CommandClass {
        public Command command;

        public static class Command {
            public int id;
            public int version;
            public String name;
        }
    }

    public static class Data {
        public String actual;
        public String range;
    }

    @Override
    public String getValueString() {
        return data == null ? null : data.actual;
    }

    /**
     * The value index stands for the endpoint.
     */
    @Override
    public int getEndpoint() {
        return index;
    }

    @Override
    public int getInstance() {
        return instance;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SmartHomeDeviceValue && new Gson().toJsonTree(this).equals(new Gson().toJsonTree(o));
    }

    @Override
    public int hashCode() {
        return new Gson().toJsonTree(this).hashCode();
    }
}
