package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Task implements Serializable {

    private static final long serialVersionUID = 1L;

    private String creatorGuid;
    private String guid;
    private int version;
    private String json;
    private long startTableId;
    private List<DataModelListItem> dataModelListItems = new ArrayList<>();
    private List<AppNavigationItem> appNavigationItems = new ArrayList<>();

    public Task() {
    }

    public String getCreatorGuid() {
        return creatorGuid;
    }

    public void setCreatorGuid(String creatorGuid) {
        this.creatorGuid = creatorGuid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getStartTableId() {
        return startTableId;
    }

    public void setStartTableId(long startTableId) {
        this.startTableId = startTableId;
    }

    public List<DataModelListItem> getDataModelListItems() {
        return dataModelListItems;
    }

    public List<AppNavigationItem> getAppNavigationItems() {
        return appNavigationItems;
    }

    public void setDataModelListItems(List<DataModelListItem> dataModelListItems) {
        this.dataModelListItems = dataModelListItems;
    }
}
