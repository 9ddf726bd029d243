package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatabaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Database> res = new ArrayList<>();
    private long count;
    private String message;

    public DatabaseResult() {
    }

    public DatabaseResult(List<Database> res, long count) {
        this.res = res;
        this.count = count;
    }

    public DatabaseResult(String message) {
        this.message = message;
    }

    public List<Database> getRes() {
        return res;
    }

    public void setRes(List<Database> res) {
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
