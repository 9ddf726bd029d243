package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class PlatformPropertyResult extends ListResult<PlatformProperty> {

    private static final long serialVersionUID = 1L;

    public PlatformPropertyResult() {
    }

    public PlatformPropertyResult(List<PlatformProperty> res, long count) {
        super(res, count);
    }

    public PlatformPropertyResult(String message) {
        super(message);
    }
}
