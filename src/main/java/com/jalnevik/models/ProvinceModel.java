package com.jalnevik.models;

/**
 * A province: its numeric id as a string and its name.
 */
public class ProvinceModel {
    private String id, name;

    public ProvinceModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
