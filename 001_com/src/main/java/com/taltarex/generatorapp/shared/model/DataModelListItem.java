package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;

public class DataModelListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long dataModelId;
    private int modelPropertyId;
    private int orderNumberInTheListItemTemplate;
    private int listItemDisplayType;

    public DataModelListItem() {
    }

    public long getDataModelId() {
        return dataModelId;
    }

    public void setDataModelId(long dataModelId) {
        this.dataModelId = dataModelId;
    }

    public int getModelPropertyId() {
        return modelPropertyId;
    }

    public void setModelPropertyId(int modelPropertyId) {
        this.modelPropertyId = modelPropertyId;
    }

    public int getOrderNumberInTheListItemTemplate() {
        return orderNumberInTheListItemTemplate;
    }

    public void setOrderNumberInTheListItemTemplate(int orderNumberInTheListItemTemplate) {
        this.orderNumberInTheListItemTemplate = orderNumberInTheListItemTemplate;
    }

    public int getListItemDisplayType() {
        return listItemDisplayType;
    }

    public void setListItemDisplayType(int listItemDisplayType) {
        this.listItemDisplayType = listItemDisplayType;
    }
}
