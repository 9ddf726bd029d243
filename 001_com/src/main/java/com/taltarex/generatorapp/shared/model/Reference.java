package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;

public class Reference implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    // Property ids; the *Obj fields hold the linked objects.
    private int sourceProperty;
    private int targetProperty;
    private int sourceTableId;
    private int targetTableId;
    // 1 one-to-many, 2 many-to-one.
    private int referenceType;
    private Table sourceTable;
    private Table targetTable;
    private Property sourcePropertyObj;
    private Property targetPropertyObj;

    public Reference() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSourceProperty() {
        return sourceProperty;
    }

    public void setSourceProperty(int sourceProperty) {
        this.sourceProperty = sourceProperty;
    }

    public int getTargetProperty() {
        return targetProperty;
    }

    public void setTargetProperty(int targetProperty) {
        this.targetProperty = targetProperty;
    }

    public int getSourceTableId() {
        return sourceTableId;
    }

    public void setSourceTableId(int sourceTableId) {
        this.sourceTableId = sourceTableId;
    }

    public int getTargetTableId() {
        return targetTableId;
    }

    public void setTargetTableId(int targetTableId) {
        this.targetTableId = targetTableId;
    }

    public int getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(int referenceType) {
        this.referenceType = referenceType;
    }

    public Table getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(Table sourceTable) {
        this.sourceTable = sourceTable;
    }

    public Table getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(Table targetTable) {
        this.targetTable = targetTable;
    }

    public Property getSourcePropertyObj() {
        return sourcePropertyObj;
    }

    public void setSourcePropertyObj(Property sourcePropertyObj) {
        this.sourcePropertyObj = sourcePropertyObj;
    }

    public Property getTargetPropertyObj() {
        return targetPropertyObj;
    }

    public void setTargetPropertyObj(Property targetPropertyObj) {
        this.targetPropertyObj = targetPropertyObj;
    }
}
