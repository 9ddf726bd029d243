package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class PlatformResult extends ListResult<Platform> {

    private static final long serialVersionUID = 1L;

    public PlatformResult() {
    }

    public PlatformResult(List<Platform> res, long count) {
        super(res, count);
    }

    public PlatformResult(String message) {
        super(message);
    }
}
