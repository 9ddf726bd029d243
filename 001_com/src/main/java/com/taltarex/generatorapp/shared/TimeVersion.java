package com.taltarex.generatorapp.shared;

import java.io.Serializable;
import java.util.List;

public class TimeVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    // Left null when the licence server sends no "version": activate() then keeps the free version.
    private List<Version> version;
    private String message;

    public TimeVersion() {
    }

    public List<Version> getVersion() {
        return version;
    }

    public void setVersion(List<Version> version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
