package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class AppResult extends ListResult<App> {

    private static final long serialVersionUID = 1L;

    public AppResult() {
    }

    public AppResult(List<App> res, long count) {
        super(res, count);
    }

    public AppResult(String message) {
        super(message);
    }
}
