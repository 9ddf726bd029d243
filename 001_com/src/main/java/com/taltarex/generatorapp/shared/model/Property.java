package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;

public class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int tableId;
    private int originalId;
    private int propertyValueGroupId;
    private PropertyValueGroup propertyValueGroup;
    private Table table;
    private String name;
    // Length, or "precision,scale" such as "10,2".
    private String size;
    private PropertyTypeObject type;
    private boolean nullable;
    private boolean primaryKey;
    private boolean autoincrement;
    private boolean displayField;

    public Property() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getOriginalId() {
        return originalId;
    }

    public void setOriginalId(int originalId) {
        this.originalId = originalId;
    }

    public int getPropertyValueGroupId() {
        return propertyValueGroupId;
    }

    public void setPropertyValueGroupId(int propertyValueGroupId) {
        this.propertyValueGroupId = propertyValueGroupId;
    }

    public PropertyValueGroup getPropertyValueGroup() {
        return propertyValueGroup;
    }

    public void setPropertyValueGroup(PropertyValueGroup propertyValueGroup) {
        this.propertyValueGroup = propertyValueGroup;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public PropertyTypeObject getType() {
        return type;
    }

    public void setType(PropertyTypeObject type) {
        this.type = type;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isAutoincrement() {
        return autoincrement;
    }

    public void setAutoincrement(boolean autoincrement) {
        this.autoincrement = autoincrement;
    }

    public boolean isDisplayField() {
        return displayField;
    }

    public void setDisplayField(boolean displayField) {
        this.displayField = displayField;
    }

    public boolean isNumber() {
        return type != null && type.is(PropertyTypeObject.Int, PropertyTypeObject.Long, PropertyTypeObject.Double);
    }

    public boolean isText() {
        return type != null && type.is(PropertyTypeObject.String, PropertyTypeObject.Char, PropertyTypeObject.Text,
                PropertyTypeObject.HTML, PropertyTypeObject.URL);
    }
}
