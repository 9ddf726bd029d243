package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;

public class PropertyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int propertyValueGroupId;
    private String name;
    private String value;
    private PropertyTypeObject type;

    public PropertyValue() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPropertyValueGroupId() {
        return propertyValueGroupId;
    }

    public void setPropertyValueGroupId(int propertyValueGroupId) {
        this.propertyValueGroupId = propertyValueGroupId;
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

    public PropertyTypeObject getType() {
        return type;
    }

    // The DAO reads the type column as an ordinal.
    public void setType(int type) {
        this.type = PropertyTypeObject.values()[type];
    }
}
