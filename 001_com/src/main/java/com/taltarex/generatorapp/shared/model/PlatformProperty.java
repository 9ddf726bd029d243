package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;

public class PlatformProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int platformId;
    private Platform platform;
    private String name;
    private String value;

    public PlatformProperty() {
    }

    // The single value of the platforms whose only property is the application package.
    public PlatformProperty(String value) {
        this("applicationPackage", value);
    }

    public PlatformProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
