package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Platform implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int databaseId;
    private Database database;
    private String path;
    private PlatformTypeObject platformType;
    private List<PlatformProperty> platformProperties = new ArrayList<>();

    public Platform() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public PlatformTypeObject getPlatformType() {
        return platformType;
    }

    public void setPlatformType(PlatformTypeObject platformType) {
        this.platformType = platformType;
    }

    public List<PlatformProperty> getPlatformProperties() {
        return platformProperties;
    }

    public void setPlatformProperties(List<PlatformProperty> platformProperties) {
        this.platformProperties = platformProperties;
    }
}
