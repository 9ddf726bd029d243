package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyValueResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PropertyValue> res = new ArrayList<>();
    private long count;
    private String message;

    public PropertyValueResult() {
    }

    public PropertyValueResult(List<PropertyValue> res, long count) {
        this.res = res;
        this.count = count;
    }

    public PropertyValueResult(String message) {
        this.message = message;
    }

    public List<PropertyValue> getRes() {
        return res;
    }

    public void setRes(List<PropertyValue> res) {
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
