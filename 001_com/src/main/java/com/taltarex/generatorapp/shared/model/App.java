package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private List<Database> databases = new ArrayList<>();
    // Set to databases.get(0) before the app is sent to the cloud builder.
    private Database database;
    private long countDatabase;

    public App() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Database> getDatabases() {
        return databases;
    }

    public void setDatabases(List<Database> databases) {
        this.databases = databases;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public long getCountDatabase() {
        return countDatabase;
    }

    public void setCountDatabase(long countDatabase) {
        this.countDatabase = countDatabase;
    }
}
