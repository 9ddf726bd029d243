package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyValueGroupResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PropertyValueGroup> res = new ArrayList<>();
    private long count;
    private String message;

    public PropertyValueGroupResult() {
    }

    public PropertyValueGroupResult(List<PropertyValueGroup> res, long count) {
        this.res = res;
        this.count = count;
    }

    public PropertyValueGroupResult(String message) {
        this.message = message;
    }

    public List<PropertyValueGroup> getRes() {
        return res;
    }

    public void setRes(List<PropertyValueGroup> res) {
        this.res = res;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
