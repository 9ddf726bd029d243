package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;

public class AppNavigationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long dataModelId;
    private int navigationType;
    private int orderNumberInTheNavigation;

    public AppNavigationItem() {
    }

    public long getDataModelId() {
        return dataModelId;
    }

    public void setDataModelId(long dataModelId) {
        this.dataModelId = dataModelId;
    }

    public int getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(int navigationType) {
        this.navigationType = navigationType;
    }

    public int getOrderNumberInTheNavigation() {
        return orderNumberInTheNavigation;
    }

    public void setOrderNumberInTheNavigation(int orderNumberInTheNavigation) {
        this.orderNumberInTheNavigation = orderNumberInTheNavigation;
    }
}
