package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Property> res = new ArrayList<>();
    private long count;
    private String message;

    public PropertyResult() {
    }

    public PropertyResult(List<Property> res, long count) {
        this.res = res;
        this.count = count;
    }

    public PropertyResult(String message) {
        this.message = message;
    }

    public List<Property> getRes() {
        return res;
    }

    public void setRes(List<Property> res) {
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
