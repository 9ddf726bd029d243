package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Database implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int appId;
    private int originalId;
    private App app;
    private String name;
    private String jdbcDriver;
    private String url;
    private String username;
    private String password;
    private boolean requestPasswordEachTime;
    private DatabaseTypesObject type;
    private List<Table> tables = new ArrayList<>();
    private List<Platform> platforms = new ArrayList<>();
    private long countTable;
    private long countPlatform;

    public Database() {
    }

    public Database(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getOriginalId() {
        return originalId;
    }

    public void setOriginalId(int originalId) {
        this.originalId = originalId;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRequestPasswordEachTime() {
        return requestPasswordEachTime;
    }

    public void setRequestPasswordEachTime(boolean requestPasswordEachTime) {
        this.requestPasswordEachTime = requestPasswordEachTime;
    }

    public DatabaseTypesObject getType() {
        return type;
    }

    public void setType(DatabaseTypesObject type) {
        this.type = type;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }

    public List<Platform> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<Platform> platforms) {
        this.platforms = platforms;
    }

    public long getCountTable() {
        return countTable;
    }

    public void setCountTable(long countTable) {
        this.countTable = countTable;
    }

    public long getCountPlatform() {
        return countPlatform;
    }

    public void setCountPlatform(long countPlatform) {
        this.countPlatform = countPlatform;
    }
}
