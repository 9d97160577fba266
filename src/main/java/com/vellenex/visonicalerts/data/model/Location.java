/*
 * Named location with an id; is_custom is stored by the constructor but has no getter, so only id
 * and name can be read.
 */
package com.vellenex.visonicalerts.data.model;

public class Location {
    private int id;
    private String name;
    private boolean is_custom;

    public Location(int id, String name, boolean is_custom) {
        this.id = id;
        this.name = name;
        this.is_custom = is_custom;
    }

    public int getLocationId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
