package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<App> res = new ArrayList<>();
    private long count;
    private String message;

    public AppResult() {
    }

    public AppResult(List<App> res, long count) {
        this.res = res;
        this.count = count;
    }

    public AppResult(String message) {
        this.message = message;
    }

    public List<App> getRes() {
        return res;
    }

    public void setRes(List<App> res) {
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
