package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Table> res = new ArrayList<>();
    private long count;
    private String message;

    public TableResult() {
    }

    public TableResult(List<Table> res, long count) {
        this.res = res;
        this.count = count;
    }

    public TableResult(String message) {
        this.message = message;
    }

    public List<Table> getRes() {
        return res;
    }

    public void setRes(List<Table> res) {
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
