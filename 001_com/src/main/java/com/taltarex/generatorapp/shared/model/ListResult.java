package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a list call answers: one page of rows with the count of all rows, or the message of the
 * failure.
 */
public abstract class ListResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> res = new ArrayList<>();
    private long count;
    private String message;

    protected ListResult() {
    }

    protected ListResult(List<T> res, long count) {
        this.res = res;
        this.count = count;
    }

    protected ListResult(String message) {
        this.message = message;
    }

    public List<T> getRes() {
        return res;
    }

    public void setRes(List<T> res) {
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
