package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlatformPropertyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PlatformProperty> res = new ArrayList<>();
    private long count;
    private String message;

    public PlatformPropertyResult() {
    }

    public PlatformPropertyResult(List<PlatformProperty> res, long count) {
        this.res = res;
        this.count = count;
    }

    public PlatformPropertyResult(String message) {
        this.message = message;
    }

    public List<PlatformProperty> getRes() {
        return res;
    }

    public void setRes(List<PlatformProperty> res) {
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
