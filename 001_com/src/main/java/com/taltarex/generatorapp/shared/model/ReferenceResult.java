package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReferenceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Reference> res = new ArrayList<>();
    private long count;
    private String message;

    public ReferenceResult() {
    }

    public ReferenceResult(List<Reference> res, long count) {
        this.res = res;
        this.count = count;
    }

    public ReferenceResult(String message) {
        this.message = message;
    }

    public List<Reference> getRes() {
        return res;
    }

    public void setRes(List<Reference> res) {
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
