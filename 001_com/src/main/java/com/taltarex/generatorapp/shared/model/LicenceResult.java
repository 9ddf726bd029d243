package com.taltarex.generatorapp.shared.model;

import java.io.Serializable;

public class LicenceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    // The version label shown to the user, e.g. "(Free Version)".
    private String version;
    private boolean success;

    public LicenceResult() {
    }

    public LicenceResult(String message, String version) {
        this.message = message;
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
