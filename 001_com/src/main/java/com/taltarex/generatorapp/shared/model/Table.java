package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int databaseId;
    private int originalId;
    private String name;
    private Database database;
    private List<Property> properties = new ArrayList<>();
    private List<Reference> references = new ArrayList<>();
    private List<Table> manyToOneReferences = new ArrayList<>();
    private List<Table> oneToManyReferences = new ArrayList<>();
    // Keyed by table identity: Table keeps the equals and hashCode of Object.
    private Map<Table, List<String>> oneToManyReferencesLocalColumns = new LinkedHashMap<>();
    private Map<Table, List<String>> oneToManyReferencesRemoteColumns = new LinkedHashMap<>();
    private long countProperty;

    public Table() {
    }

    public Table(String name) {
        this.name = name;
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

    public int getOriginalId() {
        return originalId;
    }

    public void setOriginalId(int originalId) {
        this.originalId = originalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public List<Reference> getReferences() {
        return references;
    }

    public void setReferences(List<Reference> references) {
        this.references = references;
    }

    public List<Table> getManyToOneReferences() {
        return manyToOneReferences;
    }

    public void setManyToOneReferences(List<Table> manyToOneReferences) {
        this.manyToOneReferences = manyToOneReferences;
    }

    public List<Table> getOneToManyReferences() {
        return oneToManyReferences;
    }

    public void setOneToManyReferences(List<Table> oneToManyReferences) {
        this.oneToManyReferences = oneToManyReferences;
    }

    public Map<Table, List<String>> getOneToManyReferencesLocalColumns() {
        return oneToManyReferencesLocalColumns;
    }

    public void setOneToManyReferencesLocalColumns(Map<Table, List<String>> oneToManyReferencesLocalColumns) {
        this.oneToManyReferencesLocalColumns = oneToManyReferencesLocalColumns;
    }

    public Map<Table, List<String>> getOneToManyReferencesRemoteColumns() {
        return oneToManyReferencesRemoteColumns;
    }

    public void setOneToManyReferencesRemoteColumns(Map<Table, List<String>> oneToManyReferencesRemoteColumns) {
        this.oneToManyReferencesRemoteColumns = oneToManyReferencesRemoteColumns;
    }

    public long getCountProperty() {
        return countProperty;
    }

    public void setCountProperty(long countProperty) {
        this.countProperty = countProperty;
    }

    public boolean contains(PropertyTypeObject type) {
        for (Property p : properties) {
            if (p.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean containsPK(PropertyTypeObject type) {
        for (Property p : properties) {
            if (p.isPrimaryKey() && p.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean containsId() {
        return getCountIds() > 0;
    }

    public boolean containsNotId() {
        for (Property p : properties) {
            if (!p.isPrimaryKey()) {
                return true;
            }
        }
        return false;
    }

    public int getCountIds() {
        int count = 0;
        for (Property p : properties) {
            if (p.isPrimaryKey()) {
                count++;
            }
        }
        return count;
    }

    public boolean containsDate() {
        return contains(PropertyTypeObject.Date) || contains(PropertyTypeObject.DateTime);
    }

    public boolean containsTime() {
        return contains(PropertyTypeObject.Time) || contains(PropertyTypeObject.DateTime);
    }

    public boolean containsFile() {
        return contains(PropertyTypeObject.File) || contains(PropertyTypeObject.Image);
    }

    public boolean containsImage() {
        return contains(PropertyTypeObject.Image);
    }

    public boolean containsDouble() {
        return contains(PropertyTypeObject.Double);
    }

    public boolean containsDoublePK() {
        return containsPK(PropertyTypeObject.Double);
    }

    public boolean containsAutoIncrement() {
        for (Property p : properties) {
            if (p.isAutoincrement()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
