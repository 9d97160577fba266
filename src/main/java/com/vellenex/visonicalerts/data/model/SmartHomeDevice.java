package com.vellenex.visonicalerts.data.model;

import com.google.gson.Gson;

/**
 * Full description of a Z-Wave node (GET 3.0/zwave_get_node_info). Two devices are equal when
 * their JSON forms are, i.e. every field down the tree.
 */
public class SmartHomeDevice {

    public int id;
    public String name;
    public String type;
    public DeviceDescription deviceDescription;
    public Product product;
    private boolean failed;

    /**
     * True when the panel could not reach the node.
     */
    public boolean isFailed() {
        return failed;
    }

    public static class DeviceDescription {
        public ClassDescription classDescription;

        public static class ClassDescription {
            public DeviceClass basic;
            public DeviceClass generic;
            public DeviceClass specific;
        }

        public static class DeviceClass {
            public Integer version;
        }
    }

    /**
     * id and type are hex strings; "0x0000" means not read yet.
     */
    public static class Product {
        public String name;
        public String id;
        public String type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SmartHomeDevice && new Gson().toJsonTree(this).equals(new Gson().toJsonTree(o));
    }

    @Override
    public int hashCode() {
        return new Gson().toJsonTree(this).hashCode();
    }
}
