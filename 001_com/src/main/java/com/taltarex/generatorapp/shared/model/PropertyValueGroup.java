package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyValueGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private List<PropertyValue> propertyValues = new ArrayList<>();
    private long countProperty;
    private long countPropertyValue;

    public PropertyValueGroup() {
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

    public List<PropertyValue> getPropertyValues() {
        return propertyValues;
    }

    public void setPropertyvalues(List<PropertyValue> propertyValues) {
        this.propertyValues = propertyValues;
    }

    public long getCountProperty() {
        return countProperty;
    }

    public void setCountProperty(long countProperty) {
        this.countProperty = countProperty;
    }

    public long getCountPropertyValue() {
        return countPropertyValue;
    }

    public void setCountPropertyValue(long countPropertyValue) {
        this.countPropertyValue = countPropertyValue;
    }
}
