package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlatformResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Platform> res = new ArrayList<>();
    private long count;
    private String message;

    public PlatformResult() {
    }

    public PlatformResult(List<Platform> res, long count) {
        this.res = res;
        this.count = count;
    }

    public PlatformResult(String message) {
        this.message = message;
    }

    public List<Platform> getRes() {
        return res;
    }

    public void setRes(List<Platform> res) {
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
